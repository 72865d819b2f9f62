/*
 * Holds three lists of DeviceModeEntity records, keyed H264, H265 and openGL, as a plain bean that
 * fastjson fills and writes through its public fields, getters and setters.
 */
package com.sytarix.gamesdk.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DeviceWhiteEntity {
    public List<DeviceModeEntity> H264;
    public List<DeviceModeEntity> H265;
    public List<DeviceModeEntity> openGL;
    /**
     * The explicit name keeps the JSON key as H264 instead of a lowercased name derived from the
     * getter.
     */
    @JSONField(name="H264")
    public List<DeviceModeEntity> getH264() {
        return H264;
    }

    @JSONField(name="H265")
    public List<DeviceModeEntity> getH265() {
        return H265;
    }

    @JSONField(name="openGL")
    public List<DeviceModeEntity> getOpenGL() {
        return openGL;
    }

    public void setH264(List<DeviceModeEntity> h264) {
        H264 = h264;
    }

    public void setH265(List<DeviceModeEntity> h265) {
        H265 = h265;
    }

    public void setOpenGL(List<DeviceModeEntity> openGL) {
        this.openGL = openGL;
    }
}
