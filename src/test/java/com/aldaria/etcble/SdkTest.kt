/*
 * Unit tests for the BLE SDK under Robolectric. They cover hex and TPDU conversion, protocol
 * settings, byte and time decoders, OBU code tables, TLV framing, the rebuilding of notified
 * packets for protocol types 0, 1 and 3, scan cleanup and notification setup. The SDK keeps its
 * state in static fields of BuleCommonConstants and BuleDoDataConstants, so each test starts from
 * resetSdk with the notify characteristic set as the read characteristic. Data comes in through
 * receive, as GATT notifications would bring it, and the tests then read gBleRecFlag, RxBuffer and
 * RxLen.
 */
package com.aldaria.etcble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import com.aldaria.etcble.bean.ProtocolBean
import com.aldaria.etcble.constants.BuleCommonConstants
import com.aldaria.etcble.constants.BuleDoDataConstants
import com.aldaria.etcble.interfaces.BleService
import com.aldaria.etcble.utils.ActionUtil
import com.aldaria.etcble.utils.CommonFunct
import com.aldaria.etcble.utils.MyParse
import com.aldaria.etcble.utils.ProtocolUtils
import etc.ble.protocol.ProtocolFrameCodec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import java.util.TimeZone
import java.util.UUID

/** The SDK's static state as a fresh process has it (it outlives tests in one Robolectric sandbox). */
fun resetSdk() {
    BuleCommonConstants.mState = BuleCommonConstants.UART_PROFILE_DISCONNECTED
    BuleCommonConstants.mBluetoothGatt = null
    BuleCommonConstants.mBluetoothAdapter = null
    BuleCommonConstants.mDevice = null
    BuleCommonConstants.mBleService = null
    BuleCommonConstants.mBluetoothGattService = null
    BuleCommonConstants.mWriteCharacteristic = null
    BuleCommonConstants.mReadCharacteristic = null
    BuleCommonConstants.mProtocolBean = null
    // The context is the test application, so broadcasts sent by the SDK carry its package name,
    // as the protocol 3 test checks.
    BuleCommonConstants.mContext = RuntimeEnvironment.getApplication()
    BuleDoDataConstants.gBleRecFlag = false
    BuleDoDataConstants.isFirstPake = true
    BuleDoDataConstants.BleCurrentRevLargeindex = 0
    BuleDoDataConstants.BleCurrentRevLargeLen = 0
    BuleDoDataConstants.BleCurrentRevLargeNum = 0
    BuleDoDataConstants.BleCount = 0
    BuleDoDataConstants.RxCount = 0
    BuleDoDataConstants.RxLen = 0
    BuleDoDataConstants.mTimeOut = 3000
}

/**
 * Each Int keeps only its low 8 bits, so 0xFF becomes the byte -1.
 */
fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

/**
 * XOR over b[from] up to, but not including, b[to]; for example, bytes 1, 2 and 3 give 0.
 */
fun xor(b: ByteArray, from: Int, to: Int) = (from until to).fold(0) { x, k -> x xor b[k].toInt() }.toByte()

/**
 * A protocol-0 packet from the OBU: 50, 80 and the packet count (or 00 and the packet's number),
 * length (2), data, check byte over all bytes before it.
 */
fun obuPacket(data: ByteArray, b1: Int = 0x80, b2: Int = 1): ByteArray {
    // For 20 data bytes the packet is 50 80 01 00 14, then the data, then the check byte: 26 bytes
    // in all. The length is written high byte first.
    val p = bytes(0x50, b1, b2, data.size shr 8, data.size) + data + 0
    // The check byte covers every byte before it, including the leading 50.
    p[p.size - 1] = xor(p, 0, p.size - 1)
    return p
}

@RunWith(RobolectricTestRunner::class)
class SdkTest {
    /**
     * A notify-only characteristic with no permissions; each test registers it as the read
     * characteristic, and receive sets its value.
     */
    private val notify = BluetoothGattCharacteristic(UUID.randomUUID(), PROPERTY_NOTIFY, 0)

    @Before
    fun setUp() {
        resetSdk()
        BuleCommonConstants.mReadCharacteristic = notify
    }

    private fun protocol(type: Int) {
        // Only protocolType is set, so the other settings keep the ProtocolBean defaults.
        BuleCommonConstants.mProtocolBean = ProtocolBean().apply { protocolType = type }
    }

