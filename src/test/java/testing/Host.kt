package testing

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapsInitializer
import com.amap.api.services.core.ServiceSettings
import androidx.fragment.app.FragmentActivity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A JavaScript callback as the host hands it in: records each call's arguments. */
class Recorder : UTSCallback() {
    private val calls = LinkedBlockingQueue<List<Any?>>()

    override fun invoke(vararg args: Any?): Any? {
        calls.add(args.toList())
        return null
    }

    /**
     * The next call. Meanwhile Robolectric's clock, which moves only when told, follows real time,
     * so that delayed messages on the main looper and on background threads fall due.
     */
    fun next(seconds: Long = 20): List<Any?> {
        val end = System.currentTimeMillis() + seconds * 1000
        var last = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            calls.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("no call within $seconds s")
    }

    fun isEmpty() = calls.isEmpty()
}

/** Plays the host: its activity, handed to the host stand-in, with the given permissions granted. */
fun hostActivity(vararg permissions: String): FragmentActivity {
    // a device has been up for a while; Robolectric's clock starts 100 ms after boot
    if (SystemClock.elapsedRealtime() < 60_000) ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    shadowOf(activity.applicationContext as Application).grantPermissions(*permissions)
    UTSAndroid.setUniActivity(activity)
    return activity
}

/** The host app's part before any AMap call: its privacy terms shown and agreed. */
fun agreeToAMapPrivacy(context: Context) {
    MapsInitializer.updatePrivacyShow(context, true, true)
    MapsInitializer.updatePrivacyAgree(context, true)
    ServiceSettings.updatePrivacyShow(context, true, true)
    ServiceSettings.updatePrivacyAgree(context, true)
    AMapLocationClient.updatePrivacyShow(context, true, true)
    AMapLocationClient.updatePrivacyAgree(context, true)
}

/** Lets bindService reach the real service the manifest declares, as Android does. */
fun <T : Service> connectService(service: Class<T>) {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(app, service)
    val binder = Robolectric.buildService(service, intent).create().get().onBind(intent)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, service), binder)
}
