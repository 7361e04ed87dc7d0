/*
 * Builds TLV frames from hex command text and writes frames to the OBU's write characteristic in
 * pieces of at most BuleDoDataConstants.BleDataLen bytes. encodeCommand depends on its input
 * alone, while sendFrame needs a link and reads mBluetoothGatt and mWriteCharacteristic from
 * BuleCommonConstants.
 */
package etc.ble.protocol;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.aldaria.etcble.constants.BuleCommonConstants;
import com.aldaria.etcble.constants.BuleDoDataConstants;
import com.aldaria.etcble.utils.ActionUtil;
import com.aldaria.etcble.utils.MyParse;

import java.util.Arrays;

/**
 * 指令 TLV 封装与帧发送。
 */
public class ProtocolFrameCodec {

    /** TLV 标签，与应答解析的 0x81 相同 */
    public static final byte TLV_TAG = (byte) 0x81;

    /**
     * 将指令封装为 TLV：标签 + 长度 + 数据。长度小于 0x80 为 1 字节，不超过 0xFF 为 0x81 加 1 字节，
     * 否则为 0x82 加 2 字节(高字节在前)。
     */
    public static byte[] encodeCommand(String command) {
        byte[] data = MyParse.str2bytes(command);
        int len = data.length;
        byte[] length;
        // Examples: 16 data bytes give the single length byte 10, 200 give 81 C8, and 300 give 82
        // 01 2C.
        if (len < 0x80) {
            length = new byte[]{(byte) len};
        } else if (len <= 0xFF) {
            length = new byte[]{(byte) 0x81, (byte) len};
        } else {
            length = new byte[]{(byte) 0x82, (byte) (len >> 8), (byte) len};
        }
        byte[] tlv = new byte[1 + length.length + len];
        tlv[0] = TLV_TAG;
        System.arraycopy(length, 0, tlv, 1, length.length);
        System.arraycopy(data, 0, tlv, 1 + length.length, len);
        return tlv;
    }

    /**
     * 将帧的前 length 字节按 BleDataLen 分段写入写特征。
     * 返回：0 成功；-1 未连接或无写特征；-2 写入被拒绝
     */
    public static int sendFrame(byte[] frame, int length) {
        BluetoothGatt gatt = BuleCommonConstants.mBluetoothGatt;
        BluetoothGattCharacteristic characteristic = BuleCommonConstants.mWriteCharacteristic;
        // Nothing is written when either handle is missing, so calling this before connectDevice
        // has finished returns -1.
        if (gatt == null || characteristic == null) {
            ActionUtil.showLogW("ERROR :: sendFrame() no gatt or write characteristic");
            return -1;
        }
        // With a BleDataLen of 20, a 45-byte frame goes out as 20, 20 and 5 bytes. The first
        // refused write returns -2, and later pieces are not sent.
        for (int offset = 0; offset < length; offset += BuleDoDataConstants.BleDataLen) {
            byte[] piece = Arrays.copyOfRange(frame, offset, Math.min(length, offset + BuleDoDataConstants.BleDataLen));
            ActionUtil.showLogI("发送蓝牙数据：" + MyParse.Frame2String(piece));
            characteristic.setValue(piece);
            if (!gatt.writeCharacteristic(characteristic)) {
                ActionUtil.showLogW("ERROR :: sendFrame() writeCharacteristic fail");
                return -2;
            }
        }
        return 0;
    }
}
