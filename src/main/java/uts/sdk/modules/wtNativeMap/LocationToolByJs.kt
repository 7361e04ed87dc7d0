/*
 * Exposes the LocationTool operations to UTS script callers. Each UTSCallback is adapted into a
 * Kotlin function and cached on its fnJS field, so passing the same callback object again reuses
 * that function. Stop and clear delegate directly.
 */
package uts.sdk.modules.wtNativeMap

import io.dcloud.uts.UTSCallback

open class LocationToolByJs : LocationTool() {

    companion object {

        /**
         * 单次获取手机位置
         */
        fun singleAndroidLocationByJs(callBack: UTSCallback) {
            // wrap the JS callback once and reuse the cached function afterwards
            if (callBack.fnJS == null) {
                callBack.fnJS = fun(isSucceed: Boolean, result: Any) {
                    callBack(isSucceed, result)
                }
            }
            // The cast relies on fnJS holding the two-argument function created above.
            LocationTool.singleAndroidLocation(callBack.fnJS as (Boolean, Any) -> Unit)
        }

        /**
         * 持续获取手机位置
         */
        fun continuousAndroidLocationByJs(callBack: UTSCallback) {
            if (callBack.fnJS == null) {
                // This wrapper takes String results to match continuousAndroidLocation's
                // signature.
                callBack.fnJS = fun(isSucceed: Boolean, result: String) {
                    callBack(isSucceed, result)
                }
            }
            // The manager keeps calling this function until stopAndroidContinuousLocationByJs is
            // called.
            LocationTool.continuousAndroidLocation(callBack.fnJS as (Boolean, String) -> Unit)
        }

        /**
         * 停止持续获取手机位置
         */
        fun stopAndroidContinuousLocationByJs() {
            LocationTool.stopAndroidContinuousLocation()
        }

        /**
         * 清除所有回调函数的方法
         */
        fun clearAllCallbacksByJs() {
            LocationTool.clearAllCallbacks()
        }
    }
}
