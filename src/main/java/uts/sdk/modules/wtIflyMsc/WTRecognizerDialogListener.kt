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
    private var text = "" // 各段结果拼接的文字

    /**
     * An error is answered with an empty text, which the caller reports as failure.
     */
    override fun onError(error: SpeechError) {
        //回调错误码语音有错误
        console.log(error)
        resultCallback("")
    }

    /**
     * Each result chunk adds its words to the text; resultCallback runs once, on the last chunk.
     * Example: chunks "你好" and "。" give "你好".
     */
    override fun onResult(result: RecognizerResult, isLast: Boolean) {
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

            text += dest
            if (isLast) {
                resultCallback(text);
            }
    }
}
