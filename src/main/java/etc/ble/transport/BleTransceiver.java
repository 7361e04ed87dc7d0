/*
 * Builds a command frame from a hex string, splits it into BLE packets according to the configured
 * protocol type and sends them. It then busy-waits for a shared receive flag and parses the shared
 * receive buffer into gble_rec_valid_data. transCommand does all of this in one call and reports
 * through the instance's single serviceStatus object. selectDir and getRandom wrap it with fixed
 * command strings and map its failures to their own codes. All receive state (RxBuffer, RxLen,
 * gBleRecFlag, counters) lives in static fields of BuleDoDataConstants. transCommand resets that
 * state before sending and expects it to be filled and flagged from outside this class.
 */
package etc.ble.transport;

import etc.ble.protocol.ProtocolFrameCodec;
import com.aldaria.etcble.bean.CallBack;
import com.aldaria.etcble.bean.ServiceStatus;
import com.aldaria.etcble.constants.BuleDoDataConstants;
import com.aldaria.etcble.utils.ActionUtil;
import com.aldaria.etcble.utils.CommonFunct;
import com.aldaria.etcble.utils.MyParse;
import com.aldaria.etcble.utils.ProtocolUtils;

/**
 * BLE 指令收发：按协议类型分包发送指令，等待应答并解析到 gble_rec_valid_data，
 * 并提供选择目录、获取随机数。
 */
public class BleTransceiver {

    /**
     * Status object shared by every method of this instance. Each call overwrites its ServiceCode
     * and ServiceInfo and returns this same object, so a reference kept from an earlier call
     * changes with the next one. It is created lazily on first use.
     */
    public ServiceStatus serviceStatus;

    /**
     * Returns a new instance on every call, so serviceStatus is not shared between callers. The
     * receive buffers and flag used by transCommand are static fields of BuleDoDataConstants and
     * are shared whatever the instance.
     */
    public static BleTransceiver getInstance() {
        return new BleTransceiver();
    }

