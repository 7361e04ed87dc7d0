/*
 * One entry of a parsed result's ws list; the listener joins every cw entry's w.
 */
package uts.sdk.modules.wtIflyMsc

import io.dcloud.uts.UTSArray

open class WsDTO {
    open var bg: Int = 0
    open var cw: UTSArray<CwDTO> = UTSArray()
}
