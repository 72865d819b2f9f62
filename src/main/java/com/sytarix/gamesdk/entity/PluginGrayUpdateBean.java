/*
 * Plain holder for a gray update's region name, banner status and nested config. Fields are read
 * and written only through getters and setters, with no checks.
 */
package com.sytarix.gamesdk.entity;

/**
 * 灰度更新信息：灰度区域与其配置
 */
public class PluginGrayUpdateBean {

    private String regionName;

    /**
     * Defaults to 0 until set.
     */
    private int bannerStatus;

    /**
     * Starts null and stays null until setConfig runs, so getConfig callers must handle null.
     */
    private PluginGrayUpdateConfigBean config;

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public int getBannerStatus() {
        return bannerStatus;
    }

    public void setBannerStatus(int bannerStatus) {
        this.bannerStatus = bannerStatus;
    }

    public PluginGrayUpdateConfigBean getConfig() {
        return config;
    }

    public void setConfig(PluginGrayUpdateConfigBean config) {
        this.config = config;
    }
}
