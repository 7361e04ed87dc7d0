package uts.sdk.modules.wtObu

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.obu.StandInObu
import testing.Recorder
import testing.hostActivity

@RunWith(RobolectricTestRunner::class)
class ObuTest {

    @Before
    fun setUp() {
        hostActivity()
        StandInObu().putInRange()
    }

    @After
    fun tearDown() {
        disconnectObuDeviceByJs()
        StandInObu.inRange = null
    }

    @Test
    fun connectTransferAndDisconnect() {
        val connected = Recorder()
        connectObuDeviceByJs("WJ-OBU-0001", "", connected)
        assertEquals(listOf(true), connected.next())

        val answer = Recorder()
        cmdTransferByJs("A3", "01050084000004020700A40000023F00", answer)
        val result = answer.next()[0] as CmdTransferResult
        assertEquals(0, result.ServiceCode)
        assert(result.ServiceInfo.matches(Regex("0106[0-9a-f]{8}900002029000"))) { result.ServiceInfo }
    }
}