    /**
     * Each piece is handed over on its own, in order, as a separate notification would be.
     */
    private fun receive(vararg pieces: ByteArray) = pieces.forEach {
        notify.value = it
        BleService.broadcastUpdate(null, notify)
    }

    @Test
    fun apduAndTpduConversion() {
        // The APDU is a count followed by length-prefixed items; the TPDU numbers each item from
        // 1. Here 02 | 02 AA BB | 01 CC becomes 01 02 AA BB and 02 01 CC.
        assertEquals("0102AABB0201CC", MyParse.Frame2String(ActionUtil.apdu2tpdu(bytes(2, 2, 0xAA, 0xBB, 1, 0xCC), 6)))
        // The reverse direction: two indexed items become the count 02 followed by 01 AA and 01
        // BB.
        assertEquals("0201AA01BB", ActionUtil.tpdu2apdu("0101AA0201BB"))
        // A jump from index 1 to index 3 raises the count to 03 and puts an empty item, 00, in
        // place of index 2.
        assertEquals("0301AA0001BB", ActionUtil.tpdu2apdu("0101AA0301BB")) // skipped index 2: empty block
        // A length of 0x14, which is 20 bytes, is still accepted.
        assertEquals("0114" + "11".repeat(20), ActionUtil.tpdu2apdu("0114" + "11".repeat(20)))
        // parsing stops at an index outside 1..10, a length over 20, or data past the input
        assertEquals("0101AA", ActionUtil.tpdu2apdu("0101AA0B01BB"))
        // An index of 00 at the start stops parsing at once, so the count is 00.
        assertEquals("00", ActionUtil.tpdu2apdu("0001AA"))
        assertEquals("00", ActionUtil.tpdu2apdu("0115" + "11".repeat(21)))
        // A length of 0x81 is over 20, so nothing is taken.
        assertEquals("00", ActionUtil.tpdu2apdu("0181AA"))
        // Item 02 claims 3 bytes but only 2 remain, so only the first item is kept.
        assertEquals("0101AA", ActionUtil.tpdu2apdu("0101AA0203BBCC"))
    }

    @Test
    fun protocolSettingsAndTheirDefaults() {
        fun settings() = listOf(ProtocolUtils.isTPDU(), ProtocolUtils.isTLV(), ProtocolUtils.getProtocolType(),
            ProtocolUtils.getBleLargePackDataLen())
        // With no ProtocolBean the fallbacks are TPDU on, TLV on, type 1 and 95.
        assertEquals(listOf(true, true, 1, 95), settings())
        BuleCommonConstants.mProtocolBean = ProtocolBean()
        // A default-constructed ProtocolBean gives type 0 and 255, which differs from the no-bean
        // fallback.
        assertEquals(listOf(true, true, 0, 255), settings())
        BuleCommonConstants.mProtocolBean = ProtocolBean().apply { isTPDU = 1; isTLV = 1; protocolType = 2; BleLargePackDataLen = 60 }
        // A value of 1 in isTPDU and isTLV turns that setting off.
        assertEquals(listOf(false, false, 2, 60), settings())
    }