    /**
     * 发送命令并等待响应。
     * channel 与 cmdType 都为空时按原始数据发送；只给 channel 时加 1 字节通道 + 2 字节长度；
     * 两者都给时加通道、命令类型 + 2 字节长度，且应答要逐条做 9000 校验。
     */
    public ServiceStatus transCommand(String command, String channel, String cmdType) {
        // Returns serviceStatus with ServiceCode 0 and the response hex in ServiceInfo. On failure
        // the code is 9901 when getCheck fails, 9902 when framing or sending fails, 9903 on
        // timeout, 9904 when parsing fails and 9905 when the per-item 9000 check fails. All three
        // arguments are dereferenced with equals, so none may be null; an empty string means the
        // channel or command type is not given. Clearing gBleRecFlag first keeps a flag left over
        // from an earlier response from ending the wait below early.
        ActionUtil.showLogI("/************************Runing::Do transCommand() begin!*****************************/");
        BuleDoDataConstants.gBleRecFlag = false;

        if (serviceStatus == null) {
            serviceStatus = new ServiceStatus();
        }
        if (!ActionUtil.getCheck()) {
            serviceStatus.ServiceCode = 9901;
            serviceStatus.ServiceInfo = "getCheck() fail";
            ActionUtil.showLogW("Error::Do ActionUtil.getCheck() return false!");
            return serviceStatus;
        }

        // Taken before framing and sending, so the time spent sending also counts against
        // mTimeOut.
        long startTime = System.currentTimeMillis();
        // apdu differs from command only in the channel-plus-type branch, and only when the
        // protocol is not TPDU.
        String apdu = command;
        int rc;
        // Each failure inside this block sets a negative rc and breaks out to the single rc check
        // below. Leaving it with rc 0 means every packet was handed to sendFrame successfully.
        send: {
            // The command must be non-empty and have an even number of characters; otherwise rc is
            // -1.
            if (!command.equals("") && command.length() % 2 == 0) {
                byte[] cmdData;
                // With no channel and no type, the command bytes are sent without a channel
                // header, TLV encoding or TPDU conversion.
                if (channel.equals("") && cmdType.equals("")) {
                    cmdData = MyParse.str2bytes(command);
                } else if (!channel.equals("") && cmdType.equals("")) {
                    // Only these three channel values are accepted here. The comparison is
                    // case-sensitive, so lowercase hex such as a6 yields rc -2.
                    if (!channel.equals("84") && !channel.equals("A6") && !channel.equals("A7")) {
                        ActionUtil.showLogW("ERROR :: the channel of parameter is undiscovered");
                        rc = -2;
                        break send;
                    }
                    byte[] payload;
                    // With TLV the command is wrapped by encodeCommand before its length is
                    // measured, so the length field counts the encoded bytes.
                    if (ProtocolUtils.isTLV()) {
                        payload = ProtocolFrameCodec.encodeCommand(command);
                    } else {
                        payload = MyParse.str2bytes(command);
                    }
                    int payloadLen = payload.length;
                    byte[] channelBytes = MyParse.str2bytes(channel);
                    // 通道(1) + 长度(2, 低字节在前) + 数据
                    cmdData = new byte[payloadLen + 3];
                    cmdData[0] = channelBytes[0];
                    // For a 300-byte payload the two length bytes are 0x2C and then 0x01.
                    cmdData[1] = (byte) (payloadLen & 0xff);
                    cmdData[2] = (byte) (payloadLen >> 8 & 0xff);
                    System.arraycopy(payload, 0, cmdData, 3, payloadLen);
                    ActionUtil.showLogI("ETC_CMD=" + MyParse.Frame2String(cmdData));
                } else if (!channel.equals("") && !cmdType.equals("")) {
                    // Unlike the channel-only branch, this one converts the command with tpdu2apdu
                    // whenever the protocol is not TPDU. The converted apdu is what gets encoded
                    // and sent.
                    if (!ProtocolUtils.isTPDU()) {
                        apdu = ActionUtil.tpdu2apdu(command);
                    }
                    // The accepted channels are a fixed set of ten uppercase values; any other
                    // value yields rc -3.
                    if (!channel.equals("82") && !channel.equals("C2") && !channel.equals("A3") && !channel.equals("A0")
                            && !channel.equals("A4") && !channel.equals("80") && !channel.equals("81")
                            && !channel.equals("83") && !channel.equals("84") && !channel.equals("A7")) {
                        ActionUtil.showLogW("ERROR :: the channel of parameter is undiscovered");
                        rc = -3;
                        break send;
                    }
                    byte[] payload;
                    if (ProtocolUtils.isTLV()) {
                        payload = ProtocolFrameCodec.encodeCommand(apdu);
                    } else {
                        payload = MyParse.str2bytes(apdu);
                    }
                    int payloadLen = payload.length;
                    byte[] channelBytes = MyParse.str2bytes(channel);
                    byte[] cmdTypeBytes = MyParse.str2bytes(cmdType);
                    // 通道(1) + 命令类型(1) + 长度(2, 低字节在前) + 数据
                    cmdData = new byte[payloadLen + 4];
                    cmdData[0] = channelBytes[0];
                    cmdData[1] = cmdTypeBytes[0];
                    cmdData[2] = (byte) (payloadLen & 0xff);
                    cmdData[3] = (byte) (payloadLen >> 8 & 0xff);
                    System.arraycopy(payload, 0, cmdData, 4, payloadLen);
                    ActionUtil.showLogI("ETC_CMD=" + MyParse.Frame2String(cmdData));
                } else {
                    // A command type given without a channel matches no branch, leaves cmdData
                    // null and ends with rc -4.
                    cmdData = null;
                }
                int dataLen = cmdData == null ? 0 : cmdData.length;
                if (dataLen <= 0) {
                    ActionUtil.showLogW("ERROR :: tempData.length is <= 0");
                    rc = -4;
                } else {
                    // 清空接收状态与缓冲区
                    BuleDoDataConstants.BleCount = 0;
                    // The reset happens before the first packet goes out, so bytes collected for
                    // an earlier command cannot be parsed as this command's response.
                    BuleDoDataConstants.RxCount = 0;
                    BuleDoDataConstants.BleCurrentRevLargeindex = 0;
                    BuleDoDataConstants.BleCurrentRevLargeLen = 0;
                    BuleDoDataConstants.isFirstPake = true;
                    // TempLenData is cleared as 20 rows of 260, and RxBuffer and Content over
                    // their first 1400 bytes, so all three arrays must be at least that large.
                    for (int i = 0; i < 20; i++) {
                        for (int j = 0; j < 260; j++) {
                            BuleDoDataConstants.TempLenData[i][j] = -1;
                        }
                    }
                    for (int i = 0; i < 1400; i++) {
                        BuleDoDataConstants.RxBuffer[i] = -1;
                        BuleDoDataConstants.gble_rec_valid_data.Content[i] = -1;
                    }
                    // Leaving this block, by break or by finishing the loop, means all packets
                    // went out and leads to rc = 0. A failed send breaks out of send directly
                    // instead.
                    packets: {
                        // Protocol type 0 uses its own packet layout. Every other type uses the
                        // 0x33 packet wrapped in the outer frame built below.
                        if (ProtocolUtils.getProtocolType() == 0) {
                            // 0x50 | 序号(2) | 长度(2) | 数据 | 异或校验
                            int packLen = ProtocolUtils.getBleLargePackDataLen();
                            byte[] packet = new byte[packLen + 6];
                            // Ceiling division: with 45 data bytes and a pack length of 20 this
                            // gives 3 packets, carrying 20, 20 and 5 bytes.
                            int packCount = dataLen / packLen;
                            if (dataLen % packLen != 0) {
                                packCount++;
                            }
                            int offset = 0;
                            int packIndex = 1;
                            do {
                                // The loop ends here once every packet is sent, leaving rc at 0
                                // from the last send. A nonzero rc ends the do-while instead and
                                // reaches break send.
                                if (packCount < packIndex) {
                                    break packets;
                                }
                                packet[0] = 0x50;
                                // The first packet carries 0x80 followed by the total packet
                                // count. Later packets carry their 1-based index as two big-endian
                                // bytes.
                                if (packIndex == 1) {
                                    packet[1] = (byte) 0x80;
                                    packet[2] = (byte) packCount;
                                } else {
                                    packet[1] = (byte) (packIndex >> 8);
                                    packet[2] = (byte) (packIndex & 0xff);
                                }
                                // packLen is reassigned only for the final packet, since no later
                                // packet reads it.
                                if (dataLen < packLen + offset) {
                                    packLen = dataLen - offset;
                                }
                                // Unlike the channel-mode length, this one is big-endian: 5 bytes
                                // gives 0x00 and then 0x05.
                                packet[3] = (byte) (packLen >> 8);
                                packet[4] = (byte) (packLen & 0xff);
                                System.arraycopy(cmdData, offset, packet, 5, packLen);
                                // The XOR covers every byte from the 0x50 header through the data.
                                // The bytes sent are the used prefix of packet, packLen + 6 long.
                                int checkPos = packLen + 5;
                                byte checksum = 0;
                                for (int k = 0; k < checkPos; k++) {
                                    checksum ^= packet[k];
                                }
                                packet[checkPos] = checksum;
                                rc = ProtocolFrameCodec.sendFrame(packet, packLen + 6);
                                packIndex++;
                                offset += packLen;
                            } while (rc == 0);
                            break send;
                        }
                        // For the other protocol types the inner packet's length field is a single
                        // byte holding chunkLen.
                        int packLen = ProtocolUtils.getBleLargePackDataLen();
                        byte[] packet = new byte[packLen + 5];
                        int packCount = dataLen / packLen;
                        if (dataLen % packLen != 0) {
                            packCount++;
                        }
                        int offset = 0;
                        for (int packIndex = 1; packCount >= packIndex; packIndex++) {
                            // 0x33 | [0x01] | 包标识 | 长度 | 数据 | 异或校验
                            packet[0] = 0x33;
                            int pos;
                            // Type 2 omits the 0x01 byte, so its packet id sits at index 1 instead
                            // of 2 and every later field moves one byte earlier.
                            if (ProtocolUtils.getProtocolType() != 2) {
                                packet[1] = 1;
                                pos = 2;
                            } else {
                                pos = 1;
                            }
                            // The id counts down. For 3 packets the first gets 3 + 127 = 0x82, the
                            // second 3 - 1 - 1 = 1 and the third 0.
                            if (packIndex == 1) {
                                packet[pos++] = (byte) (packCount + 127);
                            } else {
                                packet[pos++] = (byte) (packCount - 1 - (packIndex - 1));
                            }
                            int chunkLen;
                            if (dataLen < packLen + offset) {
                                chunkLen = dataLen - offset;
                            } else {
                                chunkLen = packLen;
                            }
                            packet[pos++] = (byte) chunkLen;
                            System.arraycopy(cmdData, offset, packet, pos, chunkLen);
                            int checkPos = pos + chunkLen;
                            int checksum = 0;
                            // This XOR starts at index 1 and leaves out the 0x33 header, unlike
                            // the protocol 0 checksum, which includes its header.
                            for (int k = 1; k < checkPos; k++) {
                                checksum ^= packet[k];
                            }
                            int packetLen = checkPos + 1;
                            packet[checkPos] = (byte) checksum;
                            // 外层帧：0xFE 头 + 总长 + 固定字段 + 内层包 + 0x18 0x00 结尾
                            int frameLen = checkPos + 15;
                            byte[] frame = new byte[frameLen];
                            frame[0] = (byte) 0xFE;
                            frame[1] = 1;
                            // Bytes 2 and 3 hold the whole frame length big-endian, so 39 becomes
                            // 0x00 0x27. Byte 7 holds the 1-based packet index.
                            frame[2] = (byte) (frameLen >> 8 & 0xff);
                            frame[3] = (byte) frameLen;
                            frame[4] = 0x75;
                            frame[5] = 0x31;
                            frame[6] = 0;
                            frame[7] = (byte) packIndex;
                            frame[8] = 0x0A;
                            frame[9] = 0;
                            frame[10] = 0x12;
                            frame[11] = (byte) packetLen;
                            System.arraycopy(packet, 0, frame, 12, packetLen);
                            frame[checkPos + 13] = 0x18;
                            frame[checkPos + 14] = 0;
                            rc = ProtocolFrameCodec.sendFrame(frame, checkPos + 15);
                            // Stops at the first failed send and keeps its nonzero rc; the
                            // remaining packets are not sent.
                            if (rc != 0) {
                                break send;
                            }
                            offset += chunkLen;
                            ActionUtil.showLogI("当前发送第" + packIndex + "大包，长度" + chunkLen + "...." + rc);
                        }
                    }
                    // Reached only after every packet was sent without error.
                    rc = 0;
                }
            } else {
                ActionUtil.showLogW("ERROR :: parameter is error!");
                rc = -1;
            }
        }
        // All framing and send failures share code 9902; only the log line carries the specific
        // rc.
        if (rc != 0) {
            serviceStatus.ServiceCode = 9902;
            serviceStatus.ServiceInfo = "send fail";
            ActionUtil.showLogW("Error::Do send data fail: " + rc);
            return serviceStatus;
        }

        // 等待接收线程置位接收标志
        do {
            // Spins without sleeping until gBleRecFlag is set outside this method or mTimeOut
            // milliseconds have passed since startTime. The calling thread is occupied for up to
            // that long.
            if (System.currentTimeMillis() - startTime >= BuleDoDataConstants.mTimeOut) {
                serviceStatus.ServiceCode = 9903;
                serviceStatus.ServiceInfo = "response timeout fail!";
                ActionUtil.showLogW("Error::response timeout fail!");
                return serviceStatus;
            }
        } while (!BuleDoDataConstants.gBleRecFlag);
        // Cleared again right away, so the same response flag cannot satisfy a later wait.
        BuleDoDataConstants.gBleRecFlag = false;

        int analysisResult;
        // Every failure path sets analysisResult and breaks out of analysis. Breaking out of
        // parsed reaches the success log and sets 0. Breaking out of unsupported, or falling
        // through its end, sets -2.
        analysis: {
            // A response of fewer than 7 bytes is rejected with -1 before any field is read.
            if (BuleDoDataConstants.RxLen < 7) {
                ActionUtil.showLogW("Error :: Do Ble_Service_Rx_resData() WJVariables.RxLen < 7 error");
                analysisResult = -1;
            } else {
                // For every protocol, byte 0 is stored as the frame type and byte 1 as the error
                // code. Each protocol below requires the error code to be 0 and otherwise gives
                // -3.
                BuleDoDataConstants.gble_rec_valid_data.FrameType = BuleDoDataConstants.RxBuffer[0];
                BuleDoDataConstants.gble_rec_valid_data.ErrorCode = BuleDoDataConstants.RxBuffer[1];
                parsed: {
                    unsupported: {
                        if (ProtocolUtils.getProtocolType() == 0) {
                            // Types 0x90, 0x91, 0x93 to 0x96 and 0x9F all use the generic layout
                            // parsed after the switch. 0x92 has its own layout, and any other type
                            // gives -2.
                            if (BuleDoDataConstants.RxBuffer[1] == 0) {
                                byte frameType = BuleDoDataConstants.gble_rec_valid_data.FrameType;
                                if (frameType != (byte) 0x9F) {
                                    switch (frameType) {
                                        case (byte) 0x90:
                                        case (byte) 0x91:
                                        case (byte) 0x93:
                                        case (byte) 0x94:
                                        case (byte) 0x95:
                                        case (byte) 0x96:
                                            break;
                                        case (byte) 0x92: {
                                            BuleDoDataConstants.gble_rec_valid_data.DataType = BuleDoDataConstants.RxBuffer[2];
                                            // Here the outer length is big-endian at bytes 3 and
                                            // 4. The generic protocol 0 layout below reads it low
                                            // byte first at bytes 2 and 3.
                                            int dataLen = ((BuleDoDataConstants.RxBuffer[3] & 0xff) << 8)
                                                    + (BuleDoDataConstants.RxBuffer[4] & 0xff);
                                            BuleDoDataConstants.gble_rec_valid_data.Length = dataLen;
                                            // Outer lengths outside 0 to 1400 give -4; the upper
                                            // bound matches the span cleared in Content.
                                            if (dataLen <= 1400 && dataLen >= 0) {
                                                if (ProtocolUtils.isTLV()) {
                                                    // With TLV, data is copied only when byte 5 is 0x81.
                                                    // Byte 6 then picks the length form: 0x81 means one
                                                    // length byte follows, 0x82 means two big-endian
                                                    // bytes follow, and any other value is itself the
                                                    // length. For bytes 81 82 01 05 the length is 0x0105
                                                    // = 261 and the content starts at index 9. When byte
                                                    // 5 is not 0x81 nothing is copied and Length keeps
                                                    // the outer length.
                                                    if ((BuleDoDataConstants.RxBuffer[5] & 0xff) == 0x81) {
                                                        byte lengthTag = BuleDoDataConstants.RxBuffer[6];
                                                        int contentStart;
                                                        if ((lengthTag & 0xff) == 0x81) {
                                                            BuleDoDataConstants.gble_rec_valid_data.Length =
                                                                    BuleDoDataConstants.RxBuffer[7] & 0xff;
                                                            contentStart = 8;
                                                        } else if ((lengthTag & 0xff) == 0x82) {
                                                            BuleDoDataConstants.gble_rec_valid_data.Length =
                                                                    (BuleDoDataConstants.RxBuffer[7] & 0xff) << 8;
                                                            BuleDoDataConstants.gble_rec_valid_data.Length +=
                                                                    BuleDoDataConstants.RxBuffer[8] & 0xff;
                                                            contentStart = 9;
                                                        } else {
                                                            BuleDoDataConstants.gble_rec_valid_data.Length =
                                                                    BuleDoDataConstants.RxBuffer[6] & 0xff;
                                                            contentStart = 7;
                                                        }
                                                        // The inner length comes from the response itself
                                                        // and is not bounded by the 1400 check above. It is
                                                        // therefore checked against both buffers before
                                                        // copying, and a failure gives -4.
                                                        if (!isContentInRange(contentStart,
                                                                BuleDoDataConstants.gble_rec_valid_data.Length)) {
                                                            analysisResult = -4;
                                                            break analysis;
                                                        }
                                                        System.arraycopy(BuleDoDataConstants.RxBuffer, contentStart,
                                                                BuleDoDataConstants.gble_rec_valid_data.Content, 0,
                                                                BuleDoDataConstants.gble_rec_valid_data.Length);
                                                    }
                                                } else {
                                                    BuleDoDataConstants.gble_rec_valid_data.Length = dataLen;
                                                    System.arraycopy(BuleDoDataConstants.RxBuffer, 5,
                                                            BuleDoDataConstants.gble_rec_valid_data.Content, 0,
                                                            BuleDoDataConstants.gble_rec_valid_data.Length);
                                                }
                                                ActionUtil.showLogI("BuleDoDataConstants.gble_rec_valid_data.Length:"
                                                        + BuleDoDataConstants.gble_rec_valid_data.Length);
                                                // When the protocol is not TPDU, the content is
                                                // converted with apdu2tpdu and the result replaces
                                                // Content and Length in place.
                                                if (!ProtocolUtils.isTPDU()) {
                                                    byte[] tpdu = ActionUtil.apdu2tpdu(
                                                            BuleDoDataConstants.gble_rec_valid_data.Content,
                                                            BuleDoDataConstants.gble_rec_valid_data.Length);
                                                    BuleDoDataConstants.gble_rec_valid_data.Length = tpdu.length;
                                                    System.arraycopy(tpdu, 0,
                                                            BuleDoDataConstants.gble_rec_valid_data.Content, 0, tpdu.length);
                                                }
                                                break parsed;
                                            }
                                            analysisResult = -4;
                                            break analysis;
                                        }
                                        default:
                                            // Unknown frame types go to the -2 result rather than
                                            // to the generic layout.
                                            ActionUtil.showLogW("未找到 "
                                                    + (int) BuleDoDataConstants.gble_rec_valid_data.FrameType + " 类型");
                                            break unsupported;
                                    }
                                }
                                // 长度(2, 低字节在前) + 数据
                                int dataLen = ((BuleDoDataConstants.RxBuffer[3] & 0xff) << 8)
                                        + (BuleDoDataConstants.RxBuffer[2] & 0xff);
                                // Data starts at byte 4, right after the length bytes; bytes 2 and
                                // 3 of 05 00 give a length of 5.
                                BuleDoDataConstants.gble_rec_valid_data.Length = dataLen;
                                if (dataLen <= 1400 && dataLen >= 0) {
                                    System.arraycopy(BuleDoDataConstants.RxBuffer, 4,
                                            BuleDoDataConstants.gble_rec_valid_data.Content, 0, dataLen);
                                    break parsed;
                                }
                                analysisResult = -4;
                                break analysis;
                            }
                            // Reached when protocol 0 reports a nonzero error code in byte 1.
                            ActionUtil.showLogW("CODE " + (int) BuleDoDataConstants.gble_rec_valid_data.FrameType
                                    + " is error!");
                            analysisResult = -3;
                            break analysis;
                        }
                        // Protocol 1 always parses its long frames as TLV, without consulting
                        // isTLV.
                        if (ProtocolUtils.getProtocolType() == 1) {
                            if (BuleDoDataConstants.RxBuffer[1] != 0) {
                                ActionUtil.showLogW("CODE " + (int) BuleDoDataConstants.gble_rec_valid_data.FrameType
                                        + " is error!");
                                analysisResult = -3;
                                break analysis;
                            }
                            switch (BuleDoDataConstants.gble_rec_valid_data.FrameType) {
                                case (byte) 0xB0:
                                case (byte) 0xB3:
                                case (byte) 0xB4:
                                case (byte) 0xB6:
                                case (byte) 0xB7: {
                                    BuleDoDataConstants.gble_rec_valid_data.DataType = BuleDoDataConstants.RxBuffer[2];
                                    // These types read the outer length low byte first at bytes 3
                                    // and 4. They then apply the same 0x81 length-form rule at
                                    // bytes 5 and 6 as protocol 0.
                                    int dataLen = ((BuleDoDataConstants.RxBuffer[4] & 0xff) << 8)
                                            + (BuleDoDataConstants.RxBuffer[3] & 0xff);
                                    BuleDoDataConstants.gble_rec_valid_data.Length = dataLen;
                                    if (dataLen <= 1400 && dataLen >= 0) {
                                        if ((BuleDoDataConstants.RxBuffer[5] & 0xff) == 0x81) {
                                            byte lengthTag = BuleDoDataConstants.RxBuffer[6];
                                            int contentStart;
                                            if ((lengthTag & 0xff) == 0x81) {
                                                BuleDoDataConstants.gble_rec_valid_data.Length =
                                                        BuleDoDataConstants.RxBuffer[7] & 0xff;
                                                contentStart = 8;
                                            } else if ((lengthTag & 0xff) == 0x82) {
                                                BuleDoDataConstants.gble_rec_valid_data.Length =
                                                        (BuleDoDataConstants.RxBuffer[7] & 0xff) << 8;
                                                BuleDoDataConstants.gble_rec_valid_data.Length +=
                                                        BuleDoDataConstants.RxBuffer[8] & 0xff;
                                                contentStart = 9;
                                            } else {
                                                BuleDoDataConstants.gble_rec_valid_data.Length =
                                                        BuleDoDataConstants.RxBuffer[6] & 0xff;
                                                contentStart = 7;
                                            }
                                            if (!isContentInRange(contentStart,
                                                    BuleDoDataConstants.gble_rec_valid_data.Length)) {
                                                analysisResult = -4;
                                                break analysis;
                                            }
                                            System.arraycopy(BuleDoDataConstants.RxBuffer, contentStart,
                                                    BuleDoDataConstants.gble_rec_valid_data.Content, 0,
                                                    BuleDoDataConstants.gble_rec_valid_data.Length);
                                        }
                                        ActionUtil.showLogI("BuleDoDataConstants.gble_rec_valid_data.Length:"
                                                + BuleDoDataConstants.gble_rec_valid_data.Length);
                                        if (!ProtocolUtils.isTPDU()) {
                                            byte[] tpdu = ActionUtil.apdu2tpdu(
                                                    BuleDoDataConstants.gble_rec_valid_data.Content,
                                                    BuleDoDataConstants.gble_rec_valid_data.Length);
                                            BuleDoDataConstants.gble_rec_valid_data.Length = tpdu.length;
                                            System.arraycopy(tpdu, 0,
                                                    BuleDoDataConstants.gble_rec_valid_data.Content, 0, tpdu.length);
                                        }
                                        break parsed;
                                    }
                                    analysisResult = -4;
                                    break analysis;
                                }
                                case (byte) 0xB2:
                                case (byte) 0xB5: {
                                    // 0xB2 and 0xB5 carry a one-byte length at byte 2 and data
                                    // from byte 3, so at most 255 bytes. They get no TLV handling
                                    // and no TPDU conversion.
                                    int dataLen = BuleDoDataConstants.RxBuffer[2] & 0xff;
                                    BuleDoDataConstants.gble_rec_valid_data.Length = dataLen;
                                    System.arraycopy(BuleDoDataConstants.RxBuffer, 3,
                                            BuleDoDataConstants.gble_rec_valid_data.Content, 0, dataLen);
                                    break parsed;
                                }
                                default:
                                    ActionUtil.showLogW("未找到 "
                                            + (int) BuleDoDataConstants.gble_rec_valid_data.FrameType + " 类型");
                                    // This break leaves only the switch. Control then falls out of
                                    // the unsupported block and the result becomes -2.
                                    break;
                            }
                        } else {
                            // Protocol types other than 0, 1 and 2 skip parsing and count as
                            // success without setting Length or Content. ServiceInfo then reflects
                            // whatever Length already held.
                            if (ProtocolUtils.getProtocolType() != 2) {
                                break parsed;
                            }
                            if (BuleDoDataConstants.RxBuffer[1] != 0) {
                                ActionUtil.showLogW("CODE " + (int) BuleDoDataConstants.gble_rec_valid_data.FrameType
                                        + " is error!");
                                analysisResult = -3;
                                break analysis;
                            }
                            byte frameType = BuleDoDataConstants.gble_rec_valid_data.FrameType;
                            // 0xB0 always yields exactly 73 bytes, copied from byte 2.
                            if (frameType == (byte) 0xB0) {
                                BuleDoDataConstants.gble_rec_valid_data.Length = 73;
                                System.arraycopy(BuleDoDataConstants.RxBuffer, 2,
                                        BuleDoDataConstants.gble_rec_valid_data.Content, 0, 73);
                                break parsed;
                            }
                            if (frameType == (byte) 0xB2) {
                                // In protocol 2, 0xB2 uses the same layout as the long frame types
                                // of protocol 1.
                                BuleDoDataConstants.gble_rec_valid_data.DataType = BuleDoDataConstants.RxBuffer[2];
                                int dataLen = ((BuleDoDataConstants.RxBuffer[4] & 0xff) << 8)
                                        + (BuleDoDataConstants.RxBuffer[3] & 0xff);
                                BuleDoDataConstants.gble_rec_valid_data.Length = dataLen;
                                if (dataLen <= 1400 && dataLen >= 0) {
                                    if ((BuleDoDataConstants.RxBuffer[5] & 0xff) == 0x81) {
                                        byte lengthTag = BuleDoDataConstants.RxBuffer[6];
                                        int contentStart;
                                        if ((lengthTag & 0xff) == 0x81) {
                                            BuleDoDataConstants.gble_rec_valid_data.Length =
                                                    BuleDoDataConstants.RxBuffer[7] & 0xff;
                                            contentStart = 8;
                                        } else if ((lengthTag & 0xff) == 0x82) {
                                            BuleDoDataConstants.gble_rec_valid_data.Length =
                                                    (BuleDoDataConstants.RxBuffer[7] & 0xff) << 8;
                                            BuleDoDataConstants.gble_rec_valid_data.Length +=
                                                    BuleDoDataConstants.RxBuffer[8] & 0xff;
                                            contentStart = 9;
                                        } else {
                                            BuleDoDataConstants.gble_rec_valid_data.Length =
                                                    BuleDoDataConstants.RxBuffer[6] & 0xff;
                                            contentStart = 7;
                                        }
                                        if (!isContentInRange(contentStart,
                                                BuleDoDataConstants.gble_rec_valid_data.Length)) {
                                            analysisResult = -4;
                                            break analysis;
                                        }
                                        System.arraycopy(BuleDoDataConstants.RxBuffer, contentStart,
                                                BuleDoDataConstants.gble_rec_valid_data.Content, 0,
                                                BuleDoDataConstants.gble_rec_valid_data.Length);
                                    }
                                    ActionUtil.showLogI("BuleDoDataConstants.gble_rec_valid_data.Length:"
                                            + BuleDoDataConstants.gble_rec_valid_data.Length);
                                    if (!ProtocolUtils.isTPDU()) {
                                        byte[] tpdu = ActionUtil.apdu2tpdu(
                                                BuleDoDataConstants.gble_rec_valid_data.Content,
                                                BuleDoDataConstants.gble_rec_valid_data.Length);
                                        BuleDoDataConstants.gble_rec_valid_data.Length = tpdu.length;
                                        System.arraycopy(tpdu, 0,
                                                BuleDoDataConstants.gble_rec_valid_data.Content, 0, tpdu.length);
                                    }
                                    break parsed;
                                }
                                analysisResult = -4;
                                break analysis;
                            }
                            if (frameType == (byte) 0xB5) {
                                // 0xB5 has no data-type byte, so its low-byte-first length sits at
                                // bytes 2 and 3 and its TLV fields sit one byte earlier than in
                                // 0xB2. Its content is not passed through apdu2tpdu.
                                int dataLen = ((BuleDoDataConstants.RxBuffer[3] & 0xff) << 8)
                                        + (BuleDoDataConstants.RxBuffer[2] & 0xff);
                                BuleDoDataConstants.gble_rec_valid_data.Length = dataLen;
                                if (dataLen <= 1400 && dataLen >= 0) {
                                    if ((BuleDoDataConstants.RxBuffer[4] & 0xff) == 0x81) {
                                        byte lengthTag = BuleDoDataConstants.RxBuffer[5];
                                        int contentStart;
                                        if ((lengthTag & 0xff) == 0x81) {
                                            BuleDoDataConstants.gble_rec_valid_data.Length =
                                                    BuleDoDataConstants.RxBuffer[6] & 0xff;
                                            contentStart = 7;
                                        } else if ((lengthTag & 0xff) == 0x82) {
                                            BuleDoDataConstants.gble_rec_valid_data.Length =
                                                    (BuleDoDataConstants.RxBuffer[6] & 0xff) << 8;
                                            BuleDoDataConstants.gble_rec_valid_data.Length +=
                                                    BuleDoDataConstants.RxBuffer[7] & 0xff;
                                            contentStart = 8;
                                        } else {
                                            BuleDoDataConstants.gble_rec_valid_data.Length =
                                                    BuleDoDataConstants.RxBuffer[5] & 0xff;
                                            contentStart = 6;
                                        }
                                        if (!isContentInRange(contentStart,
                                                BuleDoDataConstants.gble_rec_valid_data.Length)) {
                                            analysisResult = -4;
                                            break analysis;
                                        }
                                        System.arraycopy(BuleDoDataConstants.RxBuffer, contentStart,
                                                BuleDoDataConstants.gble_rec_valid_data.Content, 0,
                                                BuleDoDataConstants.gble_rec_valid_data.Length);
                                    }
                                    break parsed;
                                }
                                analysisResult = -4;
                                break analysis;
                            }
                            // Any other protocol 2 frame type is logged and falls through to -2.
                            ActionUtil.showLogW("未找到 "
                                    + (int) BuleDoDataConstants.gble_rec_valid_data.FrameType + " 类型");
                        }
                    }
                    analysisResult = -2;
                    break analysis;
                }
                // Every branch that breaks out of parsed arrives here with a result of 0.
                ActionUtil.showLogI("完成当前  " + (int) BuleDoDataConstants.gble_rec_valid_data.FrameType
                        + " 通道数据处理,总长：" + BuleDoDataConstants.gble_rec_valid_data.Length);
                analysisResult = 0;
            }
        }
        // All parsing failures share code 9904; the specific negative result appears only in the
        // log.
        if (analysisResult != 0) {
            serviceStatus.ServiceCode = 9904;
            serviceStatus.ServiceInfo = "analysis fail!";
            ActionUtil.showLogW("Error::analysis fail: " + analysisResult);
            return serviceStatus;
        }

        // The 9000 check runs only when both a channel and a command type were given.
        if (!channel.equals("") && !cmdType.equals("")) {
            // 应答为若干条 [序号][长度][数据...SW1 SW2]，每条的 SW 都必须是 9000
            byte[] content = BuleDoDataConstants.gble_rec_valid_data.Content;
            int contentLen = BuleDoDataConstants.gble_rec_valid_data.Length;
            int checkResult;
            check9000: {
                // Content shorter than 4 bytes fails with -3 before any item is read.
                if (contentLen >= 4) {
                    int pos = 0;
                    while (pos < contentLen) {
                        int lenPos = pos + 1;
                        byte itemNo = content[pos];
                        byte itemLen = content[lenPos];
                        // itemLen counts the item's data including its two status bytes. SW1
                        // therefore sits at lenPos + itemLen - 1, and the next item starts two
                        // bytes past SW1. For 01 03 AA 90 00 the status is at indexes 3 and 4, and
                        // the next item would start at 5.
                        int swPos = lenPos + (itemLen - 1);
                        // itemLen is a signed byte, so values of 0x80 and above are negative and
                        // fail with -2, as do 0 and 1.
                        if (itemLen >= 2) {
                            String sw1 = CommonFunct.byte_to_hexstring(content[swPos]);
                            int sw2Pos = swPos + 1;
                            ActionUtil.showLogI("9000校验第" + (int) itemNo + " 条 " + sw1 + "  "
                                    + CommonFunct.byte_to_hexstring(content[sw2Pos]));
                            // An item whose status is not 90 00 stops the check with -1. The check
                            // passes only when every item passes and pos reaches or passes
                            // contentLen.
                            if (content[swPos] == (byte) 0x90 && content[sw2Pos] == 0) {
                                pos = swPos + 2;
                                continue;
                            }
                            checkResult = -1;
                            break check9000;
                        }
                        ActionUtil.showLogW("9000校验第" + (int) itemNo + " 条长度 " + (int) itemLen);
                        checkResult = -2;
                        break check9000;
                    }
                    checkResult = 0;
                } else {
                    ActionUtil.showLogW("9000校验长度 " + contentLen);
                    checkResult = -3;
                }
            }
            if (checkResult != 0) {
                serviceStatus.ServiceCode = 9905;
                serviceStatus.ServiceInfo = "decode_IS9000() fail!";
                ActionUtil.showLogW("Error::decode_IS9000() fail: " + checkResult);
                return serviceStatus;
            }
        }

        // On success, ServiceInfo holds the parsed content as hex, limited to Length bytes.
        serviceStatus.ServiceInfo = CommonFunct.byte_to_hexstring(
                BuleDoDataConstants.gble_rec_valid_data.Content,
                BuleDoDataConstants.gble_rec_valid_data.Length);
        serviceStatus.ServiceCode = 0;
        ActionUtil.showLogI("/**********************************Runing::Do transCommand() end!*******************/");
        return serviceStatus;
    }

