/*
 * Finds a BLE device by name and/or address, connects to it over GATT, turns on notifications for
 * one characteristic, and reassembles the notified fragments into complete frames. The flow is
 * scanBleDevice, then scanCallback picks a device and calls connect, then gattCallback discovers
 * services, after which enableTxNotification can arm the read characteristic. Notifications then
 * reach broadcastUpdate, which stitches packets into TempLenData rows and, once a frame is
 * complete, copies payloads into RxBuffer or sends them as a broadcast. All connection state lives
 * in static fields of BuleCommonConstants and all reassembly state in BuleDoDataConstants, so
 * every member here reads and writes the same globals.
 */
package com.aldaria.etcble.interfaces;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.aldaria.etcble.constants.BuleCommonConstants;
import com.aldaria.etcble.constants.BuleDoDataConstants;
import com.aldaria.etcble.utils.ActionUtil;
import com.aldaria.etcble.utils.MyParse;
import com.aldaria.etcble.utils.ProtocolUtils;

import java.util.List;
import java.util.UUID;

/**
 * Keeps no connection state of its own: the adapter, device, gatt, characteristics and reassembly
 * buffers are static fields elsewhere, so any code that reads those fields sees what these methods
 * left there.
 */
public class BleService extends Service {

    /**
     * Returns null, so the service cannot be bound and is meant to be started; callers reach its
     * methods through the shared reference in BuleCommonConstants.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Not final, so code can reassign either service UUID, and enableTxNotification reads the
     * current value each time it runs; the primary one is searched first and the secondary only
     * when no primary service exists.
     */
    public static UUID primaryServiceUuid = UUID.fromString("0000ff17-0000-1000-8000-00805f9b34fb");
    public static UUID secondaryServiceUuid = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902); writing it is what makes
     * the peer actually send notifications or indications once they are enabled locally.
     */
    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // 扫描设备的回调
    public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        //每搜索到蓝牙设备时会调用
        @Override
        public void onLeScan(final BluetoothDevice mDevice, final int rssi, byte[] scanRecord) {
            // Devices with no name are skipped in every mode, including the address-only mode. The
            // matching mode comes from two flags: name only, address only, both, or neither, which
            // falls back to the built-in name patterns.
            final String id = mDevice.getName();
            if (id != null ) {
                String address = mDevice.getAddress();
                if (!TextUtils.isEmpty(address)) {
                    ActionUtil.showLogI("bleService::device.getAddress():" + address);
                }
                ActionUtil.showLogI("bleService::device.getName():" + id);

                // Name comparison ignores case, so "abc" matches a configured "ABC".
                if (BuleCommonConstants.isTheConName && !BuleCommonConstants.isTheConId) {  // 按名称匹配
                    if (id.equalsIgnoreCase(BuleCommonConstants.mDeviceName)) {
                        ActionUtil.showLogI("bleService::rssi:" + rssi);
                        BuleCommonConstants.BleName = id;
                        ActionUtil.showLogI("发现Acme设备");
                        //连接到此设备
                        BuleCommonConstants.mDevice = mDevice;
                        // The scan is stopped before the isconnecting check, so a second match
                        // arriving later still ends the scan but does not start a second
                        // connection.
                        BuleCommonConstants.mBluetoothAdapter.stopLeScan(scanCallback); //搜索到后及时关闭扫描
                        // isconnecting is the guard that lets only the first matching
                        // advertisement start connect; it is cleared again only by a disconnect in
                        // gattCallback.
                        if (!BuleCommonConstants.isconnecting) {
                            BuleCommonConstants.isconnecting = true;
                            try {
                                // The 300 ms pause blocks the scan callback thread before connect
                                // runs.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connect();  // 搜索到设备开始连接
                        }
                    }
                } else if (BuleCommonConstants.isTheConId && !BuleCommonConstants.isTheConName){  // 按地址匹配
                    // Colons are stripped and case is ignored, so the address "AA:BB:CC:DD:EE:FF"
                    // matches a configured mDeviceId of "aabbccddeeff".
                    if (address.replace(":","").equalsIgnoreCase(BuleCommonConstants.mDeviceId)) {
                        BuleCommonConstants.BleName = id;
                        ActionUtil.showLogI("bleService::rssi:" + rssi);
                        ActionUtil.showLogI("发现Acme设备");
                        //连接到此设备
                        BuleCommonConstants.mDevice = mDevice;
                        BuleCommonConstants.mBluetoothAdapter.stopLeScan(scanCallback); //搜索到后及时关闭扫描
                        if (!BuleCommonConstants.isconnecting) {
                            BuleCommonConstants.isconnecting = true;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connect();  // 搜索到设备开始连接
                        }
                    }
                } else if (BuleCommonConstants.isTheConId && BuleCommonConstants.isTheConName){  // 按地址和名称匹配
                    // Both checks must pass here; a device with the right address but another name
                    // is ignored.
                    if (address.replace(":","").equalsIgnoreCase(BuleCommonConstants.mDeviceId) && id.equalsIgnoreCase(BuleCommonConstants.mDeviceName)) {
                        BuleCommonConstants.BleName = id;
                        ActionUtil.showLogI("bleService::rssi:" + rssi);
                        ActionUtil.showLogI("发现Acme设备");
                        //连接到此设备
                        BuleCommonConstants.mDevice = mDevice;
                        BuleCommonConstants.mBluetoothAdapter.stopLeScan(scanCallback); //搜索到后及时关闭扫描
                        if (!BuleCommonConstants.isconnecting) {
                            BuleCommonConstants.isconnecting = true;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connect();  // 搜索到设备开始连接
                        }
                    }
                }
                else {  // 按默认名称前缀匹配
                    // The contains checks are case sensitive, but the two prefix checks upper-case
                    // the name first: "lj09x" matches, while "wj1" does not match "WJ".
                    if (id.contains("WJ") || id.contains("AldaRia") || id.contains("3601") || id.contains("ZYT")
                            || id.toUpperCase().startsWith("LJ09") || id.toUpperCase().startsWith("CQOBU")) {
                        BuleCommonConstants.BleName = id;
                        ActionUtil.showLogI("bleService::rssi:" + rssi);
                        ActionUtil.showLogI("发现Acme设备");
                        //连接到此设备
                        BuleCommonConstants.mDevice = mDevice;
                        BuleCommonConstants.mBluetoothAdapter.stopLeScan(scanCallback); //搜索到后及时关闭扫描
                        if (!BuleCommonConstants.isconnecting) {
                            BuleCommonConstants.isconnecting = true;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connect();  // 搜索到设备开始连接
                        }
                    }
                }
            }
        }
    };

    /*
     * 定义BluetoothGattCallback回调函数，成员有：
     * onCharacteristicChanged    远程蓝牙设备的特征改变时调用
	 * onCharacteristicRead 	 从远程蓝牙设备上读取到了特征时调用
	 * onCharacteristicWrite 	往远程蓝牙设备写入时调用
	 * onConnectionStateChange  连接的状态改变时调用
	 * onDescriptorRead 		从远程蓝牙设备上读取到了描述时调用
	 * onDescriptorWrite 		往远程蓝牙设备写入描述时调用
	 * onReadRemoteRssi 		返回远程蓝牙设备的RSSI值时调用
	 * onReliableWriteCompleted 往远程蓝牙设备可靠写完成时调用
	 * onServicesDiscovered 	搜索到远程蓝牙设备的服务时调用
	 */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        //当连接状态改变时调用
        public void onConnectionStateChange(final BluetoothGatt mBluetoothGatt,int status,int newState) {
            // The status argument is not checked; only newState drives the branch.
            if (newState == BluetoothGatt.STATE_CONNECTED){
                    BuleCommonConstants.isconnecting = true;
                    ActionUtil.showLogI( "-->@BleConnectService/onConnectionStateChange() 1.3.1  BluetoothGattCallback::STATE_CONNECTED");
                    // Discovery runs on the gatt stored by connect, not on the argument, and its
                    // result arrives in onServicesDiscovered.
                    BuleCommonConstants.mBluetoothGatt.discoverServices();

            }
            else if(newState == BluetoothGatt.STATE_DISCONNECTED)
            {
                // The gatt handed in is stored first so that releaseResources, which reads the
                // shared field, closes this exact connection.
                BuleCommonConstants.mBluetoothGatt = mBluetoothGatt;
                // Clearing isconnecting lets a later scan match start a new connection.
                BuleCommonConstants.isconnecting = false;
                BuleCommonConstants.conflag = false;
                ActionUtil.showLogW("-->@BleConnectService/onConnectionStateChange()"
                        + " 1.3.1 BluetoothGattCallback::STATE_DISCONNECTED");
                // Marks the link as down; enableTxNotification returns -1 while mState says so.
                BuleCommonConstants.mState = BuleCommonConstants.UART_PROFILE_DISCONNECTED;
                //断开连接后会进入这里，然后释放资源
                releaseResources();
            }
        }

        @Override
        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure mState stays as it was, so enableTxNotification keeps treating services
            // as unavailable only if the link was marked disconnected before.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Marks services as discovered, after which getServices() is filled for
                // enableTxNotification.
                BuleCommonConstants.mState = BuleCommonConstants.UART_PROFILE_CONNECTED;
                ActionUtil.showLogI("-->@BleConnectService/onServicesDiscovered 1.3.2  status = BluetoothGatt.GATT_SUCCESS");
            } else {
                ActionUtil.showLogW("-->@BleConnectService/onServicesDiscovered 1.3.2  status != BluetoothGatt.GATT_SUCCESS");
            }
        }
        //读，调用readCharacteristic後，在这里返回数据
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
            ActionUtil.showLogI("-->Running :: Do @BleConnectService/1.3.3 onCharacteristicRead ok");
        }
        //数据返回能从这里取到
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
            ActionUtil.showLogI("-->Running :: Do @BleConnectService/1.3.4 onCharacteristicChanged ok");
            // Every change notification goes to the static reassembler, which ignores
            // characteristics other than mReadCharacteristic.
            broadcastUpdate(BleService.this, characteristic);
        }

        //当写成功后这个方法会被调用
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
            // Either outcome is only logged.
            if(status == BluetoothGatt.GATT_SUCCESS)
            {
                ActionUtil.showLogI("-->>@bleService.java/mGattCallback 1.3.5 "+ "onCharacteristicWrite() " + status);
            } else {
                ActionUtil.showLogW("-->>@bleService.java/mGattCallback 1.3.5 " + "onCharacteristicWrite ()" + status);
            }
        }
    };

    //释放资源
    public void releaseResources()
    {
        // Runs from both a disconnect and onDestroy; the null check and the reset to null mean a
        // second call closes nothing twice.
        try{
            if (BuleCommonConstants.mBluetoothGatt != null)
            {
                BuleCommonConstants.mBluetoothGatt.close();
                BuleCommonConstants.mBluetoothGatt = null;
            }
            BuleCommonConstants.mDevice = null;
            BuleCommonConstants.mBleService = null;
            BuleCommonConstants.mBluetoothGattService = null;
            BuleCommonConstants.mWriteCharacteristic = null;
            // The adapter reference is cleared too, so the next connect or scanBleDevice fetches
            // the default adapter again.
            BuleCommonConstants.mBluetoothAdapter = null;
            BuleCommonConstants.mProtocolBean = null;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Needs mDevice (set by scanCallback) and mContext set beforehand; otherwise it only logs and
     * no connection is attempted.
     */
    public void connect() {
        ActionUtil.showLogI("Thread: " + Thread.currentThread().getName());
        // Only fetched when null, so one adapter reference is reused until releaseResources clears
        // it.
        if (BuleCommonConstants.mBluetoothAdapter == null) {
            BuleCommonConstants.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  //为null新建，不为null直接用
        }
        // If Bluetooth is off it is switched on and the thread then waits a fixed 3 s; the adapter
        // state is not checked again afterwards.
        if (!BuleCommonConstants.mBluetoothAdapter.isEnabled()) {
            BuleCommonConstants.mBluetoothAdapter.enable();
            ActionUtil.showLogW("-->@BleService/connect()/isEnabled() == false");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (BuleCommonConstants.mDevice != null && BuleCommonConstants.mContext != null) {
            ActionUtil.showLogI("connecting....");
            // connectGatt runs on a new thread and connect returns at once; the outcome is
            // reported through gattCallback, not through this method.
            new Thread()
            {
                public void run()
                {
                    // autoConnect is false, so this is a direct connection attempt. mBluetoothGatt
                    // is assigned when connectGatt returns, and onConnectionStateChange later
                    // calls discoverServices through this field.
                    BuleCommonConstants.mBluetoothGatt = BuleCommonConstants.mDevice.connectGatt(BuleCommonConstants.mContext, false, gattCallback);
                }
            }.start();

        } else  {
            ActionUtil.showLogW("ERROR ：：DO BluetoothDevice null or BuleCommonConstants.mContext = null");
        }
    }


    /**
     *  功能信息：作为Central，启动Notify
     *           有了Notify就有了Client Characteristic Configuration描述符（UUID为0x2902）
     *           见api：Call setCharacteristicNotification
     *                  then configure the Client Characteristic Configuration descriptor(with value ENABLE_INDICATION_VALUE/ENABLE_NOTIFICATION_VALUE)
     *                  to enable notification or indication for that characteristic.
     *           其中：    UUID为0x2902的Character在GATT协议中已规定为：用于使能对方执行Gatt Server操作
     *  返回：0 成功；-1 未连接或未发现指定服务；-2 失败；-3 未找到可读特征
     */
    public int enableTxNotification() {
        // Call only after onServicesDiscovered has set mState to connected; until then getServices
        // is not filled. A result of 0 means the enable and descriptor-write requests were issued;
        // their return values are not checked here.
        ActionUtil.showLogI("Runing :: Do enableTXNotification() start!");
        // Cleared so that the later check on it reflects only this call's search and not a service
        // kept from an earlier one.
        BuleCommonConstants.mBluetoothGattService = null;
        // mState is set to disconnected on disconnect, so a gatt left from a lost link is not used.
        if (BuleCommonConstants.mBluetoothGatt == null || BuleCommonConstants.mState == BuleCommonConstants.UART_PROFILE_DISCONNECTED )
        {
            ActionUtil .showLogI("-->>@bleService/enableTXNotification() BuleCommonConstants.mBluetoothGatt == null");
            return -1;
        }
        //获取服务们
        List<BluetoothGattService> gattServices = BuleCommonConstants.mBluetoothGatt.getServices();
        // Counts down by one for every service that is not the target, so it reaches 0 after a
        // pass only when no service matched. An empty service list starts at 0 and ends in -1.
        int numOfService = gattServices.size();
        // Start from no match before the primary-service pass.
        boolean isServiceFound = false;

        //搜索指定服务
        for (BluetoothGattService gattService : gattServices)
        {
            ActionUtil.showLogI("获取到的服务1：" + gattService.getUuid().toString());
            // Reset for every service, so a characteristic found in an earlier service never
            // carries over to the next.
            BuleCommonConstants.mReadCharacteristic = null;
            if(gattService.getUuid().equals(primaryServiceUuid))
            {
                BuleCommonConstants.mBluetoothGattService = gattService;
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                // Used as a countdown to spot the last characteristic: with three characteristics
                // it becomes 2, 1 and then 0, so a notify candidate is armed only on the third.
                int numOfCharacteristic = gattCharacteristics.size();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
                {
                    numOfCharacteristic--;
                    ActionUtil.showLogI(numOfCharacteristic+ "   " + "获取到的特征1：" + gattCharacteristic.getUuid().toString());
                    int properties = gattCharacteristic.getProperties();
                    ActionUtil.showLogI("获取到特征的属性1：" + properties);
                    // Properties are compared with ==, so only a characteristic whose properties
                    // are exactly NOTIFY qualifies; one with NOTIFY plus READ has a different
                    // value and is skipped. When several qualify, the last one seen wins.
                    if (properties == BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                    {
                        BuleCommonConstants.mReadCharacteristic = gattCharacteristic;
                    }
                    // An exactly-INDICATE characteristic is armed at once and wins over any notify
                    // candidate, ending the whole search with 0.
                    if (properties == BluetoothGattCharacteristic.PROPERTY_INDICATE)
                    {//如果为indicate属性
                        BuleCommonConstants.mReadCharacteristic = gattCharacteristic;
                        BuleCommonConstants.mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
                        // The descriptor write is asynchronous; the device's answer comes back
                        // through gattCallback and is not awaited here.
                        BluetoothGattDescriptor descriptor = BuleCommonConstants.mReadCharacteristic.getDescriptor(clientConfigUuid);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        BuleCommonConstants.mBluetoothGatt.writeDescriptor(descriptor);
                        ActionUtil.showLogI("Runing :: Do enableTXNotification() indicate end of success!");
                        return 0;
                    }
                    // 最后一个特征处理完且已找到Notify特征,启用读通道
                    if (numOfCharacteristic == 0 && BuleCommonConstants.mReadCharacteristic != null) {
                        // Reached only on the last characteristic of the service and only if a
                        // notify candidate exists, so the candidate chosen is the last one in the
                        // list.
                        BuleCommonConstants.mBluetoothGatt.setCharacteristicNotification(BuleCommonConstants.mReadCharacteristic, true);
                        //启动Notification,远程设备有了该服务的描述，并写入Client Charactersitic Configuration 描述进行来打开本地的notification(Both should exist)
                        BluetoothGattDescriptor descriptor = BuleCommonConstants.mReadCharacteristic
                                .getDescriptor(clientConfigUuid);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        BuleCommonConstants.mBluetoothGatt.writeDescriptor(descriptor);
                        ActionUtil.showLogI("Runing :: Do enableTXNotification() notify end of success!");
                        return 0;
                    }
                }
                // Reached when the service has no qualifying characteristic, or no characteristics
                // at all, and ends the call with -3 without trying the secondary service.
                if(BuleCommonConstants.mReadCharacteristic == null)
                {
                    ActionUtil.showLogI("Runing :: Do enableTXNotification() end of fail!");
                    return -3;
                }
                isServiceFound = true;
                continue;
            }
            // Only non-matching services reach here, because the matching branch always returns or
            // continues.
            numOfService--;
        }
        // The secondary pass runs only when the first pass matched nothing, which is when the
        // counter has dropped to 0.
        if(!isServiceFound && BuleCommonConstants.mBluetoothGattService == null && numOfService == 0)
        {
            // The countdown is refilled so the second pass can again tell whether no service
            // matched.
            numOfService = gattServices.size();
            for (BluetoothGattService gattService : gattServices)
            {
                ActionUtil.showLogI( "获取到的服务2：" + gattService.getUuid().toString());
                BuleCommonConstants.mReadCharacteristic = null;
                // Same search as the first pass, with the same exact-property rules and the same
                // return codes, but for the secondary service UUID.
                if(gattService.getUuid().equals(secondaryServiceUuid))
                {
                    BuleCommonConstants.mBluetoothGattService = gattService;
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    int numOfCharacteristic = gattCharacteristics.size();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
                    {
                        numOfCharacteristic--;
                        ActionUtil.showLogI(numOfCharacteristic + "   " +  "获取到的特征2：" + gattCharacteristic.getUuid().toString());
                        int properties = gattCharacteristic.getProperties();
                        ActionUtil.showLogI("获取到特征的属性2：" + properties);
                        if (properties == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                            BuleCommonConstants.mReadCharacteristic = gattCharacteristic;
                        }
                        if (properties == BluetoothGattCharacteristic.PROPERTY_INDICATE) //如果为indicate属性
                        {
                            BuleCommonConstants.mReadCharacteristic = gattCharacteristic;
                            BuleCommonConstants.mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
                            BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(clientConfigUuid);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            BuleCommonConstants.mBluetoothGatt.writeDescriptor(descriptor);
                            ActionUtil.showLogI("Runing :: Do enableTXNotification() indicate end of success!");
                            return 0;
                        }
                        // 最后一个特征处理完且已找到Notify特征,启用读通道
                        if (numOfCharacteristic == 0 && BuleCommonConstants.mReadCharacteristic != null) {
                            BuleCommonConstants.mBluetoothGatt.setCharacteristicNotification(BuleCommonConstants.mReadCharacteristic, true); //启动Notification,远程设备有了该服务的描述，
                            // 并写入Client Charactersitic Configuration 描述进行来打开本地的notification(Both should exist)
                            BluetoothGattDescriptor descriptor = BuleCommonConstants.mReadCharacteristic
                                    .getDescriptor(clientConfigUuid);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            BuleCommonConstants.mBluetoothGatt.writeDescriptor(descriptor);
                            ActionUtil.showLogI("Runing :: Do enableTXNotification() notify end of success!");
                            return 0;
                        }
                    }
                    if(BuleCommonConstants.mReadCharacteristic == null)
                    {
                        ActionUtil.showLogI("Runing :: Do enableTXNotification() end of fail!");
                        return -3;
                    }
                    continue;
                }
                numOfService--;
            }
        }
        // 0 here means neither UUID was found, which is also what the not-connected case returns.
        if (numOfService == 0)
        {
            ActionUtil.showLogW("不能发现指定服务： "  + secondaryServiceUuid.toString() + " 或 " + primaryServiceUuid.toString());
            ActionUtil.showLogI("Runing :: Do enableTXNotification() end of undiscovered the service-uuid!");
            return -1;
        }
        ActionUtil.showLogI("Runing :: Do enableTXNotification() end of fail!");
        // Fallback result when neither a success, a missing characteristic nor a missing service
        // was reported.
        return -2;
    }

    /**
     * Results arrive in scanCallback, which also stops the scan once a device matches; nothing
     * here bounds how long the scan runs.
     */
    public void scanBleDevice() {
        ActionUtil.showLogI("-->@BleService/scanBleDevice()" + Thread.currentThread().getName());
        if (BuleCommonConstants.mBluetoothAdapter == null) {
            BuleCommonConstants.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (!BuleCommonConstants.mBluetoothAdapter.isEnabled()) {
            ActionUtil.showLogI("-->@BleService/isEnabled() == false");
            BuleCommonConstants.mBluetoothAdapter.enable();
            try {
                // Blocks the calling thread for 5 s after asking to enable Bluetooth; the adapter
                // state is not read again before scanning.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The same callback object must be passed to stopLeScan later, which is why scanCallback
        // is a field.
        BuleCommonConstants.mBluetoothAdapter.startLeScan(scanCallback);
        ActionUtil.showLogI("Runing :: Do scanLeDevice...");
    }


    @Override
    public void onDestroy() {
        // Stops this service's scan, then closes the gatt and clears the shared references.
        if (BuleCommonConstants.mBluetoothAdapter != null) {
            // Stopping must come first, because releaseResources nulls the adapter reference and
            // the scan could no longer be stopped through it.
            BuleCommonConstants.mBluetoothAdapter.stopLeScan(scanCallback);
        }
        releaseResources();
        super.onDestroy();
    }

    /**
     * True when count bytes starting at offset fit inside TempLenData row row. The sum is taken as
     * long, so offset 2147483647 plus count 1 fails instead of wrapping negative. With a 256-byte
     * row, offset 250 and count 20 fails because 270 is greater than 256.
     */
    private static boolean checkTempRange(int row, int offset, int count) {
        if (row >= 0 && row < BuleDoDataConstants.TempLenData.length && offset >= 0 && count >= 0
                && (long) offset + count <= BuleDoDataConstants.TempLenData[row].length) {
            return true;
        }
        ActionUtil.showLogW("数据包超出缓存范围：row=" + row + " offset=" + offset + " count=" + count);
        // A failed check resets the reassembly: isFirstPake becomes true and the write index 0, so
        // later non-head packets are dropped until a new head packet arrives.
        BuleDoDataConstants.isFirstPake = true;
        BuleDoDataConstants.BleCurrentRevLargeindex = 0;
        return false;
    }

    /**
     * Copies one byte from a TempLenData row into RxBuffer after checking both indexes. Unlike
     * checkTempRange it does not reset any reassembly state; the callers simply stop assembling.
     */
    private static boolean copyToRxBuffer(int row, int from, int to) {
        if (row < 0 || row >= BuleDoDataConstants.TempLenData.length
                || from < 0 || from >= BuleDoDataConstants.TempLenData[row].length
                || to < 0 || to >= BuleDoDataConstants.RxBuffer.length) {
            ActionUtil.showLogW("数据包超出缓存范围：row=" + row + " from=" + from + " to=" + to);
            return false;
        }
        BuleDoDataConstants.RxBuffer[to] = BuleDoDataConstants.TempLenData[row][from];
        return true;
    }

    /**
     * Called for every notification and keeps its progress in BuleDoDataConstants between calls:
     * the current row, the write index within it, the announced length, the expected and received
     * packet counts, and the head-packet flag. The framing rules depend on
     * ProtocolUtils.getProtocolType(): type 0, type 3, and all other values.
     */
    public static void broadcastUpdate(final BleService context,BluetoothGattCharacteristic characteristic) {
        int length = 0;
        String recv = null;
        byte[] rawValue = null;
        // Without a read characteristic there is no way to tell which notifications belong to the
        // reassembly, so everything is dropped.
        if(BuleCommonConstants.mReadCharacteristic == null)
        {
            ActionUtil.showLogW("Running :: Do broadcastUpdate() BuleCommonConstants.mReadCharacteristic == null");
            return;
        }

        // For any other characteristic length stays 0 and the call ends at the next check.
        if (BuleCommonConstants.mReadCharacteristic.getUuid().equals(characteristic.getUuid())) {
            rawValue = characteristic.getValue();
            length = rawValue.length;
            recv = MyParse.Frame2String(rawValue);
            ActionUtil.showLogI("接收到的蓝牙数据：" + recv + "   长度：" + length);
        }

        // Empty values and foreign characteristics both end here.
        if (length < 1) {
            ActionUtil.showLogW("Running :: Do readData( ) the value of length < 1");
            return;
        }
        ActionUtil.showLogI("BuleDoDataConstants.isFirstPake: " + BuleDoDataConstants.isFirstPake);

        // Type 0 frames: each big packet is a header of 5 bytes, a payload whose length is byte 4,
        // and a trailing BCC byte, so a packet spans payload length plus 6 bytes.
        if (ProtocolUtils.getProtocolType() == 0) {
            // A head packet needs byte 0 equal to 0x50 and the high nibble of byte 1 equal to 8:
            // 0x83 qualifies, 0x03 does not. It is accepted only while isFirstPake is set, so a
            // repeated head packet in mid-frame falls through to the append branch.
            if (length > 4 && (rawValue[0] == 0x50) && (byte) (rawValue[1] & 0xf0) == (byte) 0x80 && BuleDoDataConstants.isFirstPake) {  //如果为首包
                BuleDoDataConstants.isFirstPake = false;
                // RxLen restarts for a new frame; the write index starts after the head packet's
                // own bytes.
                BuleDoDataConstants.RxLen = 0;
                BuleDoDataConstants.BleCurrentRevLargeindex = length;
                // Byte 2 of the head packet is the number of big packets expected in the frame; it
                // is stored as a signed byte.
                BuleDoDataConstants.BleCount = rawValue[2];
                BuleDoDataConstants.BleCurrentRevLargeLen = rawValue[4] & 0xff;
                BuleDoDataConstants.BleCurrentRevLargeNum = 0;

                // The head packet always goes to row 0.
                if (!checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, length)) {
                    return;
                }
                for(int i = 0; i < length; i++)
                    BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = rawValue[i];

                ActionUtil.showLogI("接收到首包帧头数据，共：" + BuleDoDataConstants.BleCount + " 大包，头包数据长：" + BuleDoDataConstants.BleCurrentRevLargeLen);
            }
            else if(length > 4 && (rawValue[0] == 0x50) && (rawValue[1] == 0x00) && (BuleDoDataConstants.BleCurrentRevLargeindex == BuleDoDataConstants.BleCurrentRevLargeLen + 6))  //非首包帧头
            {
                // A later big packet is accepted only when the previous one filled exactly
                // BleCurrentRevLargeLen + 6 bytes. Byte 2 is its 1-based number, stored as a
                // 0-based row; byte 4, as in the head, is its payload length.
                BuleDoDataConstants.BleCurrentRevLargeindex = length;
                BuleDoDataConstants.BleCurrentRevLargeNum = rawValue[2] - 1;
                BuleDoDataConstants.BleCurrentRevLargeLen = rawValue[4] & 0xff;

                if (!checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, length)) {
                    return;
                }
                for(int i = 0; i < length; i++)
                    BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = rawValue[i];

                ActionUtil.showLogI("当前接受第：" + (BuleDoDataConstants.BleCurrentRevLargeNum + 1) + " 大包，当前包数据长：" + BuleDoDataConstants.BleCurrentRevLargeLen);
            }
            else {
                // A continuation with nothing received before it cannot be placed, so it is
                // dropped and the next head packet is awaited.
                if (BuleDoDataConstants.BleCurrentRevLargeindex <= 0) {  //不是首包，并且前一包未收到，则加载首包
                    BuleDoDataConstants.isFirstPake = true;
                    ActionUtil.showLogW("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                    return;
                }

                // Continuations are appended to the current row at the running index; a 20-byte
                // head followed by a 20-byte continuation fills row bytes 0 to 39.
                if (!checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, BuleDoDataConstants.BleCurrentRevLargeindex, length)) {
                    return;
                }
                for (int i = 0; i < length; i++)
                    BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex + i] = rawValue[i];

                // The index is advanced by the bytes just stored, and the completion check below
                // uses it.
                BuleDoDataConstants.BleCurrentRevLargeindex += length;
            }

            // A big packet is complete at payload length + 6 bytes, so a payload of 10 completes
            // at 16. Its BCC is the XOR of the row's first length + 5 bytes and must equal the
            // last byte received.
            if (BuleDoDataConstants.BleCurrentRevLargeindex >= (BuleDoDataConstants.BleCurrentRevLargeLen + 6)) //如果收到的数据长的大于一包定义长度
            {
                // Both the checksummed span and the final byte must lie within the row before the
                // XOR is taken.
                if (!checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, BuleDoDataConstants.BleCurrentRevLargeLen + 5)
                        || !checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, BuleDoDataConstants.BleCurrentRevLargeindex - 1, 1)) {
                    return;
                }
                int i;
                byte szDataBufferBCC = 0;
                ActionUtil.showLogI("BuleDoDataConstants.BleCurrentRevLargeLen=" + BuleDoDataConstants.BleCurrentRevLargeLen);
                // Example: a payload length of 10 gives an XOR over row bytes 0 to 14, compared
                // with the byte at index 15.
                for (i = 0; i < (BuleDoDataConstants.BleCurrentRevLargeLen + 5); i++) {
                    szDataBufferBCC ^= BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i];
                }
                // On a mismatch the packet is neither counted nor cleared; the call simply
                // returns.
                if (szDataBufferBCC != BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 1]) {  //BCC校验错误

                    ActionUtil.showLogW("BCC校验错误： " + szDataBufferBCC + " " + BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 1]);
                    return;
                }
                // Only a packet that passes the BCC check is counted.
                BuleDoDataConstants.RxLen += (BuleDoDataConstants.BleCurrentRevLargeLen + 6);
                BuleDoDataConstants.RxCount += 1;
                ActionUtil.showLogI("Bcc校验Ok ：" + szDataBufferBCC + " 当接受总长度： " + BuleDoDataConstants.RxLen);

            }
            // 未收齐所有包则等待后续数据
            if ((BuleDoDataConstants.RxCount != BuleDoDataConstants.BleCount) || (BuleDoDataConstants.BleCount == 0))
            {
                return;
            }
            // Re-arms head detection before copying, so the next notification may start a new
            // frame.
            BuleDoDataConstants.isFirstPake = true;
            // Runs once per verified packet, taking rows in order starting from row 0.
            for (int k = 0; k < BuleDoDataConstants.RxCount; k++) {
                if (k >= BuleDoDataConstants.TempLenData.length) {
                    ActionUtil.showLogW("数据包数超出缓存：" + BuleDoDataConstants.RxCount);
                    return;
                }
                // Each row's payload length is read from its byte 4 and its payload starts at byte
                // 5. The output offset is the previous row's length times k, so it lines up only
                // when all earlier rows share that length: with 100-byte rows, row 2 byte 0 lands
                // at RxBuffer[200].
                for (int m = 0; m < (BuleDoDataConstants.TempLenData[k][4] & 0xff); m++) { //4 包数据长度
                    if (k == 0) {
                        if (!copyToRxBuffer(k, m + 5, m)) {
                            return;
                        }
                    } else {
                        // Output offset for row k uses row k-1's payload length; see the comment
                        // above.
                        if (!copyToRxBuffer(k, m + 5, (BuleDoDataConstants.TempLenData[k - 1][4] & 0xff) * k + m)) {
                            return;
                        }
                    }
                }
            }
            ActionUtil.showLogI("共接受数据：" + BuleDoDataConstants.RxCount + "包，长度：" + BuleDoDataConstants.RxLen);
            // Marks RxBuffer as holding a complete assembled frame of RxLen bytes counted over
            // RxCount packets.
            BuleDoDataConstants.gBleRecFlag = true;
        }
        else if (ProtocolUtils.getProtocolType() == 3){
            // Type 3 head packets need more than 14 bytes starting with 0xFE 0x01. Unlike type 0,
            // isFirstPake is not checked, so any such packet restarts the frame at row 0.
            if (length > 14 && rawValue[0] == (byte) 0xFE && rawValue[1] == (byte) 0x01) {  //如果为首包
                BuleDoDataConstants.RxLen = 0;
                BuleDoDataConstants.BleCurrentRevLargeindex = length;
                BuleDoDataConstants.BleCurrentRevLargeNum = 0;
                BuleDoDataConstants.BleCurrentRevLargeLen = rawValue[2] & 0xff;
                // Bytes 2 and 3 form a big-endian length: 0x01 and 0x2C give 300.
                BuleDoDataConstants.BleCurrentRevLargeLen = (BuleDoDataConstants.BleCurrentRevLargeLen << 8) + (rawValue[3] & 0xff);
                if (ProtocolUtils.getProtocolType() == 2){
                    BuleDoDataConstants.BleCount = (rawValue[13] & 0x0f) + 1;
                }else {
                    // The packet count is the low nibble of byte 14 plus one, so 0x02 means 3
                    // packets.
                    BuleDoDataConstants.BleCount = (rawValue[14] & 0x0f) + 1;
                }

                // The whole head packet is copied into row 0.
                if (!checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, length)) {
                    return;
                }
                for (int i = 0; i < length; i++)
                    BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = rawValue[i];

                ActionUtil.showLogI("收到首包的头包数据，共 ： " + BuleDoDataConstants.BleCount + " 包，当前包长 ："+BuleDoDataConstants.BleCurrentRevLargeLen);
            } else if (length > 19 && rawValue[0] == (byte) 0xFE && rawValue[1] == (byte) 0x01 && BuleDoDataConstants.BleCurrentRevLargeindex == BuleDoDataConstants.BleCurrentRevLargeLen) {  //非首包帧头
                // A later header is accepted only when the previous packet filled exactly its
                // announced length, and it must be longer than 19 bytes.
                BuleDoDataConstants.BleCurrentRevLargeindex = length;
                if (ProtocolUtils.getProtocolType() == 2){
                    BuleDoDataConstants.BleCurrentRevLargeNum = BuleDoDataConstants.BleCount - rawValue[13] - 1;
                }else {
                    // Packets are numbered down: with BleCount 3, byte 14 equal to 1 selects row 1
                    // and 0 selects row 2.
                    BuleDoDataConstants.BleCurrentRevLargeNum = BuleDoDataConstants.BleCount - rawValue[14] - 1;
                }
                BuleDoDataConstants.BleCurrentRevLargeLen = rawValue[2] & 0xff;
                BuleDoDataConstants.BleCurrentRevLargeLen = (BuleDoDataConstants.BleCurrentRevLargeLen << 8) + (rawValue[3] & 0xff);

                // Only the 7 bytes starting at byte 13 of this header are kept, at the start of
                // the chosen row.
                if (!checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, 7)) {
                    return;
                }
                for (int i = 0; i < 7; i++)
                    BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = rawValue[i + 13];

                ActionUtil.showLogI("收到非首包的头包数据，第 ： " + BuleDoDataConstants.BleCount + " 包，当前包长 ："+BuleDoDataConstants.BleCurrentRevLargeLen);
            } else {
                // Same rule as in type 0: a continuation with no preceding header is dropped.
                if (BuleDoDataConstants.BleCurrentRevLargeindex == 0) {  //不是首包，并且前一包未收到，则加载首包
                    BuleDoDataConstants.isFirstPake = true;
                    ActionUtil.showLogW("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                    return;
                }
                // Continuations are appended at the running index without any offset shift.
                if (!checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, BuleDoDataConstants.BleCurrentRevLargeindex, length)) {
                    return;
                }
                for (int i = 0; i < length; i++)
                    BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex + i] = rawValue[i];

                BuleDoDataConstants.BleCurrentRevLargeindex += length;
            }
            ActionUtil.showLogI("BuleDoDataConstants.BleCurrentRevLargeindex: " + BuleDoDataConstants.BleCurrentRevLargeindex + "  inputlen:" + length  );
            //收齐一包后广播数据
            if (BuleDoDataConstants.BleCurrentRevLargeindex >= BuleDoDataConstants.BleCurrentRevLargeLen )
            {
                // Once the index reaches the announced length, the bytes received so far are
                // broadcast to this app only as "com.wjble.REVDATA" with extra "data". This
                // protocol does no BCC check and never sets gBleRecFlag.
                if (!checkTempRange(0, 0, BuleDoDataConstants.BleCurrentRevLargeindex)) {
                    return;
                }
                byte[] data = new byte[BuleDoDataConstants.BleCurrentRevLargeindex];
                System.arraycopy(BuleDoDataConstants.TempLenData[0], 0, data, 0, BuleDoDataConstants.BleCurrentRevLargeindex);
                Intent intent = new Intent("com.wjble.REVDATA");
                intent.putExtra("data", data);
                intent.setPackage(BuleCommonConstants.mContext.getPackageName());
                BuleCommonConstants.mContext.sendBroadcast(intent);
            }
        }
        else {
            ActionUtil.showLogI("BuleDoDataConstants.isFirstPake:" + BuleDoDataConstants.isFirstPake);
            // Other protocol types: only packets longer than 13 bytes are tested as headers;
            // shorter ones always go to the append branch below.
            if (length > 13) {
                // A header starts with 0xFE 0x01 and has 0x33 at byte 12 or byte 13, and must be
                // longer than 19 bytes; this one is taken as the frame's first only while
                // isFirstPake is set.
                if (length > 19 && (rawValue[0] & 0xff) == 0xFE && rawValue[1] == 0x01
                        && ((rawValue[12] & 0xff) == 0x33 || (rawValue[13] & 0xff) == 0x33) && BuleDoDataConstants.isFirstPake) {  //如果为首包
                    // Clearing the flag makes any further header in this frame use the next
                    // branch, which also requires the previous packet to be complete.
                    BuleDoDataConstants.isFirstPake = false;
                    BuleDoDataConstants.RxLen = 0;
                    BuleDoDataConstants.BleCurrentRevLargeindex = length;
                    BuleDoDataConstants.BleCurrentRevLargeNum = 0;
                    BuleDoDataConstants.BleCurrentRevLargeLen = rawValue[2] & 0xff;
                    // Bytes 2 and 3 give the packet's total length big-endian, as in type 3.
                    BuleDoDataConstants.BleCurrentRevLargeLen = (BuleDoDataConstants.BleCurrentRevLargeLen << 8) + (rawValue[3] & 0xff);
                    if (ProtocolUtils.getProtocolType() == 2){
                        // Type 2 reads the packet count from the low nibble of byte 13; all other
                        // types read byte 14.
                        BuleDoDataConstants.BleCount = (rawValue[13] & 0x0f) + 1;
                    }else {
                        BuleDoDataConstants.BleCount = (rawValue[14] & 0x0f) + 1;
                    }

                    // Only the 7 bytes from byte 13 onward are stored at the row start, while the
                    // index counts the whole packet. That makes row position equal stream position
                    // minus 13: after a 20-byte header row bytes 0 to 6 hold stream bytes 13 to
                    // 19.
                    if (!checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, 7)) {
                        return;
                    }
                    for (int i = 0; i < 7; i++)
                        BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = rawValue[i + 13];

                    ActionUtil.showLogI("收到首包的头包数据，共 ： " + BuleDoDataConstants.BleCount + " 包，当前包长 ："+BuleDoDataConstants.BleCurrentRevLargeLen);
                } else if (length > 19 && (rawValue[0] & 0xff) == 0xFE && rawValue[1] == 0x01
                        && ((rawValue[12] & 0xff) == 0x33 || (rawValue[13] & 0xff) == 0x33)
                        && BuleDoDataConstants.BleCurrentRevLargeindex == BuleDoDataConstants.BleCurrentRevLargeLen) {  //非首包帧头
                    // Accepted only when the previous packet ended exactly at its announced
                    // length.
                    BuleDoDataConstants.BleCurrentRevLargeindex = length;
                    if (ProtocolUtils.getProtocolType() == 2){
                        // Rows are chosen counting down from BleCount, as in type 3, with the
                        // number read from byte 13 for type 2 and byte 14 otherwise.
                        BuleDoDataConstants.BleCurrentRevLargeNum = BuleDoDataConstants.BleCount - rawValue[13] - 1;
                    }else {
                        BuleDoDataConstants.BleCurrentRevLargeNum = BuleDoDataConstants.BleCount - rawValue[14] - 1;
                    }
                    BuleDoDataConstants.BleCurrentRevLargeLen = rawValue[2] & 0xff;
                    BuleDoDataConstants.BleCurrentRevLargeLen = (BuleDoDataConstants.BleCurrentRevLargeLen << 8) + (rawValue[3] & 0xff);
                    if (!checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, 7)) {
                        return;
                    }
                    for (int i = 0; i < 7; i++)
                        BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i] = rawValue[i + 13];

                    ActionUtil.showLogI("收到非首包的头包数据，第 ： " + BuleDoDataConstants.BleCount + " 包，当前包长 ："+BuleDoDataConstants.BleCurrentRevLargeLen);
                } else {
                    // A continuation with nothing received before it is dropped and the next
                    // header is awaited.
                    if (BuleDoDataConstants.BleCurrentRevLargeindex == 0) {  //不是首包，并且前一包未收到，则加载首包
                        BuleDoDataConstants.isFirstPake = true;
                        ActionUtil.showLogW("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                        return;
                    }
                    // Only logs; 10-byte continuations are stored like any other.
                    if (length == 10) {
                        ActionUtil.showLogW("befor  BuleDoDataConstants.BleCurrentRevLargeindex: " + BuleDoDataConstants.BleCurrentRevLargeindex + "  inputlen:" + length);
                    }

                    // The minus 13 keeps the stream-to-row mapping from the header: with index 20,
                    // the next chunk is written from row byte 7.
                    if (!checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, BuleDoDataConstants.BleCurrentRevLargeindex - 13, length)) {
                        return;
                    }
                    for (int i = 0; i < length; i++)
                        BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex + i - 13] = rawValue[i];
                    BuleDoDataConstants.BleCurrentRevLargeindex += length;
                }
            } else {
                // Short packets follow the same append rule as the continuation branch above.
                if (BuleDoDataConstants.BleCurrentRevLargeindex == 0) {  //不是首包，并且前一包未收到，则加载首包
                    BuleDoDataConstants.isFirstPake = true;
                    ActionUtil.showLogW("WJDoDataConstants.BleCurrentRevLargeindex == 0");
                    return;
                }

                // Same 13-byte shift as for long continuations.
                if (!checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, BuleDoDataConstants.BleCurrentRevLargeindex - 13, length)) {
                    return;
                }
                for (int i = 0; i < length; i++)
                    BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex + i - 13] = rawValue[i];
                BuleDoDataConstants.BleCurrentRevLargeindex += length;
            }
            ActionUtil.showLogI("BuleDoDataConstants.BleCurrentRevLargeindex: " + BuleDoDataConstants.BleCurrentRevLargeindex + "  inputlen:" + length  );
            if (BuleDoDataConstants.BleCurrentRevLargeindex >= BuleDoDataConstants.BleCurrentRevLargeLen ) //如果收到的数据长的大于一包定义长度
            {
                // The first three row bytes must exist because the checksum length is read from
                // them.
                if (!checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, 3)) {
                    return;
                }
                int i;
                // The checksummed span is a length byte from the stored row plus a fixed amount:
                // row byte 1 plus 2 for type 2, row byte 2 plus 3 otherwise. A length byte of 10
                // gives 12 or 13 bytes.
                int bcc_type = 0;
                if ( ProtocolUtils.getProtocolType() == 2){
                    bcc_type =  ((int) BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][1] & 0xff) + 2 ;
                }else {
                    bcc_type =  ((int) BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][2] & 0xff) + 3 ;
                }
                // Both candidate BCC positions, row index-17 and index-16, must exist in the row.
                if (!checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, 0, bcc_type)
                        || !checkTempRange(BuleDoDataConstants.BleCurrentRevLargeNum, BuleDoDataConstants.BleCurrentRevLargeindex - 17, 2)) {
                    return;
                }
                byte szDataBufferBCC =  0;
                for (i = 0; i < (bcc_type); i++) {
                    szDataBufferBCC ^= BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][i];
                }
                // The packet passes when the XOR equals either candidate byte, which sit 4 and 3
                // bytes before the end of the stream.
                if ((szDataBufferBCC != BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 16]) && (szDataBufferBCC != BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 17]) ) {  //BCC校验错误
                    ActionUtil.showLogW("BCC校验错误： " + szDataBufferBCC + " " + BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 16]  + " 或 " + BuleDoDataConstants.TempLenData[BuleDoDataConstants.BleCurrentRevLargeNum][BuleDoDataConstants.BleCurrentRevLargeindex - 17]);
                    return;
                }
                // Unlike type 0, the announced total length is added, not payload plus 6.
                BuleDoDataConstants.RxLen += (BuleDoDataConstants.BleCurrentRevLargeLen );
                BuleDoDataConstants.RxCount += 1;
                ActionUtil.showLogI("Bcc校验Ok ：" + szDataBufferBCC + " 当接受总长度： " + BuleDoDataConstants.RxLen);
            }
            // 未收齐所有包则等待后续数据
            if ((BuleDoDataConstants.RxCount != BuleDoDataConstants.BleCount) || (BuleDoDataConstants.BleCount == 0))
            {
                return;
            }
            // Re-arms head detection before copying the payloads out.
            BuleDoDataConstants.isFirstPake = true;
            int n;
            for (int k = 0; k < BuleDoDataConstants.RxCount; k++) {
                if (k >= BuleDoDataConstants.TempLenData.length) {
                    ActionUtil.showLogW("数据包数超出缓存：" + BuleDoDataConstants.RxCount);
                    return;
                }
                // Type 2 rows hold their payload length at byte 1 with payload from byte 2; other
                // types use byte 2 and byte 3.
                n = ProtocolUtils.getProtocolType() == 2 ? 2 : 3;
                for (int m = 0; m < (BuleDoDataConstants.TempLenData[k][n-1] & 0xff); m++) {
                    if (k == 0){
                        if (!copyToRxBuffer(k, m + n, m)) {
                            return;
                        }
                    }else {
                        // As in type 0, the output offset is the previous row's payload length
                        // times k, so rows line up only when earlier rows share one length.
                        if (!copyToRxBuffer(k, m + n, (BuleDoDataConstants.TempLenData[k - 1][n-1] & 0xff) * k + m)) {
                            return;
                        }
                    }
                }
            }
            ActionUtil.showLogI("共接受数据：" + BuleDoDataConstants.RxCount + "包，长度：" + BuleDoDataConstants.RxLen);
            // Signals that RxBuffer holds a complete frame; readers are expected to check this
            // flag.
            BuleDoDataConstants.gBleRecFlag = true;
        }
    }
}
