/*
 * Adapts AMapLocationListener to a Kotlin lambda. Each onLocationChanged passes the location
 * unchanged to the callback, which is required and non-null.
 */
package uts.sdk.modules.wtNativeMap

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener

open class WTAMapLocationListener : AMapLocationListener {
	private var callback: (l: AMapLocation) -> Unit
	constructor(callback: (l: AMapLocation) -> Unit){
		this.callback = callback
	}
	override fun onLocationChanged(location : AMapLocation){
		this.callback(location)
	}
}
