/*
 * Stand-in for the OBU, the ETC on-board unit that the SDK drives over Bluetooth LE. The device is
 * not rebuilt: this plays one on Robolectric's Bluetooth shadows, for the example and the tests.
 * It advertises under a name BleService accepts, accepts the GATT link, takes the protocol-0
 * packets written to it, answers each APDU of the command list as a card would (SELECT and GET
 * CHALLENGE; any other instruction is refused with 6D00) and notifies the answer back in 20-byte
 * pieces.
 */
package stubs.obu

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothAdapter
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.UUID

class StandInObu(val name: String = "WJ-OBU-0001", val address: String = "C0:FF:EE:00:00:01") {
    companion object {
        val SERVICE: UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb")
        val NOTIFY: UUID = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb")
        val WRITE: UUID = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb")
        val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /** The OBU that answers scans; null when none is in range. */
        @Volatile
        var inRange: StandInObu? = null
    }

    private val random = SecureRandom()
    private var app: BluetoothGattCallback? = null
    private var notify: BluetoothGattCharacteristic? = null
    private val incoming = ByteArrayOutputStream()
    private val frame = ByteArrayOutputStream()
    private var packets = 0
    private var received = 0

    /** The APDUs this OBU has answered, as hex, in order. */
    val apdus = mutableListOf<String>()

    fun putInRange() {
        inRange = this
    }

    /** Answers a scan with this OBU's advertisement, as a radio does: later, on its own thread. */
    fun advertise(callback: BluetoothAdapter.LeScanCallback) {
        val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt -> accept(gatt) }
        Thread { callback.onLeScan(device, -50, ByteArray(0)) }.start()
    }

    /** Offers the service and reports the link once connectGatt has returned. */
    private fun accept(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        val app = shadow.gattCallback
        val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val notify = BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        notify.addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(notify)
        service.addCharacteristic(BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        this.app = app
        this.notify = notify
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
                app.onConnectionStateChange(gatt, status, newState)

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
                app.onDescriptorWrite(gatt, descriptor, status)

            @Deprecated("the form BleService implements")
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                app.onCharacteristicWrite(gatt, characteristic, status)
                receive(gatt, characteristic.value)
            }
        })
        Thread {
            Thread.sleep(100)
            shadow.notifyConnection(address)
        }.start()
    }

    /** Takes protocol-0 packets back into the frame: 0x50, number, length, data, XOR check. */
    private fun receive(gatt: BluetoothGatt, piece: ByteArray) {
        incoming.write(piece)
        val bytes = incoming.toByteArray()
        if (bytes.size < 5) return
        val length = ((bytes[3].toInt() and 0xff) shl 8) or (bytes[4].toInt() and 0xff)
        if (bytes.size < length + 6) return
        incoming.reset()
        if (bytes[0] != 0x50.toByte() || xor(bytes, length + 5) != bytes[length + 5]) {
            frame.reset()
            return
        }
        if (bytes[1] == 0x80.toByte()) {
            frame.reset()
            packets = bytes[2].toInt() and 0xff
            received = 0
        }
        frame.write(bytes, 5, length)
        if (++received == packets) answer(gatt, frame.toByteArray())
    }

    /** Frame: channel, type, length (low byte first), then the TLV-wrapped TPDU list. */
    private fun answer(gatt: BluetoothGatt, frame: ByteArray) {
        val length = (frame[2].toInt() and 0xff) or ((frame[3].toInt() and 0xff) shl 8)
        val list = unwrap(frame.copyOfRange(4, 4 + length))
        val answers = ByteArrayOutputStream()
        var i = 0
        while (i + 1 < list.size) {
            val apduLength = list[i + 1].toInt() and 0xff
            val apdu = list.copyOfRange(i + 2, i + 2 + apduLength)
            val reply = respond(apdu)
            answers.write(list[i].toInt())
            answers.write(reply.size)
            answers.write(reply)
            i += 2 + apduLength
        }
        val tlv = wrap(answers.toByteArray())
        val data = byteArrayOf((frame[0] + 0x10).toByte(), 0, frame[1], (tlv.size shr 8).toByte(), tlv.size.toByte()) + tlv
        val packet = byteArrayOf(0x50, 0x80.toByte(), 1, (data.size shr 8).toByte(), data.size.toByte()) + data + 0
        packet[packet.size - 1] = xor(packet, data.size + 5)
        for (offset in packet.indices step 20) {
            notify!!.value = packet.copyOfRange(offset, minOf(packet.size, offset + 20))
            @Suppress("DEPRECATION")
            app!!.onCharacteristicChanged(gatt, notify!!)
        }
    }

    private fun respond(apdu: ByteArray): ByteArray {
        apdus.add(apdu.joinToString("") { "%02X".format(it) })
        return when (apdu.getOrNull(1)) {
            0xA4.toByte() -> byteArrayOf(0x90.toByte(), 0)
            0x84.toByte() -> ByteArray(4).also { random.nextBytes(it) } + byteArrayOf(0x90.toByte(), 0)
            else -> byteArrayOf(0x6D, 0)
        }
    }

    private fun unwrap(tlv: ByteArray): ByteArray = when (tlv[1].toInt() and 0xff) {
        0x81 -> tlv.copyOfRange(3, 3 + (tlv[2].toInt() and 0xff))
        0x82 -> tlv.copyOfRange(4, 4 + (((tlv[2].toInt() and 0xff) shl 8) or (tlv[3].toInt() and 0xff)))
        else -> tlv.copyOfRange(2, 2 + (tlv[1].toInt() and 0xff))
    }

    private fun wrap(value: ByteArray): ByteArray {
        val n = value.size
        val length = when {
            n < 0x80 -> byteArrayOf(n.toByte())
            n <= 0xff -> byteArrayOf(0x81.toByte(), n.toByte())
            else -> byteArrayOf(0x82.toByte(), (n shr 8).toByte(), n.toByte())
        }
        return byteArrayOf(0x81.toByte()) + length + value
    }

    private fun xor(bytes: ByteArray, count: Int): Byte {
        var check = 0
        for (k in 0 until count) check = check xor bytes[k].toInt()
        return check.toByte()
    }
}

/** Robolectric's adapter, with the stand-in OBU in range answering each LE scan. */
@Implements(BluetoothAdapter::class)
class ShadowObuAdapter : ShadowBluetoothAdapter() {
    @Implementation
    override fun startLeScan(callback: BluetoothAdapter.LeScanCallback): Boolean {
        val started = super.startLeScan(callback)
        StandInObu.inRange?.advertise(callback)
        return started
    }
}
