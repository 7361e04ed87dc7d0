/*
 * Checks that openCustomCameraByJs answers its JavaScript callback with a flag and the Base64 of
 * the file that EasyPhotos.lens names. It also checks that the cover it puts on the activity shows
 * views chosen by the type argument. EasyPhotos.lens is static, so tearDown clears it after each
 * test. cover reads the last child of the decor view, which is the overlay added most recently.
 * Before reading it, the tests either idle the main looper or wait in Recorder.next, which idles
 * it too.
 */
package uts.sdk.modules.wtCamera

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.huantansheng.easyphotos.EasyPhotos
import io.dcloud.uni_modules.wt_camera.R
import io.dcloud.uts.UTSAndroid
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    private fun visibility(id: Int) = cover().findViewById<View>(id).visibility

    @Test
    fun photoComesBackAsBase64WithTheCardOverlay() {
        val photo = File(activity.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }
        EasyPhotos.lens = photo.path
        val answer = Recorder()
        openCustomCameraByJs(0, answer)
        // For type 0 the answer pairs true with the file's five bytes encoded by Base64.DEFAULT,
        // trailing line break included.
        assertEquals(listOf(true, Base64.encodeToString(byteArrayOf(1, 2, 3, 4, 5), Base64.DEFAULT)), answer.next())
        // Type 0 shows the card_back drawable; type 1 shows card_front, which is checked at the
        // end of the next test.
        assertEquals(R.drawable.card_back, shadowOf(cover().findViewById<ImageView>(R.id.iv_bg).drawable).createdFromResId)
        assertEquals(View.VISIBLE, visibility(R.id.iv_bg))
        assertEquals(View.GONE, visibility(R.id.rl_bg))
    }

    @Test
    fun eachTypeShowsItsOverlay() {
        val ids = listOf(R.id.ll_1, R.id.iv_bg, R.id.view1, R.id.view2, R.id.ll_2, R.id.rl_bg)
        // mapOf keeps insertion order, so the types open in the order 1, 2, 3, 4, 7, and each pass
        // reads the newest cover.
        val shown = mapOf(
            1 to listOf(R.id.ll_1, R.id.iv_bg),
            2 to listOf(R.id.ll_1, R.id.view1, R.id.rl_bg),
            3 to listOf(R.id.ll_1, R.id.view2, R.id.rl_bg),
            4 to listOf(R.id.ll_2, R.id.rl_bg),
            7 to listOf(R.id.rl_bg)
        )
        for ((type, visible) in shown) {
            openCustomCameraByJs(type, Recorder())
            shadowOf(Looper.getMainLooper()).idle()
            // Each id is expected VISIBLE if it is listed for the type and GONE otherwise. For
            // example, type 4 shows only ll_2 and rl_bg, and type 7 only rl_bg.
            assertEquals("type $type", ids.map { if (it in visible) View.VISIBLE else View.GONE }, ids.map { visibility(it) })
        }
        openCustomCameraByJs(1, Recorder())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.drawable.card_front, shadowOf(cover().findViewById<ImageView>(R.id.iv_bg).drawable).createdFromResId)
    }

    @Test
    fun resultWithoutPathsOrWithAMissingFileAnswersFalse() {
        val earlier = Recorder()
        openCustomCameraByJs(2, earlier)
        val noPaths = Recorder()
        openCustomCameraByJs(2, noPaths)
        shadowOf(Looper.getMainLooper()).idle()
        // Request code 1 with RESULT_OK but an Intent holding no extras carries no paths, so the
        // answer is false with an empty string.
        UTSAndroid.dispatchActivityResult(1, Activity.RESULT_OK, Intent())
        assertEquals(listOf(false, ""), noPaths.next())
        assertTrue(earlier.isEmpty()) // only the latest call hears the result

        // A path whose file was never written gives the same false answer as a result with no
        // paths.
        EasyPhotos.lens = File(activity.cacheDir, "missing.jpg").path
        val missing = Recorder()
        openCustomCameraByJs(2, missing)
        assertEquals(listOf(false, ""), missing.next())
    }
}
