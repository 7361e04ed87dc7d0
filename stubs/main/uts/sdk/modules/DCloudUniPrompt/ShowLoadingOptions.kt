/* Stand-in for the uni-app host runtime (uni.showLoading's options), which no registry serves. */
package uts.sdk.modules.DCloudUniPrompt

open class ShowLoadingOptions(var title: String)