    @Test
    fun byteAndTimeDecoders() {
        // One byte gives two lowercase hex digits, and a negative byte shows as its unsigned
        // value, -1 as ff.
        assertEquals(listOf("0a", "7f", "ff"), listOf(10, 0x7F, -1).map { CommonFunct.byte_to_hexstring(it.toByte()) })
        // Only the first 2 bytes are converted, as the length argument asks.
        assertEquals("0aff", CommonFunct.byte_to_hexstring(bytes(0x0A, 0xFF, 0x01), 2))
        // Exactly four bytes are read high byte first; 80 00 00 01 overflows into a negative Int,
        // and three bytes or null give -1.
        assertEquals(0x01020304, CommonFunct.hexByte2Int(bytes(1, 2, 3, 4)))
        assertEquals(0x80000001.toInt(), CommonFunct.hexByte2Int(bytes(0x80, 0, 0, 1)))
        assertEquals(-1, CommonFunct.hexByte2Int(bytes(1, 2, 3)))
        assertEquals(-1, CommonFunct.hexByte2Int(null))
        // Bytes before the first 00 or FF are kept. A terminator at the start, or none at all,
        // gives null.
        assertArrayEquals(bytes(0x31, 0x32), CommonFunct.remove_zero_bytes(bytes(0x31, 0x32, 0, 0x33)))
        assertArrayEquals(bytes(0x31), CommonFunct.remove_zero_bytes(bytes(0x31, 0xFF)))
        assertNull(CommonFunct.remove_zero_bytes(bytes(0, 0x31)))
        assertNull(CommonFunct.remove_zero_bytes(bytes(0x31, 0x32)))
        // Bytes are read high byte first and unsigned: 01 02 gives 258, and four FF bytes give
        // 4294967295.
        assertEquals(258L, CommonFunct.bytesToLong(bytes(1, 2), 2))
        assertEquals(0xFFFFFFFFL, CommonFunct.bytesToLong(bytes(0xFF, 0xFF, 0xFF, 0xFF), 4))
        // The default time zone is restored afterwards so other tests in the sandbox are not
        // shifted. 1700000000 seconds is 2023-11-14 22:13:20 UTC, and an empty pattern gives the
        // compact yyyyMMddHHmmss form.
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            assertEquals("20231114221320", CommonFunct.TimeStamp2Date("1700000000", ""))
            assertEquals("2023-11-14", CommonFunct.TimeStamp2Date("1700000000", "yyyy-MM-dd"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun obuCodeTables() {
        // Only 00 followed by 00 to 04 has its own name; 00 05, a non-zero first byte and 00 FF
        // all get the same fallback text.
        val colours = mapOf(bytes(0, 0) to "蓝色", bytes(0, 1) to "黄色", bytes(0, 2) to "黑色", bytes(0, 3) to "白色",
            bytes(0, 4) to "出厂默认", bytes(0, 5) to "非法", bytes(1, 0) to "非法", bytes(0, 0xFF) to "非法")
        colours.forEach { (b, name) -> assertEquals(name, CommonFunct.GetObuVehInfo_VehPlateColor(b, 0)) }
        // Codes outside the table, such as 06 and 38, share one text.
        mapOf(0x00 to "正常通行卡", 0x05 to "ETC电子标签", 0x06 to "其它类型", 0x15 to "年／月票卡", 0x1A to "ETC公务卡",
            0x33 to "收费员工作卡", 0x37 to "高级维护员卡", 0x38 to "其它类型")
            .forEach { (b, name) -> assertEquals(name, CommonFunct.GetObuSysInfo_CardType(b.toByte())) }
        // 01 to 0D are numbered classes and FF is the factory default; 00 and 0E fall back.
        mapOf(0x01 to "一类车", 0x0A to "十类车", 0x0D to "十三类车", 0xFF to "出厂默认", 0x00 to "非法", 0x0E to "非法")
            .forEach { (b, name) -> assertEquals(name, CommonFunct.GetObuVehInfo_VehClass(b.toByte())) }
        mapOf(0x00 to "公务车车卡绑定用户", 0x01 to "商业运营车辆车卡绑定用户", 0xFF to "出厂默认", 0x02 to "非法")
            .forEach { (b, name) -> assertEquals(name, CommonFunct.GetObuVehInfo_VehUserType(b.toByte())) }
    }

    @Test
    fun hexTextAndCommandFraming() {
        // Hex digits are read in either case, and Frame2String writes them back in uppercase.
        assertArrayEquals(bytes(0, 0xA4, 0xFF, 0x7F), MyParse.str2bytes("00a4FF7f"))
        assertEquals("00A4FF7F", MyParse.Frame2String(MyParse.str2bytes("00a4FF7f")))
        // TLV length: one byte below 0x80, 81 nn up to 0xFF, 82 hh ll above
        for ((n, head) in listOf(127 to bytes(0x81, 0x7F), 128 to bytes(0x81, 0x81, 0x80),
                255 to bytes(0x81, 0x81, 0xFF), 256 to bytes(0x81, 0x82, 1, 0))) {
            // n repetitions of AB give n data bytes of 0xAB after the header, so the length
            // boundaries 127, 128, 255 and 256 can each be checked.
            val tlv = ProtocolFrameCodec.encodeCommand("AB".repeat(n))
            assertArrayEquals(head, tlv.copyOf(head.size))
            assertArrayEquals(ByteArray(n) { 0xAB.toByte() }, tlv.copyOfRange(head.size, tlv.size))
        }
        assertEquals(-1, ProtocolFrameCodec.sendFrame(bytes(1, 2, 3), 3)) // no link
    }

    @Test
    fun protocol0HeadAndContinuationMakeOneMessage() {
        protocol(0)
        val data = ByteArray(20) { (it + 1).toByte() }.also { it[19] = 0 }
        // The split at 20 bytes matches what one notification carries in these tests.
        val packet = obuPacket(data) // 26 bytes: a 20-byte head and a 6-byte continuation
        receive(packet.copyOf(20))
        // After the head alone nothing is reported, because the packet announces 20 data bytes and
        // only 14 have arrived.
        assertFalse(BuleDoDataConstants.gBleRecFlag)
        receive(packet.copyOfRange(20, 26))
        assertTrue(BuleDoDataConstants.gBleRecFlag)
        // RxBuffer holds only the data, while RxLen counts the whole 26-byte packet.
        assertArrayEquals(data, BuleDoDataConstants.RxBuffer.copyOf(20))
        assertEquals(26, BuleDoDataConstants.RxLen)

        resetSdk()
        BuleCommonConstants.mReadCharacteristic = notify
        protocol(0)
        // Flipping one bit of the check byte is enough to keep the joined packet from being
        // reported.
        packet[25] = (packet[25].toInt() xor 1).toByte() // wrong check byte
        receive(packet.copyOf(20), packet.copyOfRange(20, 26))
        assertFalse(BuleDoDataConstants.gBleRecFlag)
    }

    @Test
    fun protocol0BigPacketsJoinOnlyWhenEachCheckByteHolds() {
        protocol(0)
        val data = ByteArray(30) { (it + 1).toByte() }
        // The head announces 2 packets; the second packet carries 00 and its number 2 in place of
        // 80 and the count.
        val head = obuPacket(data.copyOf(20), 0x80, 2) // 26 bytes: a 20-byte piece and a 6-byte one
        val second = obuPacket(data.copyOfRange(20, 30), 0, 2)
        receive(head.copyOf(20), head.copyOfRange(20, 26), second)
        assertTrue(BuleDoDataConstants.gBleRecFlag)
        assertArrayEquals(data, BuleDoDataConstants.RxBuffer.copyOf(30))
        // RxLen is 26 plus 16, the sizes of both packets, while RxBuffer holds the 30 data bytes
        // joined.
        assertEquals(42, BuleDoDataConstants.RxLen)

        resetSdk()
        BuleCommonConstants.mReadCharacteristic = notify
        protocol(0)
        // A bad check byte on the head keeps the message unreported, even though the second packet
        // is intact.
        head[25] = (head[25].toInt() xor 1).toByte() // the head's check byte is wrong
        receive(head.copyOf(20), head.copyOfRange(20, 26), second)
        assertFalse(BuleDoDataConstants.gBleRecFlag)
    }

    @Test
    fun destroyedServiceStopsItsScan() {
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter()).apply { setEnabled(true) }
        val service = Robolectric.buildService(BleService::class.java).create()
        service.get().scanBleDevice()
        // scanBleDevice registers exactly one LE scan callback, and destroying the service removes
        // it.
        assertEquals(1, adapter.leScanCallbacks.size)
        service.destroy()
        assertTrue(adapter.leScanCallbacks.isEmpty())
    }

    @Test
    fun protocol3BroadcastsTheWholeFrame() {
        protocol(3)
        // FE 01, then 00 and 26 as the total length, then 22 bytes, so the frame is exactly 26
        // bytes long.
        val frame = bytes(0xFE, 0x01, 0x00, 26) + ByteArray(22) { (it + 1).toByte() }
        receive(frame.copyOf(20))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(app.broadcastIntents.none { it.action == "com.wjble.REVDATA" })
        receive(frame.copyOfRange(20, 26))
        // The whole frame goes out once, under the data extra and only to this app's package.
        // gBleRecFlag stays false, because protocol 3 reports by broadcast.
        val sent = app.broadcastIntents.single { it.action == "com.wjble.REVDATA" }
        assertArrayEquals(frame, sent.getByteArrayExtra("data"))
        assertEquals(RuntimeEnvironment.getApplication().packageName, sent.`package`)
        assertFalse(BuleDoDataConstants.gBleRecFlag)
    }

    @Test
    fun protocol1HeadAndShortContinuationMakeOneMessage() {
        protocol(1)
        // FE 01, total length, fixed fields, inner packet 33 01 80 len data check, 18 00
        val data = bytes(1, 2, 3, 4, 5, 6, 7, 8, 0x90, 0)
        val inner = bytes(0x33, 0x01, 0x80, data.size) + data + 0
        // The inner check byte is the XOR from the byte after 33 up to the byte before the check.
        inner[inner.size - 1] = xor(inner, 1, inner.size - 1)
        // The inner packet is 15 bytes; with the 12-byte header and the trailing 18 00, the frame
        // totals 29 bytes.
        val total = inner.size + 14
        val frame = bytes(0xFE, 1, total shr 8, total, 0x75, 0x31, 0, 1, 0x0A, 0, 0x12, inner.size) + inner + bytes(0x18, 0)
        receive(frame.copyOf(20))
        assertFalse(BuleDoDataConstants.gBleRecFlag)
        receive(frame.copyOfRange(20, total)) // 9 bytes: 13 or fewer are always a continuation
        assertTrue(BuleDoDataConstants.gBleRecFlag)
        assertArrayEquals(data, BuleDoDataConstants.RxBuffer.copyOf(data.size))
        // RxBuffer holds the inner data, while RxLen equals the full 29-byte frame.
        assertEquals(total, BuleDoDataConstants.RxLen)
    }

    private fun service(uuid: UUID, vararg properties: Int) =
        BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            for (p in properties) addCharacteristic(BluetoothGattCharacteristic(UUID.randomUUID(), p, 0).apply {
                // Each characteristic gets a client configuration descriptor under
                // BleService.clientConfigUuid, which enableTxNotification writes.
                addDescriptor(BluetoothGattDescriptor(BleService.clientConfigUuid, 0))
            })
        }

    /** A link whose discovered services are these. */
    private fun linkTo(vararg services: BluetoothGattService) {
        // A shadow GATT whose discoverServices makes the given services visible. The state is then
        // set to connected, as a connect callback would set it.
        val gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:03"))
        services.forEach { shadowOf(gatt).addDiscoverableService(it) }
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {})
        gatt.discoverServices()
        BuleCommonConstants.mBluetoothGatt = gatt
        BuleCommonConstants.mState = BuleCommonConstants.UART_PROFILE_CONNECTED
    }

