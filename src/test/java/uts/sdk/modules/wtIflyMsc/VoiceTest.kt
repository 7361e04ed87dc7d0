/*
 * Checks startVoiceRecognitionByJs against RecognizerDialog.utterance and the RECORD_AUDIO grant,
 * and also tests WTRecognizerDialogListener on its own. The listener gathers result chunks and
 * calls back once, on the chunk flagged as last, with every full stop removed. An error makes it
 * call back with an empty string.
 */
package uts.sdk.modules.wtIflyMsc

import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.ui.RecognizerDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Recorder
import testing.hostActivity

@RunWith(RobolectricTestRunner::class)
class VoiceTest {

    @Test
    fun grantedMicrophoneAnswersTheTextWithoutFullStops() {
        hostActivity("android.permission.RECORD_AUDIO")
        RecognizerDialog.utterance = "打开地图。"
        val answer = Recorder()
        startVoiceRecognitionByJs(answer)
        // The trailing 。 of the utterance is gone from the answer.
        assertEquals(listOf(true, "打开地图"), answer.next())
    }

    @Test
    fun refusedMicrophoneOrNoSpeechAnswersFalse() {
        hostActivity()
        val answer = Recorder()
        startVoiceRecognitionByJs(answer)
        assertEquals(listOf(false, ""), answer.next())

        hostActivity("android.permission.RECORD_AUDIO")
        RecognizerDialog.utterance = null
        val silence = Recorder()
        startVoiceRecognitionByJs(silence)
        assertEquals(listOf(false, ""), silence.next())
    }

    @Test
    fun listenerJoinsTheChunksDropsEveryFullStopAndAnswersAnErrorEmpty() {
        val texts = mutableListOf<String>()
        val listener = WTRecognizerDialogListener { texts.add(it) }
        listener.onResult(RecognizerResult("""{"ws":[{"bg":0,"cw":[{"w":"1.5"}]}]}"""), false)
        listener.onResult(RecognizerResult("""{"ws":[{"bg":1,"cw":[{"w":"公里"}]}]}"""), false)
        listener.onResult(RecognizerResult("""{"ws":[{"bg":2,"cw":[{"w":"。"}]},{"bg":3}]}"""), true) // the last chunk
        // "1.5", "公里" and "。" join to "1.5公里。". Removing both the ASCII and the ideographic full
        // stop leaves "15公里".
        assertEquals(listOf("15公里"), texts)
        WTRecognizerDialogListener { texts.add(it) }.onError(SpeechError(10118, "no speech"))
        assertEquals(listOf("15公里", ""), texts)
    }
}
