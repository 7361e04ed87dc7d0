/*
 * Stand-in for the uni-app host runtime (io.dcloud.uniapp.extapi), which no registry serves: the
 * host's loading indicator, logged. Not the host itself.
 */
package io.dcloud.uniapp.extapi

import io.dcloud.uts.console
import uts.sdk.modules.DCloudUniPrompt.ShowLoadingOptions

fun showLoading(options: ShowLoadingOptions) {
    console.log("showLoading", options.title)
}

fun hideLoading() {
    console.log("hideLoading")
}
