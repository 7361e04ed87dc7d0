/*
 * Navigation listener for route planning that turns the engine's route-calculation outcome into
 * one nullable callback. Success hands over the AMapCalcRouteResult and failure hands over null.
 * Only those two result-object callbacks reach the caller. The id and error-code forms, init
 * status, navigation start and arrivals are just logged, and all guidance, camera, lane and
 * traffic events are ignored. The callback is fixed at construction, and the class holds no other
 * state.
 */
package uts.sdk.modules.wtNativeMap

import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo

import io.dcloud.uts.console

open class WTAMapRoutePlanListener : AMapNaviListener {
	/**
	 * Required and non-null; one function covers both outcomes, so the caller tells them apart
	 * only by null.
	 */
	private var dataCallback: (AMapCalcRouteResult?) -> Unit
	constructor(callback: (AMapCalcRouteResult?) -> Unit){
		this.dataCallback = callback;
	}
	override fun onCalculateRouteSuccess(result: AMapCalcRouteResult){
		this.dataCallback(result)
	}
	/**
	 * The failure result object is not passed on, so whatever error detail it holds never reaches
	 * the caller, which sees just null.
	 */
	override fun onCalculateRouteFailure(result: AMapCalcRouteResult){
		this.dataCallback(null)
	}
	/**
	 * The id-array success form does not call dataCallback, so a caller hears only from the
	 * result-object overloads.
	 */
	override fun onCalculateRouteSuccess(routeIds: IntArray) {
		console.log("onCalculateRouteSuccess (old): " + routeIds)
	}
	/**
	 * The error-code failure form is likewise logged and not forwarded.
	 */
	override fun onCalculateRouteFailure(errorInfo: Int){
		console.log("onCalculateRouteFailure (old): " + errorInfo)
	}
	/**
	 * Engine init status is logged and never forwarded.
	 */
	override fun onInitNaviSuccess() {
		console.log("onInitNaviSuccess")
	}
	override fun onInitNaviFailure() {
		console.log("onInitNaviFailure")
	}
	override fun onGetNavigationText(type: Int, text: String) {
		// 导航播报信息回调，用于驾车导航和模拟导航
	}
	override fun onGetNavigationText(text: String) {
		// 用于模拟导航
	}
	override fun onEndEmulatorNavi() {
		// 驾车导航或者模拟导航结束回调，用于驾车导航和模拟导航
	}
	/**
	 * Arrival, waypoint and start events are logged exactly as in WTAMapNaviListener.
	 */
	override fun onArriveDestination() {
		// 到达目的地后回调函数，用于驾车导航和模拟导航
		console.log("onArriveDestination")
	}
	override fun onArrivedWayPoint(wayID: Int) {
		// 到达途径点的回调函数，用于导航过程中
		console.log("onArrivedWayPoint: " + wayID)
	}
	override fun onStartNavi(type: Int) {
		// 已经开启导航引擎回调函数，用于驾车导航和模拟导航
		console.log("onStartNavi: " + type)
	}
	/**
	 * From here on every override is empty, so guidance events received while this listener is
	 * registered have no effect.
	 */
	override fun OnUpdateTrafficFacility(trafficFacilityInfo: AMapNaviTrafficFacilityInfo) {
		// 驾车导航和模拟导航路况信息更新回调，用于驾车导航和模拟导航
	}
	override fun OnUpdateTrafficFacility(trafficFacilityInfos: Array<AMapNaviTrafficFacilityInfo>) {
		// 路况信息更新回调，用于驾车导航和模拟导航
	}
	override fun onReCalculateRouteForYaw() {
		// 转向偏航后，会通过此回调立刻告知偏航时间，无需等到偏航重新计算完成，用于驾车导航
	}
	override fun onReCalculateRouteForTrafficJam() {
		// 路线拥堵重新计算回调，用于驾车导航
	}
	override fun onGpsSignalWeak(isWeak: Boolean) {
		// gps信号弱状态回调函数，用于导游导航和远程导航
	}
	override fun updateAimlessModeCongestionInfo(aimLessModeCongestionInfo: AimLessModeCongestionInfo) {
		// 导航模式更新路段拥堵信息回调，用于导游导航和远程导航
	}
	override fun updateAimlessModeStatistics(aimLessModeStat: AimLessModeStat) {
		// 更新导航短点整体行程，从导航开始到当前位置回调，用于导游导航和远程导航
	}
	override fun onNaviInfoUpdate(naviInfo: NaviInfo) {
		// 驾车导航和模拟导航引导信息更新回调，用于驾车导航和模拟导航
	}
	override fun onGpsOpenStatus(enabled: Boolean) {
		// gps开关状态回调。 @param enabled   true:gps开启,false:gps关闭。 用于导游导航和远程导航
	}
	override fun showCross(aMapNaviCross: AMapNaviCross) {
		// 显示路口放大图回调函数，用于导航过程中
	}
	override fun hideCross() {
		// 隐藏路口放大图回调函数，用于导航过程中
	}
	override fun showLaneInfo(aMapLaneInfo: AMapLaneInfo) {
		// 显示车道信息回调函数,不建议使用，建议使用showLaneInfo(AMapLaneInfo[] laneInfoArray, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo)，用于驾车导航和模拟导航
	}
	override fun showLaneInfo(aMapLaneInfos: Array<AMapLaneInfo>, laneBackgroundInfo: ByteArray, laneRecommendedInfo: ByteArray) {
		// 显示车道信息回调函数，用于驾车导航和模拟导航
	}
	override fun hideLaneInfo() {
		// 隐藏车道信息回调函数，用于驾车导航和模拟导航
	}
	override fun onServiceAreaUpdate(serviceAreaInfos: Array<AMapServiceAreaInfo>) {
		// 服务区+收费站信息回调，用于驾车导航和模拟导航
	}
	override fun onNaviRouteNotify(notifyData: AMapNaviRouteNotifyData) {
		// 导航模式路线推送回调，用于导游导航和远程导航
	}
	override fun onLocationChange(aMapNaviLocation: AMapNaviLocation) {
		// 定位信息回调，用于驾车导航和模拟导航
	}
	override fun onTrafficStatusUpdate() {
		// 当前路段路况状态回调
	}
	override fun updateCameraInfo(aMapNaviCameraInfos: Array<AMapNaviCameraInfo>) {
		// 摄像头信息回调，用于驾车导航和模拟导航
	}
	override fun updateIntervalCameraInfo(startCameraInfo: AMapNaviCameraInfo, endCameraInfo: AMapNaviCameraInfo, status: Int) {
		// 区间测速摄像头信息回调函数，用于驾车导航和模拟导航
	}
	override fun onPlayRing(ringType: Int) {
		// 用于孪生引擎播报使用
	}
    override fun showModeCross(aMapModelCross: AMapModelCross) {
        // 导航模式下展示路口放大图，用于导游导航和远程导航
    }
    override fun hideModeCross() {
        // 导航模式下隐藏路口放大图，用于导游导航和远程导航
    }
    /**
     * Last override; together with the others it lets the class be instantiated as a full
     * AMapNaviListener.
     */
    override fun notifyParallelRoad(parallelRoadType: Int) {
        // 检测到将要走辅路或者主辅路出入口回调，用于导游导航和远程导航
    }
}
