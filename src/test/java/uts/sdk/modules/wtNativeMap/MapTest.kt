/*
 * Tests UtsGdMapComponent on a UniSDKInstance page whose eventHandler records each event and its
 * detail. It also covers the click listeners, the district search handler, the route listener and
 * UtsGdNaviComponent. Markers drawn from the markers JSON land in the package-level markerMap,
 * region outlines in mOptionsList and route results in routeListMap. These outlive a test, so
 * tearDown unmounts the map and empties mOptionsList. Each marker is tagged with its group's type
 * and its index within that group.
 */
package uts.sdk.modules.wtNativeMap

import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Marker
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.services.core.AMapException
import com.amap.api.services.district.DistrictItem
import com.amap.api.services.district.DistrictResult
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.agreeToAMapPrivacy
import testing.hostActivity

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private val activity = hostActivity()
    private val page = UniSDKInstance(activity)
    private val events = mutableListOf<Pair<String, Any?>>()
    private val map = UtsGdMapComponent(page, null, null)

    init {
        agreeToAMapPrivacy(activity)
        page.eventHandler = { event, detail -> events.add(event to detail) }
    }

    @After
    fun tearDown() {
        map.unmount()
        mOptionsList.clear()
    }

    /**
     * single() fails unless exactly one entry exists, so each test works with one drawn marker
     * set.
     */
    private fun markers(): List<Marker> = markerMap.values.single()

    /**
     * Longitude is fixed at 106.5. With a title, point(29.6, "toll") gives
     * {"latitude":29.6,"longitude":106.5,"title":"toll"}.
     */
    private fun point(lat: Double, title: String? = null) =
        """{"latitude":$lat,"longitude":106.5${if (title != null) ",\"title\":\"$title\"" else ""}}"""

    @Test
    fun markersFromMarkersjsonAndTheirClicks() {
        map.componentSetMarkersjson("""[{"type":2,"latLngList":[${point(29.5)},${point(29.6, "toll")}]},{"type":0,"latLngList":[${point(30.0)}]}]""")
        map.mount()
        // Mounting reports maploaded once, with no detail.
        assertEquals(listOf("maploaded" to null), events)
        assertEquals(listOf("2_0", "2_1", "0_0"), markers().map { it.getObject() })
        // A type-2 group uses the icon_sfz.png asset.
        assertEquals(BitmapDescriptorFactory.fromAsset("icon_sfz.png"), markers()[0].getOptions().getIcon())

        val tapped = mutableListOf<String>()
        // An untitled marker consumes the click by returning true and reports its tag.
        assertTrue(WTOnMarkerClickListener { tapped.add(it) }.onMarkerClick(markers()[0]))
        // a marker with a title opens its info window instead
        assertFalse(WTOnMarkerClickListener { tapped.add(it) }.onMarkerClick(markers()[1]))
        // The titled marker's tag is reported from its info window click, so 2_1 enters tapped
        // only here.
        WTOnInfoWindowClickListener { tapped.add(it) }.onInfoWindowClick(markers()[1])
        assertEquals(listOf("2_0", "2_1"), tapped)
        map.getAnnotationID { assertEquals("", it) }
        map.setMapCenter(29.5, 106.5, 12)
    }

    @Test
    fun iconByTypeAndTagByIndex() {
        val groups = listOf(0, 1, 2, 3, 4, 5, 9).joinToString(",") { """{"type":$it,"latLngList":[${point(29.0)}]}""" }
        map.componentSetMarkersjson("""[$groups,{"latLngList":[${point(29.1)},${point(29.2)}]}]""")
        map.mount()
        // Types 0 to 5 map to their own assets; type 9 and a group with no type both use
        // icon_xz.png.
        val icons = listOf("etcwd", "tcc", "sfz", "fwq", "jtsg", "sgyh", "xz", "xz", "xz")
        assertEquals(icons.map { BitmapDescriptorFactory.fromAsset("icon_$it.png") }, markers().map { it.getOptions().getIcon() })
        // A group without a type is tagged as type 100, so its second point becomes 100_1.
        assertEquals(listOf("0_0", "1_0", "2_0", "3_0", "4_0", "5_0", "9_0", "100_0", "100_1"), markers().map { it.getObject() })
    }

    @Test
    fun markersjsonRedrawsOnlyWhenItChanges() {
        val json = """[{"type":1,"latLngList":[${point(29.5)}]}]"""
        map.componentSetMarkersjson(json)
        map.mount()
        val drawn = markers()
        map.componentSetMarkersjson(json)
        // Setting the identical string keeps the very same marker list object.
        assertSame(drawn, markerMap.values.single())
        map.componentSetMarkersjson("""[{"type":3,"latLngList":[${point(29.5)},${point(29.7)}]}]""")
        // Different JSON replaces the markers, and the two type-3 points become 3_0 and 3_1.
        assertEquals(listOf("3_0", "3_1"), markers().map { it.getObject() })
    }

    @Test
    fun regionOutlineFromTheDistrictSearch() {
        map.mount()
        map.componentSetShowRegionName("重庆市")
        // AMap's cloud is out of reach here: its failure answer is only logged
        map.handleDistrictResponse(DistrictResult().apply { setAMapException(AMapException("未知主机", 1, "")) })
        assertEquals(0, mOptionsList.size)

        // 90 points in "longitude,latitude" order, point i being 106+i/100, 29+i/100.
        val ring = (1..90).joinToString(";") { "${106 + it / 100.0},${29 + it / 100.0}" }
        val item = DistrictItem().apply { setDistrictBoundary(arrayOf(ring)) }
        // Point 30 arrives as "106.3,29.3" and becomes latitude 29.3, longitude 106.3. Points 30,
        // 60 and 90 are kept, and point 30 repeats at the end.
        map.handleDistrictResponse(DistrictResult(null, arrayListOf(item)).apply { setAMapException(AMapException()) })
        // every 30th point, latitude and longitude swapped, the ring closed
        assertEquals(listOf(30, 60, 90, 30).map { 29 + it / 100.0 to 106 + it / 100.0 },
            (mOptionsList.single() as com.amap.api.maps.model.PolygonHoleOptions).getPoints().map { it.latitude to it.longitude })
        // another region drops the old holes; a region that matches no district draws nothing
        map.componentSetShowRegionName("四川省")
        assertEquals(0, mOptionsList.size)
        map.handleDistrictResponse(DistrictResult(null, arrayListOf()).apply { setAMapException(AMapException()) })
        assertEquals(0, mOptionsList.size)
    }

    @Test
    fun routeResultsReachTheMapPage() {
        map.mount()
        val result = AMapCalcRouteResult().apply { setRouteid(intArrayOf(7, 8)) }
        AndroidRoutePlanTool.instance().routeListener!!.onCalculateRouteSuccess(result)
        // A successful calculation is stored as the last entry of routeListMap, and after the
        // failure that entry is still the last one.
        assertSame(result, routeListMap.values.last())
        AndroidRoutePlanTool.instance().routeListener!!.onCalculateRouteFailure(AMapCalcRouteResult())
        assertSame(result, routeListMap.values.last())
    }

    @Test
    fun naviComponentStartsAndStops() {
        val navi = UtsGdNaviComponent(page, AbsVContainer<Any>(), AbsComponentData<Any>())
        navi.mount()
        // Mounting makes the element an AMapNaviView and installs a WTAMapNaviListener as
        // mNaviListener.
        assertTrue(navi.`$el` is AMapNaviView)
        assertTrue(mNaviListener is WTAMapNaviListener)
        var cancelled = false
        // Cancelling navigation calls the lambda given to the listener.
        WTAMapNaviViewListener { cancelled = true }.onNaviCancel()
        assertTrue(cancelled)
        navi.unmount()
    }
}
