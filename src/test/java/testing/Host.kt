package testing

import android.app.Application
import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapsInitializer
import com.amap.api.services.core.ServiceSettings
import androidx.fragment.app.FragmentActivity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A JavaScript callback as the host hands it in: records each call's arguments. */
class Recorder : UTSCallback() {
    private val calls = LinkedBlockingQueue<List<Any?>>()

    override fun invoke(vararg args: Any?): Any? {
        calls.add(args.toList())
        return null
    }

    /** The next call, idling the main looper while it is awaited. */
    fun next(seconds: Long = 20): List<Any?> {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            calls.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
        }
        throw AssertionError("no call within $seconds s")
    }

    fun isEmpty() = calls.isEmpty()
}

/** Plays the host: its activity, handed to the host stand-in, with the given permissions granted. */
fun hostActivity(vararg permissions: String): FragmentActivity {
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
