package com.aldaria.etcble.bean;

/**
 * Filled by a command for its caller: the card's status word as code and the answer as data.
 */
public class CallBack {

    public String code;
    public String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }
}
