package uts.sdk.modules.wtNativeMap

import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapsInitializer
import com.amap.api.services.core.ServiceSettings
import io.dcloud.feature.uniapp.UniSDKInstance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Recorder
import testing.hostActivity

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private val activity = hostActivity("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")

    init {
        MapsInitializer.updatePrivacyShow(activity, true, true)
        MapsInitializer.updatePrivacyAgree(activity, true)
        ServiceSettings.updatePrivacyShow(activity, true, true)
        ServiceSettings.updatePrivacyAgree(activity, true)
        AMapLocationClient.updatePrivacyShow(activity, true, true)
        AMapLocationClient.updatePrivacyAgree(activity, true)
    }

    @Test
    fun markers() {
        val page = UniSDKInstance(activity)
        val events = mutableListOf<Pair<String, Any?>>()
        page.eventHandler = { e, d -> events.add(e to d) }
        val map = UtsGdMapComponent(page, null, null)
        map.componentSetMarkersjson("""[{"type":2,"latLngList":[{"latitude":29.5,"longitude":106.5},{"latitude":29.6,"longitude":106.6,"title":"t"}]},{"latLngList":[{"latitude":30.0,"longitude":107.0}]}]""")
        map.mount()
        println(markerMap)
        println(events)
        map.componentSetShowRegionName("重庆市")
        map.setMapCenter(29.5, 106.5, 10)
        val answer = Recorder()
        LocationToolByJs.singleAndroidLocationByJs(answer)
        println(answer.next(60))
        map.unmount()
    }
}
