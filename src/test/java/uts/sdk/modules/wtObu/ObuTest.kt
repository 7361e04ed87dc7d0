package uts.sdk.modules.wtObu

import android.bluetooth.BluetoothAdapter
import io.dcloud.uts.UTSAndroid
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.obu.StandInObu
import testing.Recorder
import testing.hostActivity

@RunWith(RobolectricTestRunner::class)
class ObuTest {

    @Before
    fun setUp() {
        hostActivity()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        StandInObu().putInRange()
    }

    @After
    fun tearDown() {
        disconnectObuDeviceByJs()
        StandInObu.inRange = null
    }

    /**
     * Sends a hex command list and returns the first answered argument, which is the
     * CmdTransferResult.
     */
    private fun transfer(cmd: String): CmdTransferResult {
        val answer = Recorder()
        cmdTransferByJs("A3", cmd, answer)
        return answer.next()[0] as CmdTransferResult
    }

    @Test
    fun initScanConnectTransferAndDisconnect() {
        val init = Recorder()
        initObuSdkByJs(init)
        assertEquals(listOf(true), init.next())
        val scan = Recorder()
        scanObuDeviceByJs(3000, scan)
        // A successful scan answers true together with an empty string.
        assertEquals(listOf(true, ""), scan.next())
        stopScanObuDeviceByJs()

        val connected = Recorder()
        connectObuDeviceByJs("WJ-OBU-0001", "0001", connected)
        assertEquals(listOf(true), connected.next())

        val result = transfer("01050084000004020700A40000023F00")
        assertEquals(0, result.ServiceCode)
        assertTrue(result.ServiceInfo, result.ServiceInfo.matches(Regex("0106[0-9a-f]{8}900002029000")))

        disconnectObuDeviceByJs()
        // Once disconnected, a transfer answers with service code 9901 instead of 0.
        assertEquals(9901, transfer("020700A40000023F00").ServiceCode)
    }

    @Test
    fun withoutAnActivityConnectAndTransferAnswerFailure() {
        // With no activity set, connect answers false and a transfer answers with service code -1.
        UTSAndroid.setUniActivity(null)
        val connected = Recorder()
        connectObuDeviceByJs("WJ-OBU-0001", "0001", connected)
        assertEquals(listOf(false), connected.next())
        assertEquals(-1, transfer("020700A40000023F00").ServiceCode)
        hostActivity() // back for tearDown's disconnect
    }
}
