/*
 * Asks for the microphone permission, then starts speech recognition and reports the recognised
 * text. In the permission callback the speech SDK is initialised, the destroy hook is registered
 * again, and the shared dialog is shown. A refusal or a failed initialisation reports false with
 * an empty string. startVoiceRecognitionByJs adapts a script callback and caches it in fnJS.
 */
package uts.sdk.modules.wtIflyMsc

import com.iflytek.cloud.SpeechUtility

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console
import io.dcloud.uts._uA

// One function, so that offAppActivityDestroy removes what an earlier call registered.
private val destoryFn: () -> Unit = fun () {
  DialogTool.instance().distoryDialog()
}

/// 语音收音
fun startVoiceRecognition(callBack: (isSucceed: Boolean, searchKey: String) -> Unit) {//1.定义方法
  console.log("点击语音识别")
  //注意 有权限判断代码，如果不获取权限，sdk 板段视同拒绝
  UTSAndroid.requestSystemPermission(UTSAndroid.getTopPageActivity()!!, _uA("android.permission.RECORD_AUDIO"), fun(allRight: Boolean,
    grantedList: UTSArray<String>) {
    console.log("用户同意了权限",allRight)
    if(iFlySDKConfig()){
      console.log("语音初始化成功")
      // Removing before adding keeps one registration of destoryFn however often recognition
      // starts, so the dialog is destroyed once with the activity.
      UTSAndroid.offAppActivityDestroy(destoryFn)
      UTSAndroid.onAppActivityDestroy(destoryFn)
      DialogTool.instance().showDialog { result ->
        console.log(result)
        // An empty text means nothing was recognised, or recognition failed.
        callBack(result.length > 0,result)
      }
    }else{
      console.log("创建用户语音配置失败")
      callBack(false, "");
    }
  }, fun(doNotAskAgain: Boolean, grantedList: UTSArray<String>) {//用户拒绝了权限
    console.log("用户拒绝了部分权限:")
    callBack(false, "");
  })
}

fun iFlySDKConfig():Boolean{
  console.log("讯飞SDK配置")
  // A null utility is treated as a failed initialisation.
  var config = SpeechUtility.createUtility(UTSAndroid.getAppContext(), "appid=YOUR_APP_ID")
  console.log("创建用户语音配置",config)
  return config != null
}

fun startVoiceRecognitionByJs(callBack: UTSCallback) {
  var callbackJs = callBack.fnJS
  if (callbackJs == null) {
    callbackJs = { isSuccess: Boolean, message: String -> 
      callBack.invoke(isSuccess,message)
    }
    callBack.fnJS = callbackJs
  }
  return startVoiceRecognition(
    callBack = callbackJs as (isSucceed: Boolean, searchKey: String) -> Unit,
  );
}
