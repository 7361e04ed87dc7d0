/*
 * Carries four integer settings with plain getters, setters and a toString. Nothing validates them
 * or ties one to another.
 */
package com.aldaria.etcble.bean;

public class ProtocolBean {

    /**
     * Capitalised unlike its siblings; the setter's parameter is lower-case, so the assignment
     * needs no this prefix.
     */
    public int BleLargePackDataLen;
    public int protocolType;
    /**
     * isTLV and isTPDU are ints rather than booleans, so they default to 0 and any other value
     * must be interpreted by whoever reads them.
     */
    public int isTLV;
    public int isTPDU;

    public int getBleLargePackDataLen() {
        return BleLargePackDataLen;
    }

    public int getIsTLV() {
        return isTLV;
    }

    public int getIsTPDU() {
        return isTPDU;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setBleLargePackDataLen(int bleLargePackDataLen) {
        BleLargePackDataLen = bleLargePackDataLen;
    }

    public void setIsTLV(int isTLV) {
        this.isTLV = isTLV;
    }

    public void setIsTPDU(int isTPDU) {
        this.isTPDU = isTPDU;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    @Override
    public String toString() {
        return "ProtocolBean{" +
                "BleLargePackDataLen=" + BleLargePackDataLen +
                ", protocolType=" + protocolType +
                ", isTLV=" + isTLV +
                ", isTPDU=" + isTPDU +
                '}';
    }
}
