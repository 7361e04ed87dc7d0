/*
 * Holds process-wide static state for one BLE link: the adapter, the chosen device id and name,
 * the GATT connection with its service and write/read characteristics, connection flags and the
 * active ProtocolBean. Other classes read and assign these fields directly, with no locking;
 * ActionUtil.getCheck, for instance, reports a link only when mState is not
 * UART_PROFILE_DISCONNECTED and mBleService, mDevice and mBluetoothAdapter are all non-null.
 */
package com.aldaria.etcble.constants;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.aldaria.etcble.bean.ProtocolBean;
import com.aldaria.etcble.interfaces.BleService;

import java.util.List;

public class BuleCommonConstants {
	/**
	 * 是否正在连接中
	 */
	public static boolean isconnecting = true;
	/**
	 * 是否已连接(配置蓝牙技术参数，持续期串)
	 */
	public static boolean isTheConId = false;
	/**
	 * 进入时同步调用(连接)
	 */
	public static boolean isTheConName = false;
	public static boolean conflag = false;
	/**
	 * 查询蓝牙间隔时间
	 */
	public static long conTimeOut = 15000;
	public static BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * 当前设置的透传蓝牙id
	 */
	public static String mDeviceId="";
	public static String mDeviceName="";
	/**
	 * 当前连接中的蓝牙
	 */
	public static BluetoothDevice mDevice;
	public static List<BluetoothDevice> BleListDevice;// 设备列表
	public static BleService mBleService = null;
	public static BluetoothGatt mBluetoothGatt;
	public static BluetoothGattService mBluetoothGattService;
	/**
	 * Starts as UART_PROFILE_DISCONNECTED (21), so getCheck reports no link until this is set to
	 * UART_PROFILE_CONNECTED (20).
	 */
	public static int mState = BuleCommonConstants.UART_PROFILE_DISCONNECTED;// 记录当前服务连接的状态
	public static final int UART_PROFILE_CONNECTED = 20;
	public static final int UART_PROFILE_DISCONNECTED = 21;
	public static BluetoothGattCharacteristic mWriteCharacteristic; // 要往外面写数据就是要修改这个值的数据
	public static BluetoothGattCharacteristic mReadCharacteristic; // 连接成功读到的特征值
	public static Context mContext;
	public static ProtocolBean mProtocolBean;
	public static String BleName="";
}
