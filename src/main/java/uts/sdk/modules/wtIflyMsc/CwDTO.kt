/*
 * A data holder with one open String property w, empty by default.
 */
package uts.sdk.modules.wtIflyMsc

open class CwDTO {
    open var w: String = ""
}
