/*
 * Gives the host one shared object for an OBU Bluetooth link: connectDevice opens it, transCommand
 * passes commands through BleTransceiver, and disconnectDevice ends it. The object holds no link
 * state itself. The context, protocol settings, GATT handles and mState all sit in static fields
 * of BuleCommonConstants, which BleService's callbacks and BleTransceiver also read and write.
 * getInstance must therefore run before connectDevice, so that a context is stored.
 */
package com.aldaria.etcble.service;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.aldaria.etcble.bean.ProtocolBean;
import com.aldaria.etcble.bean.ServiceStatus;
import com.aldaria.etcble.constants.BuleCommonConstants;
import com.aldaria.etcble.interfaces.BleService;
import com.aldaria.etcble.utils.ActionUtil;

import etc.ble.transport.BleTransceiver;

/**
 * SDK entry: connects to the OBU, passes commands through it and disconnects. The connection
 * state lives in BuleCommonConstants.
 */
public class WJBleAPI {

    private static WJBleAPI instance;

    public static synchronized WJBleAPI getInstance(Context context) {
        // Only the first call creates the instance and stores its context; later calls through
        // this overload keep the context already stored.
        if (instance == null) {
            instance = new WJBleAPI();
            BuleCommonConstants.mContext = context;
        }
        return instance;
    }

    /** Keeps the context and the protocol settings for the connection. */
    public static synchronized WJBleAPI getInstance(Context context, ProtocolBean protocolBean) {
        WJBleAPI api = getInstance(context);
        // Unlike the one-argument form, this overwrites the context and the protocol settings on
        // every call, even when the instance already existed.
        BuleCommonConstants.mContext = context;
        BuleCommonConstants.mProtocolBean = protocolBean;
        return api;
    }

    /**
     * Scans, connects, waits up to conTimeOut for the services, enables notification and takes
     * the writable characteristic. 0 on success; 1001 on timeout; 1002 when notification fails.
     */
    public ServiceStatus connectDevice() {
        ActionUtil.showLogI("/************************Runing::Do connectDevice() begin!*****************************/");
        ServiceStatus serviceStatus = new ServiceStatus();
        // Each connect starts from the disconnected state and a new BleService, which replaces any
        // earlier one held in mBleService.
        BuleCommonConstants.isconnecting = false;
        BuleCommonConstants.mState = BuleCommonConstants.UART_PROFILE_DISCONNECTED;
        BleService bleService = new BleService();
        BuleCommonConstants.mBleService = bleService;
        bleService.scanBleDevice();

        long startTime = System.currentTimeMillis();
        // Polls every 20 ms until BleService's callbacks set mState to connected. Once conTimeOut
        // ms have passed, the scan started by this service is stopped and 1001 is returned. An
        // interrupt is only printed, and the wait goes on.
        while (BuleCommonConstants.mState != BuleCommonConstants.UART_PROFILE_CONNECTED) {
            if (System.currentTimeMillis() - startTime >= BuleCommonConstants.conTimeOut) {
                if (BuleCommonConstants.mBluetoothAdapter != null) {
                    BuleCommonConstants.mBluetoothAdapter.stopLeScan(bleService.scanCallback);
                }
                serviceStatus.ServiceCode = 1001;
                serviceStatus.ServiceInfo = "connect timeout";
                ActionUtil.showLogW("Error::connectDevice() timeout!");
                return serviceStatus;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        int rc = bleService.enableTxNotification();
        if (rc != 0) {
            serviceStatus.ServiceCode = 1002;
            serviceStatus.ServiceInfo = "enableTxNotification() fail: " + rc;
            ActionUtil.showLogW("Error::enableTxNotification() fail: " + rc);
            return serviceStatus;
        }
        // If several characteristics are writable, the last one in the service's list becomes the
        // write characteristic.
        for (BluetoothGattCharacteristic characteristic : BuleCommonConstants.mBluetoothGattService.getCharacteristics()) {
            int properties = characteristic.getProperties();
            if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                BuleCommonConstants.mWriteCharacteristic = characteristic;
            }
        }
        serviceStatus.ServiceCode = 0;
        serviceStatus.ServiceInfo = "connectDevice() success !";
        ActionUtil.showLogI("/************************Runing::Do connectDevice() end!*****************************/");
        return serviceStatus;
    }

    /** Ends the link; the disconnect callback releases the shared state. */
    public void disconnectDevice() {
        if (BuleCommonConstants.mBluetoothGatt != null) {
            BuleCommonConstants.mBluetoothGatt.disconnect();
        }
        // mState drops to disconnected at once, without waiting for the disconnect callback.
        BuleCommonConstants.mState = BuleCommonConstants.UART_PROFILE_DISCONNECTED;
    }

    public ServiceStatus transCommand(String command, String channel, String cmdType) {
        return BleTransceiver.getInstance().transCommand(command, channel, cmdType);
    }
}
