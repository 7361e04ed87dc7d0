package uts.sdk.modules.wtCamera

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.huantansheng.easyphotos.EasyPhotos
import io.dcloud.uni_modules.wt_camera.R
import io.dcloud.uts.UTSAndroid
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Recorder
import testing.hostActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val activity = hostActivity()

    @After
    fun tearDown() {
        EasyPhotos.lens = null
    }

    /** The cover the camera showed last. */
    private fun cover(): View {
        val decor = activity.window.decorView as ViewGroup
        return decor.getChildAt(decor.childCount - 1)
    }

    @Test
    fun photoComesBackAsBase64WithTheCardOverlay() {
        val photo = File(activity.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }
        EasyPhotos.lens = photo.path
        val answer = Recorder()
        openCustomCameraByJs(0, answer)
        assertEquals(listOf(true, Base64.encodeToString(byteArrayOf(1, 2, 3, 4, 5), Base64.DEFAULT)), answer.next())
        val image = cover().findViewById<ImageView>(R.id.iv_bg)
        assertEquals(View.VISIBLE, image.visibility)
        assertEquals(R.drawable.card_back, shadowOf(image.drawable).createdFromResId)
        assertEquals(View.GONE, cover().findViewById<View>(R.id.rl_bg).visibility)
    }
}
