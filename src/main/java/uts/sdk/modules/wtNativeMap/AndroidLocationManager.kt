/*
 * Wraps AMap's location client for single and continuous fixes and turns each AMapLocation into a
 * LocationInfo with its address fields. Both kinds go through startClient, which builds a client
 * with address lookup on and reports to the caller through a WTAMapLocationListener. A single-fix
 * client destroys itself after its first answer. Only the continuous client is kept, so starting a
 * new continuous run ends the previous one, and a run lasts until stopContinuousLocation is
 * called.
 */
package uts.sdk.modules.wtNativeMap

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

open class AndroidLocationManager {

    companion object {
        private var manager: AndroidLocationManager? = null

        fun getInstance(): AndroidLocationManager {
            if (manager == null) {
                manager = AndroidLocationManager()
            }
            return manager!!
        }
    }

    private var continuousClient: AMapLocationClient? = null

    /**
     * One location: (true, LocationInfo) or (false, AMap's error text).
     */
    open fun updateSingleLocation(callback: (Boolean, Any) -> Unit) {
        // The LocationInfo is passed on as an object, not as JSON text.
        startClient(true, callback) { info -> info }
    }

    /**
     * Every update: (true, the LocationInfo as JSON text) or (false, AMap's error text).
     */
    open fun continuousLocation(callback: (Boolean, String) -> Unit) {
        // Any running continuous client is stopped and destroyed first, so at most one continuous
        // run exists at a time.
        stopContinuousLocation()
        // AMap's error text and the exception text are strings as well, so the cast to String
        // holds for every callback.
        continuousClient = startClient(false, { ok, data -> callback(ok, data as String) }) { info -> JSON.stringify(info) }
    }

    open fun stopContinuousLocation() {
        continuousClient?.stopLocation()
        continuousClient?.onDestroy()
        continuousClient = null
    }

    /** Starts AMap's client; a client for one location is destroyed once it has answered. */
    private fun startClient(once: Boolean, callback: (Boolean, Any) -> Unit, answer: (LocationInfo) -> Any): AMapLocationClient? {
        try {
            val client = AMapLocationClient(UTSAndroid.getAppContext())
            val option = AMapLocationClientOption()
            option.setOnceLocation(once)
            option.setNeedAddress(true)
            client.setLocationOption(option)
            client.setLocationListener(WTAMapLocationListener { location ->
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    callback(true, answer(toLocationInfo(location)))
                } else {
                    callback(false, location.getErrorInfo())
                }
                // Destruction follows the callback for success and error alike.
                if (once) {
                    client.onDestroy()
                }
            })
            client.startLocation()
            return client
        } catch (e: Exception) {
            console.error("定位失败", e)
            callback(false, e.message ?: e.toString())
            return null
        }
    }

    private fun toLocationInfo(location: AMapLocation): LocationInfo {
        // Address parts that are missing become empty strings.
        return LocationInfo(
            location.getLatitude(),
            location.getLongitude(),
            LocationAddressInfo(
                location.getCountry() ?: "",
                location.getProvince() ?: "",
                location.getCity() ?: "",
                location.getDistrict() ?: "",
                location.getStreet() ?: "",
                location.getCityCode() ?: "",
                location.getAddress() ?: "",
                location.getPoiName() ?: ""
            )
        )
    }
}
