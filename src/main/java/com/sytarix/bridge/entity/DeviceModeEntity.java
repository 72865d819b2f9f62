package com.sytarix.bridge.entity;

/**
 * One device model of a decoder whitelist; m is the model name as Build.MODEL reports it.
 */
public class DeviceModeEntity {

    private String m;

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }
}
