/*
 * Exposes device connect, disconnect and command pass-through on the WJBleAPI instance to
 * JavaScript through ByJs wrappers. connectObuDevice first runs initSDK to hand protocol settings
 * to WJBleAPI, then connects. connectDevice and transCommand run the SDK call inside
 * wrapUTSPromise and answer their callback with a ServiceStatus on both outcomes. When the call
 * throws or returns null, they substitute a status with code -1. initObuSdk and scanObuDevice
 * answer success right away without calling the SDK.
 */
package uts.sdk.modules.wtObu

import android.content.Context

import com.aldaria.etcble.bean.ProtocolBean
import com.aldaria.etcble.bean.ServiceStatus
import com.aldaria.etcble.service.WJBleAPI

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.wrapUTSPromise
import io.dcloud.uts.console

fun initObuSdk(callBack: (isSucceed: Boolean) -> Unit) {
    callBack.invoke(true)
}

/**
 * Logs the timeout, then reports success with an empty string as the device info.
 */
fun scanObuDevice(overtime: Number, callBack: (isSucceed: Boolean, deviceInfo: Any) -> Unit) {
    console.log("开始搜索设备，超时时间为", overtime)
    callBack.invoke(true, "")
}

fun connectObuDevice(
    deviceName: String,
    deviceNo: String,
    connectCallBack: (isSucceed: Boolean) -> Unit
) {
    console.log(deviceName, deviceNo)
    
    // initSDK passes the ProtocolBean settings to WJBleAPI.getInstance before connectDevice
    // fetches the instance through getWJApi.
    initSDK()

    // serviceCode 0 counts as connected. If connectDevice returns null or throws, the error is
    // logged and answered as a failure.
    connectDevice(deviceName, deviceNo) { status ->
        connectCallBack.invoke(status!!.serviceCode == 0)
    }
}

fun connectDevice(deviceName: String, deviceNo: String, callBack: (status: ServiceStatus) -> Unit): UTSPromise<Unit> {
    // The returned promise is not used by connectObuDevice, which relies on the callback alone.
    return wrapUTSPromise {
        console.log(deviceName, deviceNo)
        try {
            val data = getWJApi().connectDevice()
            // The !! turns a null result into an exception, so the catch below reports it as a
            // failed status.
            callBack.invoke(data!!)
        } catch (error: Throwable) {
            console.error("数据获取失败:", error)
            callBack.invoke(failedStatus(error))
        }
    }
}

fun disconnectObuDevice() {
    getWJApi().disconnectDevice()
}


/**
 * Each SDK answer, success or failure, is wrapped in a CmdTransferResult before reaching the
 * caller's callback.
 */
fun cmdTransfer(channel : String, cmd : String, transferCallBack: (result: Any) -> Unit) {
    console.log("透传指令：通道 --- " + channel + ",\n指令 --- " + cmd)
    transCommand(channel, cmd) { status ->
        transferCallBack.invoke(CmdTransferResult(status))
    }
}

fun transCommand(channel: String, cmd: String, callBack: (status: ServiceStatus) -> Unit): UTSPromise<Unit> {
    return wrapUTSPromise {
        try {
            // The SDK takes the command first, then the fixed second argument, then the channel,
            // which is not this function's parameter order.
            val data = getWJApi().transCommand(cmd, "82", channel)
            callBack.invoke(data!!)
        } catch (error: Throwable) {
            console.error("数据获取失败:", error)
            callBack.invoke(failedStatus(error))
        }
    }
}

/** The answer to a call that threw or returned nothing: code -1, the error as its info. */
private fun failedStatus(error: Throwable): ServiceStatus {
    val status = ServiceStatus()
    status.serviceCode = -1
    status.serviceInfo = error.toString()
    return status
}

fun getWJApi() :WJBleAPI {
    // Fetches the instance on every call, using the current uni activity as the Context. The cast
    // throws if that activity is null, and callers inside try blocks turn this into a failed
    // status.
    return WJBleAPI.getInstance(UTSAndroid.getUniActivity() as Context)
}


fun initSDK()
{
    // Errors are only logged, so a failed setup does not stop connectObuDevice from trying the
    // connection.
    try {
          // 配置协议参数并初始化SDK
            val bean = ProtocolBean()
            // 单次通讯大包数据长度设为95字节
            bean.setBleLargePackDataLen(95)
            // 设置通讯模式为0
            bean.setIsTLV(0)
            // 设置TPDU方式为0
            bean.setIsTPDU(0)
            // 设置协议类型为0
            bean.setProtocolType(0)
            // Uses the application Context, unlike getWJApi, which passes the activity.
            WJBleAPI.getInstance(UTSAndroid.getAppContext(), bean)
            
        } catch (error: Throwable) {
         console.log("android初始化万集SDK失败:error:", error)
        }
}

fun stopScanObuDevice() {
 
}


fun initObuSdkByJs(callBack:UTSCallback) {
    // Same pattern as the other ByJs wrappers: reuse or register the JS-side function, then cast
    // it to the Kotlin callback type.
    val fn = if(callBack.getFnJS() != null){
                        callBack.getFnJS()
                    }else{
                        callBack.setFnJS { ok:Boolean, -> 
                            callBack.invoke(ok)
                            Unit
                        }
                        callBack.getFnJS()
                    }
    initObuSdk(fn as ((isSucceed:Boolean)->Unit))
}

fun scanObuDeviceByJs(overtime:Number,callBack:UTSCallback) {
    val fn = if(callBack.getFnJS() != null){
                        callBack.getFnJS()
                    }else{
                        // The registered function forwards both values, matching scanObuDevice's
                        // two-argument callback.
                        callBack.setFnJS { ok:Boolean,devices:Any -> 
                            callBack.invoke(ok,devices)
                            Unit
                        }
                        callBack.getFnJS()
                    }
    scanObuDevice(overtime,fn as ((isSucceed:Boolean,deviceInfo:Any)->Unit))
}

fun stopScanObuDeviceByJs() {
  stopScanObuDevice()
}

fun connectObuDeviceByJs(deviceName:String,deviceNo:String,connectCallBack:UTSCallback) {
    val fn = if(connectCallBack.getFnJS() != null){
                        connectCallBack.getFnJS()
                    }else{
                        connectCallBack.setFnJS { ok:Boolean, -> 
                            connectCallBack.invoke(ok)
                            Unit
                        }
                        connectCallBack.getFnJS()
                    }
    connectObuDevice(deviceName,deviceNo,fn as ((isSucceed:Boolean)->Unit))
}

fun disconnectObuDeviceByJs() {
   disconnectObuDevice()
}

fun cmdTransferByJs(channel:String,cmd:String,transferCallBack:UTSCallback) {
    val fn = if(transferCallBack.getFnJS() != null){
                        transferCallBack.getFnJS()
                    }else{
                        // Forwards the CmdTransferResult built by cmdTransfer as a single
                        // argument.
                        transferCallBack.setFnJS { res:Any -> 
                            transferCallBack.invoke(res)
                            Unit
                        }
                        transferCallBack.getFnJS()
                    }
    cmdTransfer(channel,cmd,fn as ((result:Any)->Unit))
}
