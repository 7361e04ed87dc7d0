/*
 * Forwards an info-window tap on an AMap marker to an optional callback. It passes the marker's
 * attached object, which is cast to a String key.
 */
package uts.sdk.modules.wtNativeMap

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker

internal class WTOnInfoWindowClickListener : AMap.OnInfoWindowClickListener {
    private var clickCallback: ((data:String)->Unit)? = null

    constructor(callback: ((data:String)->Unit)?){
        this.clickCallback = callback
    }

    override fun onInfoWindowClick(marker : Marker) {
        val key = marker.getObject() as String
        clickCallback?.invoke(key)
    }
}
