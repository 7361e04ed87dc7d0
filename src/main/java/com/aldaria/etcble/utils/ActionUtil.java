/*
 * Converts command frames between two block layouts, tests whether the BLE link state is complete,
 * and logs under one tag. The APDU layout is a block-count byte followed by [length][data] blocks.
 * The TPDU layout drops the count and prefixes each block with its 1-based index as
 * [index][length][data]. Both converters log their result in hex through MyParse.Frame2String.
 */
package com.aldaria.etcble.utils;

import android.util.Log;

import com.aldaria.etcble.constants.BuleCommonConstants;

public class ActionUtil {

    /***
     * comment:用于APDU转换为TPDU
     * @param Frame 要转化的APDU格式数据
     * @param nCmdLen APDU格式数据长度
     */

    public static byte[] apdu2tpdu(byte[] Frame, int nCmdLen) {
        // Each block gains one index byte and the count byte is dropped, so 10 spare bytes cover
        // ten blocks, the same limit as aTemp and aData.
        byte[] cmdTPDU = new byte[nCmdLen + 10];//可能是最坏的情况
        byte[] aTemp = new byte[10];//字节数组
        byte[][] aData = new byte[10][256];

        int nLen, i, j, nNum;
        int nIdx = 0;
        i = 0;

        // Example: Frame {02, 01, AA, 02, BB, CC} with nCmdLen 6 yields blocks {AA} and {BB, CC},
        // which the second loop writes as {01, 01, AA, 02, 02, BB, CC}.
        nNum = Frame[i++];//APDU包含数据块的个数

        while (i < nCmdLen) {
            nLen = Frame[i++];
            aTemp[nIdx] = (byte) nLen;
            for (j = 0; j < nLen; j++) {
                aData[nIdx][j] = Frame[i++];
            }
            nIdx++;
        }
        i = 0;
        for (j = 0; j < nNum; j++) {
            cmdTPDU[i++] = (byte) (j + 1);
            cmdTPDU[i++] = aTemp[j];
            for (int k = 0; k < aTemp[j]; k++) {
                cmdTPDU[i++] = aData[j][k];
            }
        }
        byte[] cmdTPDU_new = new byte[i];
        System.arraycopy(cmdTPDU, 0, cmdTPDU_new, 0, i);
        String cmdTPDU_Str = MyParse.Frame2String(cmdTPDU_new);
        ActionUtil.showLogI("cmdTPDU_Str = " + cmdTPDU_Str);
        return cmdTPDU_new;
    }


    /***
     * comment:用于TPDU转换为APDU
     * @param msg 要转化的TPDU格式数据，字符串形式。
     */

    public static String tpdu2apdu(String msg) {
        String cmdAPDU_Str = null;
        byte[] aTest = MyParse.str2bytes(msg);
        int i = 0;
        byte[] aTemp = new byte[10];//保存每组数据的长度
        byte[][] aData = new byte[10][20];//假定最坏的情况
        // 1 + 10 × (1 + 20) = 211 bytes, room for a count byte and ten full blocks.
        byte[] cmdAPDU = new byte[1 + aTemp.length * (1 + aData[0].length)];//假定最坏的情况
        int nTestLen = aTest.length;//需要转换的长度
        int nIdx;
        int j = 0;
        int k = 0;
        int nNum = 0;//数据块个数
        int nLen;//真实的数据长度

        //解析TPDU各数据块
        nLen = 0;
        i = 0;
        while (i + 1 < nTestLen) {
            nIdx = aTest[i++];
            nLen = aTest[i++] & 0xff;
            // Parsing stops at the first index outside 1..10, length over 20, or block running
            // past the input. Each block lands in the slot named by its index and nNum becomes the
            // index of the last accepted block, so a skipped index yields a zero-length block. For
            // example, bytes {01, 01, AA, 02, 02, BB, CC} give APDU {02, 01, AA, 02, BB, CC}.
            if (nIdx < 1 || nIdx > aTemp.length || nLen > aData[nIdx - 1].length || i + nLen > nTestLen) {
                break;
            }
            nNum = nIdx;
            aTemp[nIdx - 1] = (byte) nLen;
            for (j = 0; j < nLen; j++) {
                aData[nIdx - 1][j] = aTest[i++];
            }

        }

        //重新输出为APDU格式
        //数据块数
        i = 0;
        j = 1;
        cmdAPDU[i] = (byte) nNum;
        for (int n = 0; n < nNum; n++) {
            cmdAPDU[j++] = aTemp[n];
            for (k = 0; k < aTemp[n]; k++) {
                cmdAPDU[j++] = aData[n][k];
            }
        }
        byte[] cmdAPDU_new = new byte[j];
        System.arraycopy(cmdAPDU, 0, cmdAPDU_new, 0, j);
        cmdAPDU_Str = MyParse.Frame2String(cmdAPDU_new);
        ActionUtil.showLogI("cmdAPDU_Str = " + cmdAPDU_Str);
        return cmdAPDU_Str;
    }

    /**
     * ble通讯是否已连接
     *
     * @return true:已连接 false:未连接
     */
    public static boolean getCheck() {
        // A connected mState alone is not enough; the service, device and adapter references must
        // also be set.
        if (BuleCommonConstants.mState == BuleCommonConstants.UART_PROFILE_DISCONNECTED || null == BuleCommonConstants.mBleService
                || null == BuleCommonConstants.mDevice || null == BuleCommonConstants.mBluetoothAdapter) {
            return false;
        }
        return true;
    }

    /**
     * comment: 用于输出调试信息
     * @param str
     */
    public static void showLogI(String str) {
        Log.i("wjsdk.jar",str);
    }
    public static void showLogW(String str) {
        Log.w("wjsdk.jar",str);
    }
}
