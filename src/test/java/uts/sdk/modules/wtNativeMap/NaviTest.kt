package uts.sdk.modules.wtNativeMap

import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapsInitializer
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.services.core.ServiceSettings
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.hostActivity

@RunWith(RobolectricTestRunner::class)
class NaviTest {
    private val activity = hostActivity()

    init {
        MapsInitializer.updatePrivacyShow(activity, true, true)
        MapsInitializer.updatePrivacyAgree(activity, true)
        ServiceSettings.updatePrivacyShow(activity, true, true)
        ServiceSettings.updatePrivacyAgree(activity, true)
        AMapLocationClient.updatePrivacyShow(activity, true, true)
        AMapLocationClient.updatePrivacyAgree(activity, true)
    }

    @Test
    fun navi() {
        val page = UniSDKInstance(activity)
        page.eventHandler = { e, d -> println("EVENT $e $d") }
        val map = UtsGdMapComponent(page, null, null)
        map.mount()
        println("navi1 " + aMapNavi__1 + " listener " + AndroidRoutePlanTool.instance().routeListener)
        val r = AMapCalcRouteResult(); r.setRouteid(intArrayOf(12, 13))
        AndroidRoutePlanTool.instance().routeListener?.onCalculateRouteSuccess(r)
        println("routes " + routeListMap + " " + selectRouteMap)
        val navi = UtsGdNaviComponent(page, AbsVContainer<Any>(), AbsComponentData<Any>())
        navi.mount()
        println("navi " + aMapNavi + " " + mNaviListener + " el " + navi.`$el`)
        navi.unmount()
        map.unmount()
    }
}
