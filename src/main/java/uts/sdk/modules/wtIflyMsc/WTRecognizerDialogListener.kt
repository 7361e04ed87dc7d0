package uts.sdk.modules.wtIflyMsc

import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.ui.RecognizerDialogListener

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSRegExp
import io.dcloud.uts.console
import io.dcloud.uts.replace

open class WTRecognizerDialogListener(callback: (String) -> Unit) : RecognizerDialogListener {

    private var resultCallback = callback

    /**
     * Errors are only logged, so the caller gets no callback.
     */
    override fun onError(error: SpeechError) {
        //回调错误码语音有错误
        console.log(error)
    }

    /**
     * resultCallback runs on every onResult call, once per result chunk. Example: words "你好" and
     * "。" give "你好".
     */
    override fun onResult(result: RecognizerResult, param1: Boolean) {
        console.log(result)

            val json = JSON.parse<InvoiceBean>(result.resultString)
            //1.获取list
            var wsList = json?.ws
            //2.遍历list，获取单词
            var dest = ""
            wsList?.forEach(fun(it: WsDTO) {
                it.cw.forEach(fun(it1: CwDTO){
                    dest+=it1.w
                    console.log(dest)
                })
            })

            // Removes every "." and "。" anywhere in the text, not only at the end.
            dest = dest.replace(UTSRegExp("[.。]", "g"), "");//处理标点符号

            resultCallback(dest);
    }
}
