/*
 * Keeps one speech-recognition dialog, shared through the instance() singleton. On the UI thread,
 * showDialog creates the dialog the first time it runs. It then attaches a fresh listener that
 * forwards the final text to callback and shows the dialog. distoryDialog destroys the dialog and
 * clears the field, so the next showDialog builds a new one. Nothing happens when there is no
 * current activity.
 */
package uts.sdk.modules.wtIflyMsc

import android.app.Activity

import com.iflytek.cloud.ui.RecognizerDialog

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

open class DialogTool {

    companion object {
        private var manager: DialogTool? = null
        fun instance(): DialogTool {
            if (manager == null) {
                manager = DialogTool()
            }
            return manager!!
        }
    }

    private var recognizerDialog: RecognizerDialog? = null

    open fun showDialog(callback: (String) -> Unit) {
        val activity: Activity? = UTSAndroid.getUniActivity()
        if (activity != null) {
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    if (instance().recognizerDialog == null) {
                        console.log("创建dialog")
                        //2.构造RecognizerDialog对象
                       instance().recognizerDialog = RecognizerDialog(activity, WTInitListener())
                        //3.设置参数
                        instance().recognizerDialog?.setParameter("标题", "这是内容")
                    }

                   // A new listener is set on every call, so its text buffer starts empty and only
                   // the latest callback receives results.
                   instance().recognizerDialog?.setListener(WTRecognizerDialogListener(fun(result: String) {
                       console.log(result)
                       callback(result)
                   }))
                   console.log("显示dialog")
                    //4.显示dialog，接收语音输入
                   instance().recognizerDialog?.show()
                }
            })
        }

    }
    open fun distoryDialog(){
        instance().recognizerDialog?.destroy()
        instance().recognizerDialog = null
    }

}
