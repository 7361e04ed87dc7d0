/*
 * Stand-in for the uni-app host runtime (io.dcloud.feature.uniapp), which no registry serves: the
 * page instance a component belongs to. Not the host itself.
 */
package io.dcloud.feature.uniapp

import android.content.Context

open class UniSDKInstance(val context: Context) {
    /** The page's handler for the events its components emit. */
    var eventHandler: ((event: String, detail: Any?) -> Unit)? = null
}
