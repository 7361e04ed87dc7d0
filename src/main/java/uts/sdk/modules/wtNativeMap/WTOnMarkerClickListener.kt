/*
 * Handles taps on AMap markers. Markers whose options enable an info window are left to the map.
 * For any other marker, its String key goes to the callback and the tap is consumed.
 */
package uts.sdk.modules.wtNativeMap

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

internal class WTOnMarkerClickListener : AMap.OnMarkerClickListener {
    private var clickCallback: (data:String)->Unit

    constructor(callback: (data:String)->Unit){
        this.clickCallback = callback
    }

    override fun onMarkerClick(marker : Marker) : Boolean {
        val options = marker.getOptions() as MarkerOptions
        if(options.isInfoWindowEnable()){
            // Returning false leaves the tap to AMap's own default handling.
            return false
        }else{
            val key = marker.getObject() as String
            this.clickCallback.invoke(key)
            return true
        }  
    }
}
