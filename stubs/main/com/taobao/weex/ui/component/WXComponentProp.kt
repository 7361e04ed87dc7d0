/* Stand-in for the uni-app host runtime (weex annotations), which no registry serves. */
package com.taobao.weex.ui.component

@Retention(AnnotationRetention.RUNTIME)
annotation class WXComponentProp(val name: String)
