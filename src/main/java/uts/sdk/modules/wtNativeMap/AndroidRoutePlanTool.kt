package uts.sdk.modules.wtNativeMap

import com.amap.api.navi.model.AMapCalcRouteResult

open class AndroidRoutePlanTool {

    companion object {
        private var tool: AndroidRoutePlanTool? = null

        fun instance(): AndroidRoutePlanTool {
            if (tool == null) {
                tool = AndroidRoutePlanTool()
            }
            return tool!!
        }
    }

    private var mapPageRouteCallback: ((AMapCalcRouteResult?) -> Unit)? = null
    internal var routeListener: WTAMapRoutePlanListener? = null

    /**
     * The route results go to the map page that set the callback last. One listener is registered
     * on the map's AMapNavi, once it is there.
     */
    open fun setMapPageRouteCallback(callback: (AMapCalcRouteResult?) -> Unit) {
        mapPageRouteCallback = callback
        val navi = routePlanNavi
        if (routeListener == null && navi != null) {
            routeListener = WTAMapRoutePlanListener { result ->
                mapPageRouteCallback?.invoke(result)
            }
            navi.addAMapNaviListener(routeListener)
        }
    }
}
