/*
 * Holds six lists of DeviceModeEntity, one per named feature key, as a plain bean filled through
 * its setters and read through its getters. No list is created here, so each field stays null
 * until its setter runs, and callers must check for null before iterating.
 */
package com.sytarix.bridge.entity;

import java.util.List;

public class DeviceWhiteEntity {

    /**
     * The field keeps the upper-case name H264, while its accessors are getH264 and setH264; H265
     * follows the same pattern.
     */
    private List<DeviceModeEntity> H264;

    private List<DeviceModeEntity> H265;

    private List<DeviceModeEntity> huaweiLowLatency;

    private List<DeviceModeEntity> openGL;

    private List<DeviceModeEntity> rendGrayBars;

    private List<DeviceModeEntity> videoFormat;

    public List<DeviceModeEntity> getH264() {
        return H264;
    }

    public List<DeviceModeEntity> getH265() {
        return H265;
    }

    public List<DeviceModeEntity> getHuaweiLowLatency() {
        return huaweiLowLatency;
    }

    public List<DeviceModeEntity> getOpenGL() {
        return openGL;
    }

    public List<DeviceModeEntity> getRendGrayBars() {
        return rendGrayBars;
    }

    public List<DeviceModeEntity> getVideoFormat() {
        return videoFormat;
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list show
     * through getH264.
     */
    public void setH264(List<DeviceModeEntity> h264) {
        this.H264 = h264;
    }

    public void setH265(List<DeviceModeEntity> h265) {
        this.H265 = h265;
    }

    public void setHuaweiLowLatency(List<DeviceModeEntity> huaweiLowLatency) {
        this.huaweiLowLatency = huaweiLowLatency;
    }

    public void setOpenGL(List<DeviceModeEntity> openGL) {
        this.openGL = openGL;
    }

    public void setRendGrayBars(List<DeviceModeEntity> rendGrayBars) {
        this.rendGrayBars = rendGrayBars;
    }

    public void setVideoFormat(List<DeviceModeEntity> videoFormat) {
        this.videoFormat = videoFormat;
    }
}
