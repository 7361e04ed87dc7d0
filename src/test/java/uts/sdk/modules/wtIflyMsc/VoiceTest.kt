package uts.sdk.modules.wtIflyMsc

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
        assertEquals(listOf(true, "打开地图"), answer.next())
    }

    @Test
    fun refusedMicrophoneAnswersFalse() {
        hostActivity()
        val answer = Recorder()
        startVoiceRecognitionByJs(answer)
        assertEquals(listOf(false, ""), answer.next())
    }
}
