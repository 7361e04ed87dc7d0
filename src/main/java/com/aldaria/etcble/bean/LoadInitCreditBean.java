/*
 * Collects the values of one credit-load step in a single object: seven text fields, one integer
 * amount, an accessor pair for each, and a toString. The fields are public and the accessors only
 * read or assign, so both routes reach the same values.
 */
package com.aldaria.etcble.bean;

public class LoadInitCreditBean {


    public String balance;

    public String tranNum;

    public String keyVersion;

    public String keyIndex;

    public String random;

    public String mac1;

    public String termTranSern;

    /**
     * This is the only numeric field, so an instance whose setCreditMoney was never called reports
     * 0 here while its String fields stay null.
     */
    public int creditMoney;

    public String getBalance() {
        return balance;
    }

    public int getCreditMoney() {
        return creditMoney;
    }

    public String getKeyIndex() {
        return keyIndex;
    }

    public String getKeyVersion() {
        return keyVersion;
    }

    public String getMac1() {
        return mac1;
    }

    public String getRandom() {
        return random;
    }

    public String getTermTranSern() {
        return termTranSern;
    }

    public String getTranNum() {
        return tranNum;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCreditMoney(int creditMoney) {
        this.creditMoney = creditMoney;
    }

    public void setKeyIndex(String keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setKeyVersion(String keyVersion) {
        this.keyVersion = keyVersion;
    }

    public void setMac1(String mac1) {
        this.mac1 = mac1;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public void setTermTranSern(String termTranSern) {
        this.termTranSern = termTranSern;
    }

    public void setTranNum(String tranNum) {
        this.tranNum = tranNum;
    }

    @Override
    public String toString() {
        // String fields print inside single quotes and creditMoney prints bare, so an unset string
        // shows as 'null' while an unset amount shows as 0.
        return "LoadInitCreditBean{" +
                "balance='" + balance + '\'' +
                ", tranNum='" + tranNum + '\'' +
                ", keyVersion='" + keyVersion + '\'' +
                ", keyIndex='" + keyIndex + '\'' +
                ", random='" + random + '\'' +
                ", mac1='" + mac1 + '\'' +
                ", termTranSern='" + termTranSern + '\'' +
                ", creditMoney=" + creditMoney +
                '}';
    }

}
