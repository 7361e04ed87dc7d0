/*
 * Forwards location requests to the AndroidLocationManager singleton. A single request stores its
 * callback in a shared companion map under a unique key, and that callback runs at most once
 * before its entry is removed. clearAllCallbacks empties the map, so any single result still
 * pending is dropped. Continuous and stop requests pass straight through without touching the map.
 */
package uts.sdk.modules.wtNativeMap

import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.inc
import io.dcloud.uts.toString

open class LocationTool {
    companion object {

        private val callBackMap = Map<String, (Boolean, Any) -> Unit>()
        private var callbackId: Number = 0


        /**
         * 单次获取手机位置
         */
        fun singleAndroidLocation(callBack: (Boolean, Any) -> Unit) {
            // The key joins the current millisecond timestamp with an incrementing counter, as in
            // "callback_<ms>_3", so two requests made in the same millisecond still get distinct
            // keys.
            val callbackKey = "callback_${Date.now().toString(10)}_${callbackId++.toString(10)}"
            this.callBackMap[callbackKey] = callBack
            AndroidLocationManager.getInstance().updateSingleLocation { success, data ->
                val currentCallback = this.callBackMap[callbackKey]
                // The lookup is null if clearAllCallbacks ran before the result arrived, and the
                // result is then discarded.
                if (currentCallback != null) {
                    currentCallback(success, data)
                    // Deleting after the call makes any later delivery under the same key a no-op.
                    this.callBackMap.delete(callbackKey)
                }
            }
        }

        /**
        * 持续获取手机位置
        */
        fun continuousAndroidLocation(callBack: (Boolean, String) -> Unit) {
            AndroidLocationManager.getInstance().continuousLocation(callBack)
        }

        /**
         * 停止持续获取手机位置
         */
        fun stopAndroidContinuousLocation() {
            AndroidLocationManager.getInstance().stopContinuousLocation()
        }

        /**
         * 清除所有回调函数的方法
         */
        fun clearAllCallbacks() {
            this.callBackMap.clear()
        }
    }
}