    /** 选择目录 */
    public ServiceStatus selectDir(String dir, String channel, String cmdType) {
        // Appends dir to a fixed hex prefix and sends it through transCommand with the given
        // channel and type, so the same framing and 9000 rules apply.
        ActionUtil.showLogI("/******************Runing::Do selectDir(String dir, String channel,String cmdtype) start!********************/");
        if (serviceStatus == null) serviceStatus = new ServiceStatus();

        serviceStatus = transCommand("010700A4000002" + dir, channel, cmdType);
        if (serviceStatus.ServiceCode != 0) {
            ActionUtil.showLogW("Error::Do transCommand() fail： " + serviceStatus.ServiceCode);
            // Any transCommand failure is reported as 1502, replacing the specific code, which is
            // only logged.
            serviceStatus.ServiceCode = 1502;
            serviceStatus.ServiceInfo = "transCommand() fail";
            return serviceStatus;
        }
        serviceStatus.ServiceCode = 0;
        // On success ServiceInfo gets a fixed message, so the hex response is not returned. It
        // stays in gble_rec_valid_data until the next transCommand resets it.
        serviceStatus.ServiceInfo = "selectDir() success !";
        ActionUtil.showLogI("/*******************Runing::Do selectDir(String dir, String channel,String cmdtype) end!******************/");
        return serviceStatus;
    }

