/*
 * Runs BleTransceiver commands through a connected WJBleAPI session with StandInObu, then checks
 * the ServiceCode each failure path yields and the exact bytes written to the GATT write
 * characteristic. setUp resets the SDK and turns the shadow Bluetooth adapter on. tearDown
 * disconnects and clears StandInObu.inRange, which is static state shared across tests. fakeLink
 * skips connectDevice by filling the BuleCommonConstants globals directly, and its write callback
 * can push one notification back through BleService.broadcastUpdate. Tests that expect no answer
 * lower BuleDoDataConstants.mTimeOut so the wait ends soon.
 */
package etc.ble.transport

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.aldaria.etcble.bean.CallBack
import com.aldaria.etcble.bean.ProtocolBean
import com.aldaria.etcble.bytes
import com.aldaria.etcble.constants.BuleCommonConstants
import com.aldaria.etcble.constants.BuleDoDataConstants
import com.aldaria.etcble.interfaces.BleService
import com.aldaria.etcble.obuPacket
import com.aldaria.etcble.resetSdk
import com.aldaria.etcble.service.WJBleAPI
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import stubs.obu.StandInObu
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BleTransceiverTest {
    /**
     * A getter, so each use asks Robolectric for the application of the running test rather than
     * keeping one from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetSdk()
        // Enabled explicitly so that connectDevice finds Bluetooth switched on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    @After
    fun tearDown() {
        WJBleAPI.getInstance(app).disconnectDevice()
        StandInObu.inRange = null
    }

    @Test
    fun commandsThroughTheStandInObu() {
        val obu = StandInObu().apply { putInRange() }
        val bean = ProtocolBean().apply { setBleLargePackDataLen(95); setIsTLV(0); setIsTPDU(0); setProtocolType(0) }
        assertEquals(0, WJBleAPI.getInstance(app, bean).connectDevice().ServiceCode)
        val ble = BleTransceiver.getInstance()

        assertEquals(0, ble.selectDir("3F00", "82", "A3").ServiceCode)
        // The select for directory 3F00 reaches StandInObu as one APDU, which the test reads back
        // from its apdus list.
        assertEquals("00A40000023F00", obu.apdus.last())

        val callBack = CallBack()
        val random = ble.getRandom(callBack, "82", "A3")
        assertEquals(0, random.ServiceCode)
        assertEquals("9000", callBack.code)
        // The random value must be exactly eight lowercase hex characters. The callback gets that
        // same string as its data, along with status 9000.
        assertTrue(random.ServiceInfo, random.ServiceInfo.matches(Regex("[0-9a-f]{8}")))
        assertEquals(random.ServiceInfo, callBack.data)

        // every answer in the list must end in 9000: the second instruction is refused with 6D00
        assertEquals(9905, ble.transCommand("01050084000004020500B000000A", "82", "A3").ServiceCode)
        // The last APDU the device saw is the second instruction of the list, so the call sent
        // both before the refusal ended it.
        assertEquals("00B000000A", obu.apdus.last())
    }

    /** A link to a device that answers each write with [answer] (nothing when null). */
    private fun fakeLink(answer: ByteArray?): BluetoothGatt {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice("C0:FF:EE:00:00:02")
        val write = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0)
        val notify = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        // Only the write characteristic is attached to a service; notify stays on its own and just
        // carries the answer bytes.
        BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(write)
        val gatt = ShadowBluetoothGatt.newInstance(device)
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            @Deprecated("the form the shadow calls")
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                // With no answer nothing is broadcast, so the caller waits out its timeout.
                // Otherwise the answer arrives as a notification on the read characteristic.
                if (answer == null) return
                notify.value = answer
                BleService.broadcastUpdate(null, notify)
            }
        })
        // Setting the connection globals by hand lets transCommand proceed as if connected. A
        // second fakeLink call overwrites all of them, and failureCodes relies on that at its last
        // step.
        BuleCommonConstants.mState = BuleCommonConstants.UART_PROFILE_CONNECTED
        BuleCommonConstants.mBleService = BleService()
        BuleCommonConstants.mDevice = device
        BuleCommonConstants.mBluetoothAdapter = adapter
        BuleCommonConstants.mBluetoothGatt = gatt
        BuleCommonConstants.mWriteCharacteristic = write
        BuleCommonConstants.mReadCharacteristic = notify
        BuleCommonConstants.mProtocolBean = ProtocolBean()
        return gatt
    }

    @Test
    fun failureCodes() {
        val ble = BleTransceiver.getInstance()
        val cmd = "01050084000004"
        assertEquals(9901, ble.transCommand(cmd, "82", "A3").ServiceCode) // no link

        val gatt = fakeLink(null)
        assertEquals(9902, ble.transCommand("0105008400000", "82", "A3").ServiceCode) // odd length
        assertEquals(9902, ble.transCommand(cmd, "99", "A3").ServiceCode) // unknown channel
        // The shadow reports failure for the following writes until the next step switches it back
        // to success.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE)
        assertEquals(9902, ble.transCommand(cmd, "82", "A3").ServiceCode) // write refused
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS)
        // Lowered so the unanswered command returns quickly; the value stays set for the rest of
        // the test.
        BuleDoDataConstants.mTimeOut = 200
        assertEquals(9903, ble.transCommand(cmd, "82", "A3").ServiceCode) // no answer

        // A second fakeLink replaces the first link, and this one answers every write with the
        // given packet.
        fakeLink(obuPacket(bytes(0x92, 0x01, 0xA3, 0, 0))) // an answer carrying error code 01
        assertEquals(9904, ble.transCommand(cmd, "82", "A3").ServiceCode)
    }

    @Test
    fun channelOnlyCommandIsTlvWrappedUnderTlv() {
        val gatt = fakeLink(null)
        BuleDoDataConstants.mTimeOut = 100
        // The return value is ignored and only the bytes sent are checked, so no answer and a
        // short timeout are enough.
        BleTransceiver.getInstance().transCommand("0084000004", "A6", "")
        // channel, length 7 (low byte first), then the TLV 81 05 and the command
        assertArrayEquals(obuPacket(bytes(0xA6, 7, 0, 0x81, 5, 0, 0x84, 0, 0, 4)), shadowOf(gatt).latestWrittenBytes)
    }

    @Test
    fun protocol1PacketsCarryTheirOwnCheckByte() {
        val gatt = fakeLink(null)
        // Protocol type 1 with a large-pack length of 8 splits the 16-byte command into two
        // packets of eight data bytes each.
        BuleCommonConstants.mProtocolBean = ProtocolBean().apply { protocolType = 1; BleLargePackDataLen = 8 }
        BuleDoDataConstants.mTimeOut = 100
        BleTransceiver.getInstance().transCommand("0102030405060708090A0B0C0D0E0F10", "", "")
        // the last piece ends the second packet (33 01 00 08, data 09..10): its check byte, then 18 00
        assertArrayEquals(bytes(0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x18, 0), shadowOf(gatt).latestWrittenBytes)
    }
}
