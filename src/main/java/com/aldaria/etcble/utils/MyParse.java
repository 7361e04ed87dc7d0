/*
 * Converts between byte arrays and hex text with CommonFunct's helpers: Frame2String gives
 * uppercase hex, and str2bytes reads two characters per byte and ignores an odd last character.
 */
package com.aldaria.etcble.utils;

public class MyParse {

    /**
     * comment:字节转十六进制字符串(大写)
     */
    public static String Frame2String(byte[] frame) {
        return CommonFunct.byte_to_hexstring(frame, frame.length).toUpperCase();
    }

    /**
     * comment:十六进制字符串转字节，每两个字符一个字节
     */
    public static byte[] str2bytes(String str) {
        byte[] src = str.getBytes();
        byte[] ret = new byte[src.length / 2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = CommonFunct.uniteBytes(src[i * 2], src[i * 2 + 1]);
        }
        return ret;
    }
}
