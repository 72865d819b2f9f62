/*
 * Two-state switch for a version task, with values 0 and 1 and a Chinese label. toString shows the
 * value and label rather than the constant name.
 */
package com.sytarix.gamesdk.entity._enum;

/**
 * 插件版本任务状态
 */
public enum PluginVersionStateEnum {
    CLOSE(0, "关闭"),
    OPEN(1, "开启");

    public int value;
    public String explain;

    PluginVersionStateEnum(int value, String explain) {
        this.value = value;
        this.explain = explain;
    }


    @Override
    public final String toString() {
        return "PluginVersionStateEnum{" +
                "value=" + value +
                ", explain='" + explain + '\'' +
                '}';
    }
}
