package uts.sdk.modules.wtIflyMsc

import io.dcloud.uts.UTSArray

/**
 * The recognizer's result: one ws entry per word.
 */
open class InvoiceBean {
    open var ws: UTSArray<WsDTO> = UTSArray()
}
