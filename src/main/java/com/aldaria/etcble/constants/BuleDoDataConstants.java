/*
 * Holds static receive state and preallocated command structures for BLE data exchange. Counters,
 * flags and fixed buffers track incoming packets: how many arrived, how many bytes are held,
 * whether the first packet is pending and whether a whole packet is complete. Each WJStructBean
 * field is a single shared instance per command kind, created when the class loads. Everything is
 * static and mutable, so values left by one exchange persist until they are reassigned.
 */
package com.aldaria.etcble.constants;

import com.aldaria.etcble.bean.WJStructBean;

public class BuleDoDataConstants {
	/**
	 * Twenty rows of 260 bytes each; a row index beyond 19 or an offset beyond 259 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte[][] TempLenData = new byte[20][260];//存放所有的下载数据
	/**
	 * 接收到的BLE蓝牙包的个数
	 */
	public static int BleCount = 0;
	/**
	 * 当前接收到的数据长度
	 */
	public static int RxCount = 0;
	public static int BleDataLen = 20; // 一包数据的长度
	public static boolean gBleRecFlag = false;//标记，整个BLE数据收到一个包时，置成true
	/**
	 * 接收缓冲区
	 */
	public static byte[] RxBuffer = new byte[1400];
	/**
	 * Measured in milliseconds: 3000 is the three seconds named in the note.
	 */
	public static long mTimeOut = 3000;              //默认3秒超时
	public static int BleCurrentRevLargeindex = 0;//正在接受第几包数据
	public static boolean isFirstPake = true;//是否为首包
	public static int BleCurrentRevLargeNum=0;//接收BLE传来的数据包的个数
	public static int BleCurrentRevLargeLen=0;//接收BLE传来的第一个包的具体数据长度
	/**
	 * 要接收的数据长度
	 */
	public static int RxLen = 0;
	/**
	 * Created once at class load and shared by every user of this class, like the command
	 * structures after it, so reusing one carries over any fields not overwritten.
	 */
	public static WJStructBean.BLE_REC_VALID_DATA gble_rec_valid_data = new WJStructBean.BLE_REC_VALID_DATA();
	/**
	 * 进入目录
	 */
	public static WJStructBean.PROG_Enter_Dir gEnter_Dir = new WJStructBean.PROG_Enter_Dir();
	/**
	 * 获取卡信息
	 */
	public static WJStructBean.PROG_GetCardInformation gCardInformation  = new WJStructBean.PROG_GetCardInformation();
	/**
	 * 圈存获取MAC1命令
	 */
	public static WJStructBean.PROG_LoadCreditGetMac1 gCreditGetMac1 = new WJStructBean.PROG_LoadCreditGetMac1();
	/**
	 * 圈存写卡余额
	 */
	public static WJStructBean.PROG_LoadCreditWriteCard gCreditWriteCard = new WJStructBean.PROG_LoadCreditWriteCard();
	/**
	 * 圈存CarPin
	 */
	public static WJStructBean.PROG_PIN gPIN = new WJStructBean.PROG_PIN();
	/**
	 * 圈存交易记录
	 */
	public static WJStructBean.PROG_ReadCardTransactionRecord gCardTransactionRecord = new WJStructBean.PROG_ReadCardTransactionRecord();
	/**
	 * 圈存消费记录
	 */
	public static WJStructBean.PROG_ReadCardConsumeRecord gCardConsumeRecord = new WJStructBean.PROG_ReadCardConsumeRecord();
	/**
	 * 圈存车主信息
	 */
	public static WJStructBean.PROG_ReadCardOwnerRecord gCardOwnerRecord = new WJStructBean.PROG_ReadCardOwnerRecord();
	/**
	 * cos透传命令
	 */
	public static WJStructBean.PROG_COSCommand gCOSCommand = new WJStructBean.PROG_COSCommand();
	/**
	 * 读取设备信息命令
	 */
	public static WJStructBean.PROG_GetDeviceInformation gDeviceInformation = new WJStructBean.PROG_GetDeviceInformation();
	/**
	 * 透传命令
	 */
	public static WJStructBean.PROG_TransCommand gTransCommand = new WJStructBean.PROG_TransCommand();
	public static WJStructBean.PROG_TransMingwenCommand gTransMingwenCommand = new WJStructBean.PROG_TransMingwenCommand();
	public static WJStructBean.PROG_TransMiwenCommand   gTransMiwenCommand = new WJStructBean.PROG_TransMiwenCommand();
	/**
	 * 获取设备SN号命令
	 */
	public static WJStructBean.PROG_GetDeviceSN gDeviceSN = new WJStructBean.PROG_GetDeviceSN();
	/**
	 * 获取obu记录命令
	 */
	public static WJStructBean.PROG_GetObuRecord gObuRecord = new WJStructBean.PROG_GetObuRecord();
	/**
	 * 获取ESAM信息命令
	 */
	public static WJStructBean.PROG_GetESAMSysInfo gGetEsamSysInfo = new WJStructBean.PROG_GetESAMSysInfo();
	/**
	 * 获取随机数命令
	 */
	public static WJStructBean.GetRandome gGetRandom = new WJStructBean.GetRandome();

}
