/*
 * Holds module-wide state shared by the map and navigation components: two AMapNavi slots with a
 * navigation listener, maps keyed by page id for markers, route results and route paths, and one
 * shared list of hole options.
 */
package uts.sdk.modules.wtNativeMap

import com.amap.api.maps.model.BaseHoleOptions
import com.amap.api.maps.model.Marker
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapNaviPath

import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray

import java.util.HashMap

// 导航组件使用的导航实例与监听
var aMapNavi: AMapNavi? = null
var mNaviListener: AMapNaviListener? = null

// 地图组件使用的导航实例(路线规划)
var routePlanNavi: AMapNavi? = null

// 页面id -> 该页面的标注点
val markerMap = Map<String, UTSArray<Marker>>()

// 页面id -> 路线规划结果
val routeListMap = Map<String, AMapCalcRouteResult>()

// 页面id -> (路线id -> 路线)
val selectRouteMap = Map<String, HashMap<Int, AMapNaviPath>>()

// 区域边界镂空
val mOptionsList = UTSArray<BaseHoleOptions>()
