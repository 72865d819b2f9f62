/*
 * Collects the device, app, version and progress fields reported for one plugin update step, all
 * filled through setters. Progress is tracked by four state ints for upload, install, effect and
 * back, plus a type code and the updateTaskInfo flag. resetAllState puts those six back to their
 * none values and leaves the descriptive fields in place. Every String getter maps null to an
 * empty string, so readers never see null text, and the int and long fields start at 0 until set.
 */
package com.sytarix.gamesdk.entity;

import com.sytarix.gamesdk.entity._enum.PluginActionStateEnum;
import com.sytarix.gamesdk.entity._enum.PluginUpdateTypeEnum;

public class PluginUpdateAction {

    private String androidVersion;
    private String appEnv;
    private String appPackName;
    /**
     * backState, effectState, installState and uploadState are the four progress fields that
     * resetAllState sets to PluginActionStateEnum.NONE.value.
     */
    private int backState;
    /**
     * The banner fields (day, message, count, status) are plain values copied in through setters;
     * nothing here reads or checks them.
     */
    private int bannerDay;
    private String bannerMsg;
    private int bannerNum;
    private int bannerStatus;
    private String deviceId;
    private int effectState;
    private String equipment;
    private String grayLabel;
    private String hardware;
    private int installState;
    private String model;
    private String msg;
    private boolean updateTaskInfo = false;
    private long nowTime;
    private String oldVersion;
    private String regionName;
    private String taskId;
    private String tenantId;
    /**
     * resetAllState writes PluginUpdateTypeEnum.NONE.value into this field but leaves updateType,
     * a separate int, unchanged.
     */
    private int type;
    private int updateType;
    private int uploadState;
    private String userId;
    private String version;

    public String getAndroidVersion() {
        return androidVersion == null ? "" : androidVersion;
    }

    public String getAppEnv() {
        return appEnv == null ? "" : appEnv;
    }

    public String getAppPackName() {
        return appPackName == null ? "" : appPackName;
    }

    public int getBackState() {
        return backState;
    }

    public int getBannerDay() {
        return bannerDay;
    }

    public String getBannerMsg() {
        return bannerMsg == null ? "" : bannerMsg;
    }

    public int getBannerNum() {
        return bannerNum;
    }

    public int getBannerStatus() {
        return bannerStatus;
    }

    public String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }

    public int getEffectState() {
        return effectState;
    }

    public String getEquipment() {
        return equipment == null ? "" : equipment;
    }

    public String getGrayLabel() {
        return grayLabel == null ? "" : grayLabel;
    }

    public String getHardware() {
        return hardware == null ? "" : hardware;
    }

    public int getInstallState() {
        return installState;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public long getNowTime() {
        return nowTime;
    }

    public String getOldVersion() {
        return oldVersion == null ? "" : oldVersion;
    }

    public String getRegionName() {
        return regionName == null ? "" : regionName;
    }

    public String getTaskId() {
        return taskId == null ? "" : taskId;
    }

    public String getTenantId() {
        return tenantId == null ? "" : tenantId;
    }

    public int getType() {
        return type;
    }

    public int getUpdateType() {
        return updateType;
    }

    public int getUploadState() {
        return uploadState;
    }

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public String getVersion() {
        return version == null ? "" : version;
    }

    public boolean isUpdateTaskInfo() {
        return updateTaskInfo;
    }

    /**
     * Clears only the step progress: the four state fields, type and updateTaskInfo. Identity,
     * version, banner, message and time fields, and updateType, keep their values, so a caller
     * that needs a blank record must also call the setters for those.
     */
    public void resetAllState() {
        // Chained assignment evaluates right to left: backState gets NONE.value first, and each
        // other field then receives that same value, so all four end equal.
        uploadState = installState = effectState = backState = PluginActionStateEnum.NONE.value;
        type = PluginUpdateTypeEnum.NONE.value;
        updateTaskInfo = false;
    }


    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setAppEnv(String appEnv) {
        this.appEnv = appEnv;
    }

    public void setAppPackName(String appPackName) {
        this.appPackName = appPackName;
    }

    public void setBackState(int backState) {
        this.backState = backState;
    }

    public void setBannerDay(int bannerDay) {
        this.bannerDay = bannerDay;
    }

    public void setBannerMsg(String bannerMsg) {
        this.bannerMsg = bannerMsg;
    }

    public void setBannerNum(int bannerNum) {
        this.bannerNum = bannerNum;
    }

    public void setBannerStatus(int bannerStatus) {
        this.bannerStatus = bannerStatus;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEffectState(int effectState) {
        this.effectState = effectState;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public void setGrayLabel(String grayLabel) {
        this.grayLabel = grayLabel;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setInstallState(int installState) {
        this.installState = installState;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Stores the raw long as given; no clock is read here, so the caller decides what moment and
     * unit it holds.
     */
    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only this setter and resetAllState change the flag, which otherwise stays false from its
     * initializer.
     */
    public void setUpdateTaskInfo(boolean updateTaskInfo) {
        this.updateTaskInfo = updateTaskInfo;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
