/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves. The speech
 * service is not rebuilt; only what the plug-ins call.
 */
package com.iflytek.cloud

import android.content.Context

open class SpeechUtility private constructor(val context: Context, val params: String) {
    companion object {
        /** Null when there is no context to run in. */
        fun createUtility(context: Context?, params: String): SpeechUtility? =
            if (context == null) null else SpeechUtility(context, params)
    }
}

interface InitListener {
    fun onInit(errorCode: Int)
}

open class RecognizerResult(val resultString: String)

open class SpeechError(val errorCode: Int, val errorDescription: String) {
    override fun toString(): String = "SpeechError($errorCode, $errorDescription)"
}
