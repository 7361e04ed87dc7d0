/*
 * Drives LocationToolByJs through AMap's location client against the shadow LocationManager.
 * Location permissions are granted, AMap privacy is agreed and APSService is reachable by
 * bindService. gpsFix waits until AMap has registered a GPS request and then feeds one fix into
 * it, and the answers are read from Recorder callbacks. Single requests answer once with a
 * LocationInfo or an error text, continuous ones send JSON until stopped, and
 * clearAllCallbacksByJs leaves callbacks already waiting unanswered.
 */
package uts.sdk.modules.wtNativeMap

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.amap.api.location.APSService
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Recorder
import testing.agreeToAMapPrivacy
import testing.connectService
import testing.hostActivity

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private val activity = hostActivity("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
    /**
     * Property initializers and init run in declaration order, so the activity and this manager
     * exist before init uses them.
     */
    private val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    init {
        agreeToAMapPrivacy(activity)
        connectService(APSService::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /**
     * Polls every 20 ms for up to 5 s while the emptiness of the GPS request list still equals
     * asked. True waits for a request to appear, false waits for it to go away. Returns whether a
     * request is present at the end.
     */
    private fun gpsAsked(asked: Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() == asked &&
            System.currentTimeMillis() < end) Thread.sleep(20)
        return shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty()
    }

    /** The phone's GPS gets a fix, once AMap has asked it for one. */
    private fun gpsFix(latitude: Double, longitude: Double) {
        assertTrue(gpsAsked(true))
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
            it.accuracy = 5f
            it.time = System.currentTimeMillis()
        })
    }

    @Test
    fun singleLocationAnswersWithTheFixAndItsAddress() {
        val answer = Recorder()
        LocationToolByJs.singleAndroidLocationByJs(answer)
        gpsFix(29.56, 106.55)
        val (ok, info) = answer.next()
        assertEquals(true, ok)
        // AMap answers in its own coordinate system, a few hundred metres off the GPS fix
        info as LocationInfo
        assertEquals(29.56, info.latitude.toDouble(), 0.01)
        assertEquals(106.55, info.longitude.toDouble(), 0.01)
        // The address part is filled in, with an empty city.
        assertEquals("", info.reGeo.city)
    }

    @Test
    fun singleLocationWithoutAFixAnswersAMapsErrorText() {
        val answer = Recorder()
        LocationToolByJs.singleAndroidLocationByJs(answer)
        // Waits 30 s instead of the default 20, since no fix is ever given and the answer comes
        // later.
        val (ok, error) = answer.next(30)
        assertEquals(false, ok)
        assertTrue(error.toString(), (error as String).isNotEmpty())
    }

    @Test
    fun clearedCallbacksGetNoAnswer() {
        val cleared = Recorder()
        LocationToolByJs.singleAndroidLocationByJs(cleared)
        LocationToolByJs.clearAllCallbacksByJs()
        val later = Recorder()
        LocationToolByJs.singleAndroidLocationByJs(later)
        gpsFix(29.56, 106.55)
        assertEquals(true, later.next()[0])
        // Waits and idles the main looper so that any late answer to the cleared callback would
        // have been delivered before the check.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cleared.isEmpty())
    }

    @Test
    fun continuousLocationSendsJsonUntilStopped() {
        val answer = Recorder()
        LocationToolByJs.continuousAndroidLocationByJs(answer)
        gpsFix(29.56, 106.55)
        val (ok, json) = answer.next()
        assertEquals(true, ok)
        val info = JSON.parse(json as String) as UTSJSONObject
        assertEquals(29.56, (info["latitude"] as Number).toDouble(), 0.01)
        assertEquals("", (info["reGeo"] as UTSJSONObject)["poiName"])
        LocationToolByJs.stopAndroidContinuousLocationByJs()
        // gpsAsked(false) waits for the GPS request to be removed; getting false back means that
        // stopping released the provider.
        assertTrue(!gpsAsked(false))
    }
}
