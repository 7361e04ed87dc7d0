/* Stand-in for the uni-app host runtime (weex annotations), which no registry serves. */
package com.taobao.weex.annotation

@Retention(AnnotationRetention.RUNTIME)
annotation class JSMethod(val uiThread: Boolean = true)
