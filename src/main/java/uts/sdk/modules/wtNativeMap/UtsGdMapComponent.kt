/*
 * Wraps an AMap MapView as a uni-app UTS component that shows markers, a highlighted district and
 * planned navigation routes. NVLoad creates and configures the view and assigns currenPageId.
 * NVLoaded then centers the camera, draws markers from markersjson, starts the region overlay,
 * registers the route-plan callback and emits "maploaded". Each property setter stores its value
 * and dispatches it to the `$watch` handlers registered in `$init`, which redraw markers, switch
 * routes, restart the district search or show the planned route. Markers, route results and navi
 * paths are kept in maps keyed by currenPageId, and unmounted destroys the view and drops the
 * marker entry.
 */
package uts.sdk.modules.wtNativeMap

import android.graphics.Color

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.PolygonHoleOptions
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapNaviPath
import com.amap.api.navi.view.RouteOverLay
import com.amap.api.services.district.DistrictResult
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.ui.component.WXComponentProp

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.Date
import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.Math
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.compareTo
import io.dcloud.uts.numberEquals
import io.dcloud.uts.split
import io.dcloud.uts.toString
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.component.UTSMeasureMode
import io.dcloud.uts.component.UTSSize
import io.dcloud.uts.console

import java.util.HashMap

open class UtsGdMapComponent(
    instance: UniSDKInstance?,
    parent: AbsVContainer<*>?,
    componentData: AbsComponentData<*>?) : UTSComponent<MapView>(instance, parent, componentData) {
    private var hasSearch = false // 是否执行过区域边界查询
    var showPlanRoute = false // 是否显示规划好的路径
    var markersjson = ""
    var showRegionName = ""
    /**
     * A value of 0f means no zoom was set: addAnnotations then uses zoom 13 for a single marker or
     * fits all markers for several.
     */
    var zoomLevel = 0f
    var routeInfo = ""
    
    /**
     * Key into markerMap, routeListMap and selectRouteMap; it stays empty until NVLoad generates
     * it.
     */
    private var currenPageId = ""
    /**
     * Holds the "type_index" string of the last clicked marker or info window, which
     * getAnnotationID hands back; it is empty until a click.
     */
    private var selectAnnotation = ""
    
    /**
     * Bounds of the sampled boundary points from the last successful district response; drawCity
     * moves the camera to them.
     */
    private var mBulider = LatLngBounds.builder()
    private var regionCircle: Circle? = null // 当前地区遮罩
    /**
     * Position within the current result's route ids; the routeInfo watcher compares against it to
     * skip redrawing the route already shown.
     */
    private var currentRouteIndex: Number = 0
    /**
     * While true, the markersjson watcher redraws even when the new and old values are equal;
     * addAnnotations clears it once it gets a non-empty string.
     */
    private var isFirstMarker = true

    override fun created() {
        console.log("组件被创建，组件第一个生命周期")
        try {
            // If this throws, the error is only logged, and the later `routePlanNavi?.` calls do
            // nothing.
            routePlanNavi = AMapNavi.getInstance(this.`$androidContext`!!)
        } catch(e: Throwable) {
            console.log("地图相关初始化", e)
        }
    }

	override fun NVLoad(): MapView {
		// 计算唯一id
	    currenPageId = generateId()
	    console.log("创建原生高德地图，必须实现", currenPageId)
	    val mapView = MapView(this.`$androidContext`!!)
        // Passes null because there is no saved state to restore for the map.
        mapView.onCreate(null)
        var aMap = mapView.map
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.showMyLocation(true)
        aMap.setMyLocationStyle(myLocationStyle)
        // The location style is configured, but the location layer stays off.
        aMap.isMyLocationEnabled = false
        aMap.setTrafficEnabled(true)
        aMap.getUiSettings().setZoomControlsEnabled(false)
        
        return mapView
    }
    


    override fun NVLoaded() {
        console.log("原生高德地图已创建", markersjson)
        var latLng = LatLng(29.927505, 107.784210);
        var aMap = this.`$el`?.map
        if (aMap != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 7f))
        }
        // Markers are drawn first, then the region overlay, then the route listener is registered,
        // and "maploaded" is emitted only after all three.
        this.addAnnotations(markersjson)
        // 计算地图区域
        this.showRegionMap()
        // 监听路线规划结果
        this.onListenerRoutePlan()
        this.`$emit`("maploaded")

    }

	override fun NVLayouted () {
		console.log("原生高德地图布局完成")
	}

    override fun NVBeforeUnload () {
		console.log("原生高德地图将释放")
	}

	override fun NVUnloaded() {
		console.log("原生高德地图已释放，这里可以做释放高德地图之后的操作")
	}

    override fun unmounted() {
        console.log("组件销毁")
        this.`$el`?.onDestroy()
        markerMap.delete(currenPageId)
    }

    override fun NVBeforeLoad () {
        
    }

    override fun NVMeasure(size: UTSSize, mode: UTSMeasureMode): UTSSize {
		// Returns a fixed 300×200 size whatever the measure mode.
		size.width = 300f;
		size.height = 200f;
	    return size
	}
	
	// 打开导航页面
	@JSMethod(uiThread = false)
	fun openNaviPage() {
		console.log("打开导航页面")
	}
	
	

	@JSMethod(uiThread = false)
	fun setMapCenter(lat: Number, lng: Number, zoomLevel: Number) {
		console.log("中心点位置", lat, lng, zoomLevel)
		var latLng = LatLng(lat.toDouble(), lng.toDouble());
		var aMap = this.`$el`?.map
        if (aMap != null) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel.toFloat()))
		}
	}
	
	// 绘制地点标识
	fun addAnnotations(jsonString: String) {
		// Returning here leaves isFirstMarker true, so the watcher will still redraw a later value
		// equal to the old one.
		if (jsonString.length == 0) {
			console.log("地图点位信息属性markersjson为空")
			return
		}
		isFirstMarker = false
		var mapOptionsList = UTSArray<Any>()
		var el = this.`$el`
		var mapMarkerArr: UTSArray<com.amap.api.maps.model.Marker> = UTSArray(); // 再移除时使用
		// Expects an array of groups, each with a "latLngList" of objects holding numeric
		// "latitude" and "longitude"; any other shape makes these casts throw.
		var jsonArr = JSON.parse(jsonString) as UTSArray<UTSJSONObject>
		console.log("地图点位信息", jsonArr)
		for (index in 0 until jsonArr.length.toInt()) {
			var dataJson = jsonArr[index]
			var latLngList = dataJson["latLngList"] as UTSArray<UTSJSONObject>
			for (i in 0 until latLngList.length.toInt()) {
				var markerJson = latLngList[i]
				var lat = markerJson["latitude"] as Number
				var lng = markerJson["longitude"] as Number
				var markerOptions = MarkerOptions()
				markerOptions.position(LatLng(lat.toDouble(), lng.toDouble()))
				if (markerJson["title"] != null) {
					var title = markerJson["title"] as String
					markerOptions.title(title)
					markerOptions.infoWindowEnable(true)
				} else {
					markerOptions.infoWindowEnable(false)
				}
				if (markerJson["subtitle"] != null) {
					var subtitle = markerJson["subtitle"] as String
					markerOptions.snippet(subtitle)
				}
				
				// The icon depends on the group's "type". A missing type keeps the default icon
				// and the id prefix 100, and an unknown type keeps the default icon but its own
				// number.
				var icn = "icon_xz.png"
				var mapType: Number = 100
				if (dataJson["type"] != null) {
					mapType = dataJson["type"] as Number
					if (numberEquals(mapType, 0)) {
						icn = "icon_etcwd.png"
					} else if(numberEquals(mapType, 1)){
						icn = "icon_tcc.png"
					} else if(numberEquals(mapType, 2)){
						icn = "icon_sfz.png"
					} else if(numberEquals(mapType, 3)){
						icn = "icon_fwq.png"
					} else if(numberEquals(mapType, 4)){
						icn = "icon_jtsg.png"
					} else if(numberEquals(mapType, 5)){
						icn = "icon_sgyh.png"
					}
				} 
                markerOptions.icon(BitmapDescriptorFactory.fromAsset(icn))
				
				// The id combines the group type with the point's index inside its group; for
				// example, type 2 and the third point give "2_2".
				var markerInfoObj = mapType.toString(10) + "_" + i.toString(10)
				var marker = el?.map?.addMarker(markerOptions)
				if (marker != null) {
					marker.`object` = markerInfoObj
				}
				if (marker != null) {
					mapMarkerArr.push(marker)
				}
				
				mapOptionsList.push(markerOptions)
			}
		}
		
		// Replaces this page's previous marker array, which is the only one removeAllMarkers can
		// reach.
		markerMap.set(currenPageId, mapMarkerArr)
		
		// Exactly one marker centers the camera on it. Several markers with zoomLevel 0 fit their
		// bounds with 50 px padding. Otherwise the camera zooms to zoomLevel and keeps its current
		// center.
		if (numberEquals(mapOptionsList.length, 1)) {
			
			var option = mapOptionsList[0] as MarkerOptions
			if (this.zoomLevel == 0f) {
				el?.map?.animateCamera(CameraUpdateFactory.newLatLngZoom(option.getPosition(), 13f))
			} else {
				el?.map?.animateCamera(CameraUpdateFactory.newLatLngZoom(option.getPosition(), zoomLevel))
			}

		} else if (this.zoomLevel == 0f){
			
			var bulider = LatLngBounds.builder()
			for (index in 0 until mapOptionsList.length.toInt()) {
				var option = mapOptionsList[index] as MarkerOptions
				bulider.include(option.getPosition())
			}
			var bounds = bulider.build()
			el?.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50))

		} else {
			el?.map?.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel))
		}
		
		// 监听标记点位单击事件
		el?.map?.setOnMarkerClickListener(WTOnMarkerClickListener(fun(markerInfo: String) {
                this@UtsGdMapComponent.selectAnnotation = markerInfo
                var obj = Map<String, Any?>()
				obj.set("selectPoint", markerInfo)
                this@UtsGdMapComponent.`$emit`("markerclick", obj)
		}));
		el?.map?.setOnInfoWindowClickListener(WTOnInfoWindowClickListener(fun(markerInfo: String) {
                this@UtsGdMapComponent.selectAnnotation = markerInfo
                var obj = Map<String, Any?>()
				obj.set("selectPoint", markerInfo)
                this@UtsGdMapComponent.`$emit`("markerclick", obj)
		}));
	

	}
	
	// 清楚所有标注点位和行政区域划分
	fun removeAllAnnotations() {
		var el = this.`$el`
		if (el == null) {
			return
		}
		// clear() removes every overlay on the map, including the region circle and any drawn
		// route, not only markers.
		el.map?.clear()

	}
	
	// 清楚标注柱体
	fun removeAllMarkers() {
		// Removes only the markers from this page's last addAnnotations call; the array stays in
		// markerMap.
		if (markerMap[currenPageId] != null) {
			var markerArr: UTSArray<com.amap.api.maps.model.Marker> = markerMap[currenPageId]!!
			for (index in 0 until markerArr.length.toInt()) {
				var marker = markerArr[index]
				marker.remove()
			}
		}
	}
	
	fun showRegionMap() {
		console.log("地区名称", showRegionName)
        if (showRegionName.length == 0){
            return
        }
        
		console.log("显示指定地区地图", showRegionName)
		// The first call for a region starts the async district search. Later calls redraw from
		// the holes and bounds already collected.
		if (hasSearch) {
			drawCity()
		} else {
			hasSearch = true
			this.searchDistrictResponse()
		}
	}
	
    // 中心点
	fun drawCity() {

		// The circle's huge radius covers the visible map with translucent white. Its holes leave
		// the chosen region uncovered, so the region stands out.
		var mMapLatLng = LatLng(29.927505, 107.784210)
		var mapCircleOption = CircleOptions()
		mapCircleOption.center(mMapLatLng)
			.radius(100000000.0)
			.fillColor(Color.argb(205, 255, 255, 255))
			.strokeWidth(5f)
			.strokeColor(Color.parseColor("#156FFF"))
			
		var mapCircle = this.`$el`?.map?.addCircle(mapCircleOption) as Circle;
		// Only the newest circle stays: an older one would cover the holes of a new region.
		regionCircle?.remove()
		regionCircle = mapCircle

		// With no holes collected, the circle covers everything and the camera is not moved.
		if (mOptionsList.length > 0) {
			mapCircle.setHoleOptions(mOptionsList)
			this.`$el`?.map?.moveCamera(CameraUpdateFactory.newLatLngBounds(mBulider.build(), 20))
		}
        
	}
	
	fun searchDistrictResponse() {

		try {
			
			var search = DistrictSearch(this.`$androidContext`!!)
			var query = DistrictSearchQuery()
			query.keywords = showRegionName
            query.setShowBoundary(true)
			search.query = query

            search.setOnDistrictSearchListener(WTOnDistrictSearchListener(fun(result: DistrictResult) {
					// Runs when the asynchronous search returns and hands the result to
					// handleDistrictResponse.
					handleDistrictResponse(result)
			}))
			search.searchDistrictAsyn();// 异步查询

		} catch (error: Throwable) {
            console.log(error)
            // Clears the flag so the next showRegionMap call tries the search again.
            hasSearch = false
		}
	}
	
	fun handleDistrictResponse(response: DistrictResult) {
		// Only a response whose exception carries code 1000 is drawn. Anything else is just
		// logged, and the next showRegionMap call searches again.
		hasSearch = false
		if (response.getAMapException() != null && response.getAMapException().getErrorCode() == 1000) {
			var districtItem = response.getDistrict().getOrNull(0)

			if (districtItem == null) {
				return
			}

			var boundariesString = districtItem.districtBoundary()
			var bulider = LatLngBounds.builder()
			for (latLngsString in boundariesString) {

				// Each boundary is read as "lng,lat" pairs separated by ";". With 65 points, only
				// the 30th and 60th are kept, and the closing point below makes three.
				var points: UTSArray<String> = latLngsString.split(";")
				var mapHoleOption = PolygonHoleOptions()
				var latLngs: UTSArray<LatLng> = UTSArray()
				var pointCount = 0
				for (point in points) {
					pointCount++
					// 每 30 个点抽取一个点
					if (pointCount % 30 == 0) {
						var lngLat = point.split(",")
						latLngs.push(LatLng(lngLat[1].toDouble(), lngLat[0].toDouble()))
						bulider.include(LatLng(lngLat[1].toDouble(), lngLat[0].toDouble()))

					}
                }
                
				if (latLngs.length > 1) { // 补上首个点使边界闭合
					latLngs.push(latLngs[0])
				}

				mapHoleOption.addAll(latLngs)
				mOptionsList.push(mapHoleOption)
			}

            // The flag stays set only when holes were built, so an empty result lets the next
            // showRegionMap call search again.
            hasSearch = mOptionsList.length > 0
			mBulider = bulider
			this.drawCity()

		} else {
			console.log(response.getAMapException())
		}
	}
    
	fun generateId(): String {
		// For example, "map_" + the current epoch milliseconds + "_" + a random fraction written
		// in base 36.
		return "map_" + Date.now().toString(10) + "_" + Math.random().toString(36)
	}
	
	// 监听到路由规划结果
	fun onListenerRoutePlan() {
		console.log("开始监听路线规划结果")
		// Stores the result for this page and copies the navi paths into a HashMap keyed by route
		// id, which showNaviRoutes reads back. It draws only when showPlanRoute is set, starting
		// from the first route.
		AndroidRoutePlanTool.instance().setMapPageRouteCallback(fun(result : AMapCalcRouteResult?) {
			console.log("监听到路线规划", result)
            // 设置当前地图可以显示的路线规划结果
			if (result != null) {
				routeListMap.set(currenPageId, result)
				
				var map = routePlanNavi?.getNaviPaths()
				var aMapDict = HashMap<Int, AMapNaviPath>()
				if (map != null) {
					map.forEach(fun(key: Int, value: AMapNaviPath) {
                        aMapDict.put(key, value)
					});
				}
				selectRouteMap.set(currenPageId, aMapDict)
				
				// 开始画线
				if (!showPlanRoute) {
					return
				}
				currentRouteIndex = 0
				showNaviRoutes()
			}
		})
		
	}
	
	fun showNaviRoutes() {
		if (routeListMap[currenPageId] == null) {
			return
		}
		var routeResults = routeListMap[currenPageId]!!
		var routeMapId = routeResults.getRouteid()
		
		// currentRouteIndex must lie within the route ids of the stored result; otherwise this
		// lookup fails.
		var selectRouteId = routeMapId[currentRouteIndex.toInt()]
		
		// Clears markers and the region overlay first, so that only the selected route is drawn.
		removeAllAnnotations()
        routePlanNavi?.selectRouteId(selectRouteId)
		
		var routeDict = selectRouteMap[currenPageId]
		var currentNavi : AMapNaviPath? = null
		if (routeDict != null){
			currentNavi = routeDict[selectRouteId]
		}
		// Throws when no path was stored for the selected route id.
		currentNavi as AMapNaviPath
		
		this.`$el`?.map?.moveCamera(CameraUpdateFactory.changeTilt(0f)) // 设置地图0在正方向
        // Fits the whole path in view with 300 px padding after resetting the tilt.
        this.`$el`?.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(currentNavi.getBoundsForPath(), 300))
		
        val routeOverLay =  RouteOverLay(this.`$el`?.map, currentNavi, this.`$androidContext`!!)
        routeOverLay.addToMap()
		

		
	}

	
    override fun `$init`() {
		/******* 组件监听属性值的改变 *******/
        
		// 监听属性markersjson的变化
		this.`$watch`("markersjson", fun (newVal: String, oldVal: String) {
            console.log("markers属性发生改变", newVal, oldVal, markersjson)
            // Equal values are skipped only after a first non-empty draw. Otherwise the old
            // markers are removed and the new JSON is drawn.
            if (newVal == oldVal && !isFirstMarker) {
                return
            }
            console.log("markers属性发生改变 重新绘制")
            removeAllMarkers()
            addAnnotations(newVal)
		})
		
		// 监听属性routeInfo的变化
		this.`$watch`("routeInfo", fun (newVal: String, oldVal: String) {
            console.log("routeInfo属性发生改变", newVal, oldVal)
            
            if (newVal.length == 0){
                console.log("routeInfo为空")
                return
            }
            var obj = JSON.parse(newVal) as UTSJSONObject
            // Only "routeIndex" is read; when it is absent or equal to currentRouteIndex, nothing
            // is redrawn.
            var routeIndex: Number? = obj["routeIndex"] as Number?
            if (routeIndex != null) {
                console.log("当前路线", routeIndex, currentRouteIndex)
                if (numberEquals(currentRouteIndex, routeIndex)) {
                    console.log("当前路线已选中")
                    return
                }
                // 显示指定的路线
                console.log("当前路线--画线")
                currentRouteIndex = routeIndex
                showNaviRoutes()
            }

		})
		
		this.`$watch`("showRegionName", fun(newVal: String, oldVal: String) {
			// 新地区：丢弃旧边界，重新查询
			hasSearch = false
			mOptionsList.clear()
			this.showRegionMap()
		})
		
		this.`$watch`("showPlanRoute", fun(newVal: Boolean, oldVal: Boolean) {
			// A false value does nothing, so a route already drawn stays on the map.
			if (newVal){
                // 如果显示规划路线 要：1.移除所有的标注 2.获取到路线规划结果进行画线
                this.removeAllAnnotations()
                this.currentRouteIndex = 0
                this.showNaviRoutes()
			}
		})
		
	}



    // 响应属性变化
    @WXComponentProp(name="markersjson")
    fun componentSetMarkersjson(markersjson: String) {
        // Each setter stores the new value before dispatching it, so the `$watch` handler and the
        // methods it calls read the updated field.
        this.markersjson = markersjson
        `$componentWatchDispatch`("markersjson", markersjson)
    }

    @WXComponentProp(name="showRegionName")
    fun componentSetShowRegionName(showRegionName: String) {
        this.showRegionName = showRegionName
        `$componentWatchDispatch`("showRegionName", showRegionName)
    }

    @WXComponentProp(name="zoomLevel")
    fun componentSetZoomLevel(zoomLevel: Float) {
        this.zoomLevel = zoomLevel
        `$componentWatchDispatch`("zoomLevel", zoomLevel)
    }

    @WXComponentProp(name="routeInfo")
    fun componentSetRouteInfo(routeInfo: String) {
        this.routeInfo = routeInfo
        `$componentWatchDispatch`("routeInfo", routeInfo)
    }
        
    @WXComponentProp(name="showPlanRoute")
    fun componentSetShowPlanRoute(showPlanRoute: Boolean) {
        this.showPlanRoute = showPlanRoute
        `$componentWatchDispatch`("showPlanRoute", showPlanRoute)
    }

    @JSMethod(uiThread = false)
    fun getAnnotationID(callback: (selectid: String) -> Unit) {
        // Passes back an empty string when no marker has been clicked yet.
        callback(this.selectAnnotation)
    }

}
