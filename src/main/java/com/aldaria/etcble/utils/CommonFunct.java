/*
 * Static helpers for decoding card and OBU data: hex digit and hex string conversion, big-endian
 * byte-to-number assembly, trimming at the first 0x00 or 0xFF, Unix-seconds formatting, GB2312
 * plate decoding, and lookup of code bytes into Chinese display labels. Each method stands alone
 * and keeps no state.
 */
package com.aldaria.etcble.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommonFunct {


    /**
     * src0 and src1 are ASCII hex digits: '3' and 'A' decode to 3 and 10, the first is shifted to
     * 0x30, and XOR gives 0x3A; a non-hex digit makes Byte.decode throw NumberFormatException.
     */
    public static byte uniteBytes(byte src0, byte src1) {
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0}))
                .byteValue();
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + new String(new byte[]{src1}))
                .byteValue();
        return (byte) (b0 ^ b1);
    }

    /**
     * comment:字节转字符串，用于输出调试信息
     *
     * @param b （字节）
     * @return 字符串
     */
    public static String byte_to_hexstring(byte b) {
        int value = b;
        String ret = "";

        // Negative bytes are lifted into 128..255 and values below 16 get a leading zero, so the
        // output is always two lowercase digits: -1 gives "ff", 5 gives "05".
        if (value < 0) {
            value += 256;
        } else if (value < 16) {
            ret += "0";
        }
        ret += Integer.toString(value, 16);
        return ret;
    }

    /**
     * comment:字节转字符串，用于输出调试信息
     *
     * @param b 字节，nbyte 字节长度
     * @return 字符串
     */
    public static String byte_to_hexstring(byte[] b, int nbyte) {
        String ret = "";
        // Only the first nbyte bytes are converted, each as in the single-byte version; an nbyte
        // larger than b.length throws.
        for (int i = 0; i < nbyte; i++) {
            int value = b[i];
            if (value < 0) {
                value += 256;
            } else if (value < 16) {
                ret += "0";
            }
            ret += Integer.toString(value, 16);
        }
        return ret;
    }

    /**
     * comment: 将字节转化为int值
     *
     * @param b 字节，长度必须为4
     * @return int值
     */
    public static int hexByte2Int(byte[] b) {
        if (b != null && b.length == 4) {
            // Big-endian: {00, 00, 01, 02} gives 258. Bytes FF FF FF FF also give -1, so -1 alone
            // does not mark bad input.
            return ((b[0] & 0xFF) << 24) + ((b[1] & 0xFF) << 16) + ((b[2] & 0xFF) << 8) + (b[3] & 0xFF);
        } else {
            return -1;
        }
    }

    /**
     * 截取数组中首个空值(0或FF)之前的数据，没有空值或首字节即为空值时返回null
     *
     * @param bytes
     * @return
     */
    public static byte[] remove_zero_bytes(byte bytes[]) {
        for (int i = 0; i < bytes.length; i++) {
            // (byte) 0xFF and (byte) -1 are the same value. Example: {31, 32, 00, 33} returns {31,
            // 32}.
            if (bytes[i] == (byte) 0xFF || bytes[i] == (byte) 0x00 || bytes[i] == (byte) -1) {
                if (i <= 0) {
                    break;
                } else {
                    byte[] resultBytes = new byte[i];
                    System.arraycopy(bytes, 0, resultBytes, 0, i);
                    return resultBytes;

                }
            }
        }
        return null;
    }

    /**
     * comment: 将IC卡的时间转换为PC格式的时间
     *
     * @param timeStamp Unix时间戳(精确到秒)
     * @param format    时间格式，为空时使用yyyyMMddHHmmss
     * @return 时间戳转换成时间
     */
    public static String TimeStamp2Date(String timeStamp, String format) {
        if (TextUtils.isEmpty(format))
            format = "yyyyMMddHHmmss";
        // Seconds are scaled to milliseconds and the pattern is applied in the device's default
        // time zone; a non-numeric timeStamp throws NumberFormatException.
        Long histime = Long.parseLong(timeStamp) * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(new Date(histime));
    }

    /**
     * comment: 将Byte转换为Long
     *
     * @param b
     * @param len 需要转换的字节长度
     * @return
     */
    public static long bytesToLong(byte[] b, int len) {
        long s = 0;
        for (int i = 0; i < b.length; i++) {
            // Byte i is shifted left by (len - 1 - i) bytes, so with len equal to b.length the
            // result is big-endian: {01, 02} with len 2 gives 258.
            s += (long) (b[i] & 0xff) << (len - 1 - i) * 8;
        }
        return s;
    }

    /**
     * 获取obu系统数据的车牌号
     *
     * @return
     */
    public static String GetObuSysInfo_PlateNum(byte obuSysinfo[], int tagIndex, int startIndex, int endIndex) {
        // Copies the bytes from startIndex up to but not including endIndex and decodes them as
        // GB2312; if that charset is unavailable, the empty string is returned.
        int plateNumLen = endIndex - startIndex;
        byte[] plateNumBytes = new byte[plateNumLen];
        for (int i = 0; i < plateNumLen; i++) {
            plateNumBytes[i] = obuSysinfo[startIndex + i];
        }
        String gbPlateNum = "";
        try {
            gbPlateNum = new String(plateNumBytes, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return gbPlateNum;
    }

    /**
     * 获取obu车牌颜色
     *
     * @return
     */
    public static String GetObuVehInfo_VehPlateColor(byte obuVeh[], int tagIndex) {
        String color = "";
        // The first two bytes are written in unpadded hex and joined, so {00, 01} makes "01".
        // Codes 00 to 04 map to blue, yellow, black, white and factory default; anything else maps
        // to the illegal label, including negative bytes, which produce a minus sign.
        for (int i = 0; i < 2; i++) {
            color = color + Integer.toString(obuVeh[i], 16);
        }
        if (color.equals("00")) {
            return "蓝色";
        } else if (color.equals("01")) {
            return "黄色";
        } else if (color.equals("02")) {
            return "黑色";
        } else if (color.equals("03")) {
            return "白色";
        } else if (color.equals("04")) {
            return "出厂默认";
        } else {
            return "非法";
        }
    }

    public static String GetObuSysInfo_CardType(byte cardType) {
        // Codes 0x00-0x05, 0x15-0x1A and 0x33-0x37 have labels; any other value returns the
        // other-type label.
        switch (cardType) {
            case 0x00:
                return "正常通行卡";
            case 0x01:
                return "测试通行卡";
            case 0x02:
                return "预编码通行卡";
            case 0x03:
                return "公务卡";
            case 0x04:
                return "预付卡";
            case 0x05:
                return "ETC电子标签";
            case 0x15:
                return "年／月票卡";
            case 0x16:
                return "ETC储值卡";
            case 0x17:
                return "ETC记账卡";
            case 0x18:
                return "PSAM卡";
            case 0x19:
                return "ISAM卡";
            case 0x1A:
                return "ETC公务卡";
            case 0x33:
                return "收费员工作卡";
            case 0x34:
                return "值班员工作卡";
            case 0x35:
                return "维修员工作卡";
            case 0x36:
                return "维护员工作卡";
            case 0x37:
                return "高级维护员卡";
            default:
                return "其它类型";
        }
    }

    /**
     * 获取obu车辆型号
     *
     * @return
     */
    public static String GetObuVehInfo_VehClass(byte vehClass) {
        // The (byte) casts let 0xFF match in a byte switch. Codes 0x01 to 0x0D map to classes one
        // to thirteen, 0xFF to factory default, and others to illegal.
        switch (vehClass) {
            case (byte) 0x01:
                return "一类车";
            case (byte) 0x02:
                return "二类车";
            case (byte) 0x03:
                return "三类车";
            case (byte) 0x04:
                return "四类车";
            case (byte) 0x05:
                return "五类车";
            case (byte) 0x06:
                return "六类车";
            case (byte) 0x07:
                return "七类车";
            case (byte) 0x08:
                return "八类车";
            case (byte) 0x09:
                return "九类车";
            case (byte) 0x0A:
                return "十类车";
            case (byte) 0x0B:
                return "十一类车";
            case (byte) 0x0C:
                return "十二类车";
            case (byte) 0x0D:
                return "十三类车";
            case (byte) 0xFF:
                return "出厂默认";
            default:
                return "非法";
        }
    }

    public static String GetObuVehInfo_VehUserType(byte vehUserType) {
        // Only 0x00, 0x01 and 0xFF have labels; every other value returns the illegal label.
        switch (vehUserType) {
            case (byte) 0x00:
                return "公务车车卡绑定用户";
            case (byte) 0x01:
                return "商业运营车辆车卡绑定用户";
            case (byte) 0xFF:
                return "出厂默认";
            default:
                return "非法";
        }
    }
}
