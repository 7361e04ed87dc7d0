/*
 * Bridges the navigation view's UI events to an optional lambda. Only the close button, through
 * onNaviCancel, does anything: it invokes the callback if one was given. UtsGdNaviComponent uses
 * this to emit "cancelnavi".
 */
package uts.sdk.modules.wtNativeMap

import com.amap.api.navi.AMapNaviViewListener

open class WTAMapNaviViewListener : AMapNaviViewListener {
	private var cancelCallback: (() -> Unit)?
	constructor(callback: (() -> Unit)?){
		this.cancelCallback = callback
	}
	override fun onNaviSetting(){
		// 底部导航设置点击回调
	}
	/**
	 * A null callback makes the close button a no-op.
	 */
	override fun onNaviCancel(){
		// 关闭按钮点击回调
		if(this.cancelCallback != null)
			this.cancelCallback!!()
	}
	override fun onNaviMapMode(naviMode: Int){
		// 回调获取导航时地图方向状态
	}
	override fun onNaviTurnClick(){}
	override fun onNextRoadClick(){
		// SDK通知导航界面自动方向发生变化时的回调
	}
	override fun onScanViewButtonClick(){
		// 界面开始锁地图后，进入全览的回调
	}
	override fun onLockMap(isLock: Boolean){
		// 地图锁屏回调函数
	}
	override fun onNaviViewLoaded(){
		// 加载导航View成功的通知回调
	}
	override fun onMapTypeChanged(mapType: Int){
		// 地图夜间模式切换回调
	}
	override fun onNaviViewShowMode(showMode: Int){
		// 导航view展示模式切换回调
	}
	/**
	 * Always returns false, whatever the view state.
	 */
	override fun onNaviBackClick(): Boolean {
		// 导航界面返回按钮点击时回调
		return false
	}
}
