/*
 * Robolectric tests for the wtNativeTool functions, each run against the activity from
 * hostActivity(). The file-saving tests call saveFileWithArrayBufferByJs with a file name and a
 * Base64 payload. They read the function's answer from a Recorder, where next() gives the list of
 * arguments it answered with, and then check the public Downloads folder. The view tests attach
 * the tool's click and touch listeners to a plain View and feed it a click or hand-built
 * MotionEvents.
 */
package uts.sdk.modules.wtNativeTool

import android.os.Environment
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Recorder
import testing.hostActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ToolTest {
    private val activity = hostActivity()
    /**
     * The folder each saved name must resolve into; the refusal test also checks its parent so
     * that nothing lands outside it.
     */
    private val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    @Test
    fun savesTheDecodedFileIntoDownloads() {
        val answer = Recorder()
        saveFileWithArrayBufferByJs("bill.pdf", Any(), Base64.encodeToString("%PDF-1.4".toByteArray(), Base64.DEFAULT), answer)
        assertEquals(listOf(true), answer.next())
        assertEquals("%PDF-1.4", File(downloads, "bill.pdf").readText())
        setScreenStateByJs(true)
    }

    @Test
    fun refusesAnEmptyPayloadAndANameThatLeavesDownloads() {
        val empty = Recorder()
        saveFileWithArrayBufferByJs("empty.pdf", Any(), "", empty)
        assertEquals(listOf(false), empty.next())
        assertFalse(File(downloads, "empty.pdf").exists())

        // The three names are one that climbs out with "..", an absolute path into the parent of
        // Downloads, and an empty name. The payload is non-empty, so the name alone has to cause
        // the false answer.
        for (name in listOf("../escape.pdf", File(downloads.parentFile, "abs.pdf").path, "")) {
            val answer = Recorder()
            saveFileWithArrayBufferByJs(name, Any(), "AAAA", answer)
            // The name is the assertion message, which shows which of the three was accepted.
            assertEquals(name, listOf(false), answer.next())
        }
        assertFalse(File(downloads.parentFile, "escape.pdf").exists())
    }

    @Test
    fun clickRunsItsCallback() {
        var clicks = 0
        val view = View(activity)
        view.setOnClickListener(WTClickListener { clicks++ })
        view.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun dragReportsOffsetsFromTheDownPointAndTapsUnder3PixelsAreNotDrags() {
        val moves = mutableListOf<Pair<Double, Double>>()
        val ups = mutableListOf<Pair<Double, Double>>()
        // The first lambda receives move offsets from the down point and the second receives the
        // position of the up.
        val listener = WTOnTouchListener({ dx, dy -> moves.add(dx.toDouble() to dy.toDouble()) }, { x, y -> ups.add(x.toDouble() to y.toDouble()) })
        val view = View(activity)
        // MotionEvent.obtain takes downTime 0, eventTime 0, the action, x, y and metaState 0, so
        // only the action and coordinates vary.
        fun touch(action: Int, x: Float, y: Float) = listener.onTouch(view, MotionEvent.obtain(0, 0, action, x, y, 0))

        assertFalse(touch(MotionEvent.ACTION_DOWN, 10f, 10f))
        // (12,12) is 2 px off the down point on each axis, under the 3 px threshold, so onTouch
        // does not claim the event.
        assertFalse(touch(MotionEvent.ACTION_MOVE, 12f, 12f))
        // (13,14) is 3 and 4 px off, so this is a drag; the offset (13−10, 14−10) = (3,4) is the
        // second entry expected in moves.
        assertTrue(touch(MotionEvent.ACTION_MOVE, 13f, 14f))
        assertTrue(touch(MotionEvent.ACTION_UP, 13f, 14f))
        assertEquals(listOf(0.0 to 0.0, 3.0 to 4.0), moves)
        assertEquals(listOf(13.0 to 14.0), ups)

        // A fresh down and up at the same point never moves, so the up returns false as a plain
        // tap.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 5f, 5f))
        assertFalse(touch(MotionEvent.ACTION_UP, 5f, 5f))
    }
}