    /** 获取随机数 */
    public ServiceStatus getRandom(CallBack cback, String channel, String cmdType) {
        // Sends a fixed command and expects one response item: item number, length 6, four random
        // bytes and two status bytes. On success the four bytes go to gGetRandom.rand, to cback
        // and to ServiceInfo.
        ActionUtil.showLogI("/******************Runing::Do getRandom(String channel,String cmdType) start!********************/");
        if (serviceStatus == null) serviceStatus = new ServiceStatus();

        // A transCommand failure becomes 1601, with the specific code logged.
        serviceStatus = transCommand("01050084000004", channel, cmdType);
        if (serviceStatus.ServiceCode != 0) {
            ActionUtil.showLogW("Error::Do transCommand() fail： " + serviceStatus.ServiceCode);
            serviceStatus.ServiceCode = 1601;
            serviceStatus.ServiceInfo = "transCommand() fail";
            return serviceStatus;
        }

        int randomResult = 0;
        // A response shorter than 2 bytes gives -3.
        if (BuleDoDataConstants.gble_rec_valid_data.Length >= 2) {
            BuleDoDataConstants.gGetRandom.cmdNum    = BuleDoDataConstants.gble_rec_valid_data.Content[0];
            BuleDoDataConstants.gGetRandom.cmdLength = BuleDoDataConstants.gble_rec_valid_data.Content[1];

            // With length 6 the status bytes sit at Content indexes 6 and 7. Any other length
            // gives -2 and leaves cback untouched.
            if (BuleDoDataConstants.gGetRandom.cmdLength == 6) {
                BuleDoDataConstants.gGetRandom.b_SW[0] =
                        BuleDoDataConstants.gble_rec_valid_data.Content[BuleDoDataConstants.gGetRandom.cmdLength];
                BuleDoDataConstants.gGetRandom.b_SW[1] =
                        BuleDoDataConstants.gble_rec_valid_data.Content[BuleDoDataConstants.gGetRandom.cmdLength + 1];

                // This status check matters when the channel or command type was empty, because
                // transCommand then skips its own 9000 check. A non-9000 status is passed to cback
                // as its code and gives -1.
                if (BuleDoDataConstants.gGetRandom.b_SW[0] == (byte) 0x90
                        && BuleDoDataConstants.gGetRandom.b_SW[1] == (byte) 0x00) {
                    int contentPos = 2;
                    // The random bytes are Content indexes 2 to 5, between the length byte and the
                    // status bytes.
                    for (int i = 0; i < 4; i++) {
                        BuleDoDataConstants.gGetRandom.rand[i] = BuleDoDataConstants.gble_rec_valid_data.Content[contentPos++];
                    }
                    // cback is dereferenced only on the paths that reach the status check, so it
                    // must be non-null whenever the item length is 6.
                    cback.setCode("9000");
                    cback.setData(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gGetRandom.rand, 4));
                } else {
                    cback.setCode(CommonFunct.byte_to_hexstring(BuleDoDataConstants.gGetRandom.b_SW, 2));
                    randomResult = -1;
                }
            } else {
                randomResult = -2;
            }
        } else {
            randomResult = -3;
        }

        // All parse failures become 1602; the specific value is only logged.
        if (randomResult != 0) {
            ActionUtil.showLogW("Error::Do getRandom() fail： " + randomResult);
            serviceStatus.ServiceCode = 1602;
            serviceStatus.ServiceInfo = "getRandom() fail";
            return serviceStatus;
        }
        serviceStatus.ServiceCode = 0;
        serviceStatus.ServiceInfo = CommonFunct.byte_to_hexstring(BuleDoDataConstants.gGetRandom.rand, 4);
        ActionUtil.showLogI("/*******************Runing::Do getRandom(String channel,String cmdType) end!******************/");
        return serviceStatus;
    }

    /** 检查 TLV 内层长度是否落在接收缓冲区与内容缓冲区范围内 */
    private static boolean isContentInRange(int contentStart, int length) {
        // RxBuffer and Content each hold at least 1400 bytes, since transCommand clears that many.
        // For contentStart 9 and length 261, the copy reads RxBuffer up to index 269 and writes
        // Content up to index 260.
        return length >= 0
                && length <= BuleDoDataConstants.gble_rec_valid_data.Content.length
                && contentStart + length <= BuleDoDataConstants.RxBuffer.length;
    }
}
