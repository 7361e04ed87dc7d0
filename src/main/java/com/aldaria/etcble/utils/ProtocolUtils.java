/*
 * Reads protocol settings from BuleCommonConstants.mProtocolBean and supplies defaults when it is
 * null or a field is zero. A null bean means TPDU on, TLV on, protocol type 1 and large-packet
 * length 95.
 */
package com.aldaria.etcble.utils;

import com.aldaria.etcble.constants.BuleCommonConstants;

public class ProtocolUtils {
    public static boolean isTPDU() {
        if (BuleCommonConstants.mProtocolBean != null) {
            // A zero flag means enabled, so any non-zero value turns TPDU off.
            if (BuleCommonConstants.mProtocolBean.getIsTPDU() == 0) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    public static boolean isTLV() {
        if (BuleCommonConstants.mProtocolBean != null) {
            if (BuleCommonConstants.mProtocolBean.getIsTLV() == 0) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }


    public static int getProtocolType() {
        if (BuleCommonConstants.mProtocolBean != null) {
            // A stored 0 is returned as 0; only a null bean yields 1.
            if (BuleCommonConstants.mProtocolBean.getProtocolType() == 0) {
                return 0;
            }
            return BuleCommonConstants.mProtocolBean.getProtocolType();
        } else {
            return 1;
        }
    }


    public static int getBleLargePackDataLen() {
        if (BuleCommonConstants.mProtocolBean != null) {
            // A stored 0 counts as unset and becomes 255, while a null bean gives 95.
            if (BuleCommonConstants.mProtocolBean.getBleLargePackDataLen() == 0) {
                return 255;
            }
            return BuleCommonConstants.mProtocolBean.getBleLargePackDataLen();
        } else {
            return 95;
        }
    }
}
