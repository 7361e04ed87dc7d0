/*
 * The start: plays the uni-app host under Robolectric (the Android host) and calls each plug-in
 * as the host's JavaScript would, printing what every callback and event brings back.
 * Run: mvn -q test -Pexample
 */
package example

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.APSService
import com.amap.api.maps.MapsInitializer
import com.amap.api.services.core.ServiceSettings
import com.huantansheng.easyphotos.EasyPhotos
import com.iflytek.cloud.ui.RecognizerDialog
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import stubs.obu.StandInObu
import uts.sdk.modules.wtCamera.openCustomCameraByJs
import uts.sdk.modules.wtIflyMsc.startVoiceRecognitionByJs
import uts.sdk.modules.wtNativeMap.LocationToolByJs
import uts.sdk.modules.wtNativeMap.UtsGdMapComponent
import uts.sdk.modules.wtNativeMap.UtsGdNaviComponent
import uts.sdk.modules.wtNativeMap.WTOnMarkerClickListener
import uts.sdk.modules.wtNativeMap.markerMap
import uts.sdk.modules.wtNativeTool.saveFileWithArrayBufferByJs
import uts.sdk.modules.wtNativeTool.setScreenStateByJs
import uts.sdk.modules.wtObu.cmdTransferByJs
import uts.sdk.modules.wtObu.connectObuDeviceByJs
import uts.sdk.modules.wtObu.disconnectObuDeviceByJs
import uts.sdk.modules.wtObu.initObuSdkByJs
import uts.sdk.modules.wtObu.scanObuDeviceByJs
import uts.sdk.modules.wtObu.stopScanObuDeviceByJs
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /**
     * Each JavaScript callback adds its own name here when it fires; call polls this queue to
     * learn that the callback it waits for has answered.
     */
    private val answered = LinkedBlockingQueue<String>()

    /**
     * Null, strings and booleans are printed as they are, so a string shows without JSON quotes;
     * anything else goes through the uni-app JSON.stringify.
     */
    private fun show(value: Any?): String = if (value == null || value is String || value is Boolean) "$value" else JSON.stringify(value)

    /** A JavaScript callback: prints what it is called with. */
    private fun js(name: String) = object : UTSCallback() {
        // Takes any number of arguments, prints them under the callback's name and returns null,
        // so the plug-in gets no value back.
        override fun invoke(vararg args: Any?): Any? {
            println("<- $name(${args.joinToString(", ") { show(it) }})")
            answered.add(name)
            return null
        }
    }

    /**
     * Calls a plug-in function and waits for its callback, running the main looper meanwhile with
     * Robolectric's clock following real time.
     */
    private fun call(name: String, seconds: Int = 30, block: (UTSCallback) -> Unit) {
        println("-> $name")
        // The block runs before the wait loop, so a callback fired synchronously inside it is
        // already queued when polling starts.
        block(js(name))
        // The deadline is in wall-clock time: the default of 30 seconds gives 30000 ms.
        val end = System.currentTimeMillis() + seconds * 1000L
        var last = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            val now = System.currentTimeMillis()
            // Advancing the main looper by the real time since the last pass lets delayed tasks
            // posted by the plug-ins fire about when they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            // Each poll waits at most 20 ms. A name that arrives for another callback is taken off
            // the queue and dropped.
            if (answered.poll(20, TimeUnit.MILLISECONDS) == name) return
        }
        // A missing answer is only printed, and the run goes on to the next call.
        println("<- $name: no answer within $seconds s")
    }

    /** The phone's GPS gets a fix once AMap has asked it for one. */
    private fun gpsFix(locationManager: LocationManager, latitude: Double, longitude: Double) {
        // Waits up to 5 seconds for AMap to register a GPS request, then simulates the fix either
        // way, with 5 m accuracy and the current time.
        val end = System.currentTimeMillis() + 5000
        while (shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() &&
            System.currentTimeMillis() < end) Thread.sleep(20)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
            it.accuracy = 5f
            it.time = System.currentTimeMillis()
        })
    }

    @Test
    fun run() {
        // the phone has been up for a while (Robolectric's clock starts 100 ms after boot)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        // setup() takes the activity through create, start and resume before it is registered with
        // UTSAndroid as the uni activity.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        // Granting these up front lets runtime permission checks for recording, camera, location
        // and Bluetooth pass without dialogs.
        shadowOf(activity.application as Application).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        // AMap's map, search and location parts each need the privacy notice shown and agreed
        // before they are used.
        MapsInitializer.updatePrivacyShow(activity, true, true)
        MapsInitializer.updatePrivacyAgree(activity, true)
        ServiceSettings.updatePrivacyShow(activity, true, true)
        ServiceSettings.updatePrivacyAgree(activity, true)
        AMapLocationClient.updatePrivacyShow(activity, true, true)
        AMapLocationClient.updatePrivacyAgree(activity, true)
        // AMap's location service runs in this process, as Android binds it
        val aps = Intent(activity, APSService::class.java)
        // The service is created in this process and its binder registered, so a bindService call
        // with the same intent connects to it.
        val binder = Robolectric.buildService(APSService::class.java, aps).create().get().onBind(aps)
        shadowOf(activity.application).setComponentNameAndServiceForBindServiceForIntent(aps, ComponentName(activity, APSService::class.java), binder)
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The OBU is put in range before any OBU call, and run clears StandInObu.inRange again at
        // its end.
        StandInObu().putInRange()

        // The OBU calls follow the order a page would use: init, a scan with 3000, stop, connect,
        // one command, then disconnect. Stop and disconnect take no callback, so they are only
        // announced.
        call("initObuSdkByJs") { initObuSdkByJs(it) }
        call("scanObuDeviceByJs") { scanObuDeviceByJs(3000, it) }
        println("-> stopScanObuDeviceByJs")
        stopScanObuDeviceByJs()
        call("connectObuDeviceByJs") { connectObuDeviceByJs("WJ-OBU-0001", "0001", it) }
        call("cmdTransferByJs") { cmdTransferByJs("A3", "01050084000004020700A40000023F00", it) }
        println("-> disconnectObuDeviceByJs")
        disconnectObuDeviceByJs()

        // The photo file exists and its path is set in EasyPhotos.lens before the camera plug-in
        // is called.
        val photo = File(activity.cacheDir, "photo.jpg").apply { writeBytes("a photo of an ID card".toByteArray()) }
        EasyPhotos.lens = photo.path
        call("openCustomCameraByJs") { openCustomCameraByJs(0, it) }

        RecognizerDialog.utterance = "打开地图。"
        call("startVoiceRecognitionByJs") { startVoiceRecognitionByJs(it) }

        // The file content goes over as Base64 text of the string's UTF-8 bytes.
        val text = Base64.encodeToString("saved by the example".toByteArray(), Base64.DEFAULT)
        call("saveFileWithArrayBufferByJs") { saveFileWithArrayBufferByJs("example.txt", Any(), text, it) }
        println("-> setScreenStateByJs")
        setScreenStateByJs(true)

        // The GPS fix is fed inside the block, after the location request starts and before call
        // begins idling the main looper. Its coordinates match the map centre set later.
        call("singleAndroidLocationByJs") {
            LocationToolByJs.singleAndroidLocationByJs(it)
            gpsFix(locationManager, 29.56, 106.55)
        }

        val page = UniSDKInstance(activity)
        // Every event the components raise is printed together with its detail.
        page.eventHandler = { event, detail -> println("<- event $event ${show(detail)}") }
        val map = UtsGdMapComponent(page, null, null)
        // Two marker groups: type 0 with two points, and type 2 with one.
        map.componentSetMarkersjson("""[{"type":0,"latLngList":[{"latitude":29.56,"longitude":106.55},{"latitude":29.6,"longitude":106.5}]},{"type":2,"latLngList":[{"latitude":29.7,"longitude":106.6}]}]""")
        println("-> mount UtsGdMapComponent")
        map.mount()
        // Takes the second marker of the last page entry in markerMap, so mounting must have put
        // at least two markers there.
        val marker = markerMap.values.last()[1]
        // the tap itself comes from AMap's map engine: here the host hands the marker to the listener
        WTOnMarkerClickListener { println("<- marker click ${it}") }.onMarkerClick(marker)
        println("-> setMapCenter")
        // Centres the map on the first marker's coordinates.
        map.setMapCenter(29.56, 106.55, 12)
        map.getAnnotationID { println("<- getAnnotationID($it)") }

        val navi = UtsGdNaviComponent(page, AbsVContainer<Any>(), AbsComponentData<Any>())
        println("-> mount UtsGdNaviComponent")
        navi.mount()
        println("-> unmount both")
        navi.unmount()
        map.unmount()
        // Clearing inRange keeps the OBU from staying in range for later code in the same process.
        StandInObu.inRange = null
    }
}
