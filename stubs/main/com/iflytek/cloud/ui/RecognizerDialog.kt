/*
 * Stand-in for the iFlytek speech SDK's recognition dialog, which no registry serves. The speech
 * service and the microphone are not rebuilt: the dialog hears what the host hands its microphone
 * and delivers it as the recognizer's result JSON, a word to an entry.
 */
package com.iflytek.cloud.ui

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError

interface RecognizerDialogListener {
    fun onResult(result: RecognizerResult, isLast: Boolean)
    fun onError(error: SpeechError)
}

open class RecognizerDialog(val context: Context, initListener: InitListener) {
    companion object {
        /** Host side: what the microphone hears when the dialog is shown. */
        var utterance: String? = null
        private val WORD = Regex("\\s*[\\p{L}\\p{N}]+|\\s*[^\\s\\p{L}\\p{N}]")
    }

    private var listener: RecognizerDialogListener? = null

    init {
        initListener.onInit(0)
    }

    /** The stand-in's recognizer takes no settings. */
    fun setParameter(key: String, value: String): Boolean = true

    fun setListener(listener: RecognizerDialogListener) {
        this.listener = listener
    }

    fun show() {
        val heard = utterance
        if (heard.isNullOrBlank()) {
            listener?.onError(SpeechError(10118, "no speech heard"))
            return
        }
        val ws = JsonArray()
        WORD.findAll(heard).forEachIndexed { index, word ->
            val cw = JsonArray()
            cw.add(JsonObject().apply { addProperty("w", word.value) })
            ws.add(JsonObject().apply {
                addProperty("bg", index)
                add("cw", cw)
            })
        }
        listener?.onResult(RecognizerResult(JsonObject().apply { add("ws", ws) }.toString()), true)
    }

    fun destroy() {
        listener = null
    }
}