    @Test
    fun enableTxNotificationAnswers() {
        val ble = BleService()
        // With no GATT, enableTxNotification returns -1 before looking at any service.
        assertEquals(-1, ble.enableTxNotification()) // no gatt
        val primary = service(BleService.primaryServiceUuid, PROPERTY_NOTIFY, PROPERTY_INDICATE)
        linkTo(primary)
        BuleCommonConstants.mState = BuleCommonConstants.UART_PROFILE_DISCONNECTED
        // A GATT that is present still gives -1 while mState is not connected.
        assertEquals(-1, ble.enableTxNotification()) // link lost
        BuleCommonConstants.mState = BuleCommonConstants.UART_PROFILE_CONNECTED
        // an Indicate characteristic wins over a Notify one before it
        assertEquals(0, ble.enableTxNotification())
        // The indicate characteristic, second in the list, becomes the read characteristic, and
        // its descriptor is set to enable indications.
        assertEquals(primary.characteristics[1], BuleCommonConstants.mReadCharacteristic)
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE,
            primary.characteristics[1].getDescriptor(BleService.clientConfigUuid).value)
        // properties must equal NOTIFY; a primary service without one answers -3 even beside a usable secondary
        linkTo(service(BleService.primaryServiceUuid, PROPERTY_NOTIFY or PROPERTY_READ),
            service(BleService.secondaryServiceUuid, PROPERTY_NOTIFY))
        // The primary service's only characteristic is NOTIFY and READ, which is not exactly
        // NOTIFY, so -3 comes back even though the secondary service has a usable one.
        assertEquals(-3, ble.enableTxNotification())
        linkTo(service(UUID.randomUUID(), PROPERTY_NOTIFY))
        // No service has the primary or secondary UUID, so the answer is -1.
        assertEquals(-1, ble.enableTxNotification()) // no service matches
    }
}
