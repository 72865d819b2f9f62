/*
 * Holds one gray update configuration as read-only values. Nothing in the class sets its private
 * fields: there are no setters and no constructor arguments. An instance not filled from JSON
 * therefore keeps null strings and zero ints.
 */
package com.sytarix.gamesdk.entity;

/**
 * 灰度更新配置，字段名与服务端 JSON 一致
 */
public class PluginGrayUpdateConfigBean {

    private String gray_label;

    private int banner_status;

    private int banner_day;

    private int banner_num;

    private String banner_msg;

    private int update_type;

    public String getGray_label() {
        return gray_label;
    }

    public int getBanner_status() {
        return banner_status;
    }

    public int getBanner_day() {
        return banner_day;
    }

    public int getBanner_num() {
        return banner_num;
    }

    public String getBanner_msg() {
        return banner_msg;
    }

    public int getUpdate_type() {
        return update_type;
    }
}
