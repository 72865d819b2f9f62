/*
 * Lists the ways a plugin file can be updated: none, patch, whole package, reset to base version,
 * and a whole-package retry after a failed patch. Each has a value from 0 to 4 and an explanation,
 * held in public non-final fields.
 */
package com.sytarix.gamesdk.entity._enum;

/**
 * 文件更新方式
 */
public enum PluginUpdateTypeEnum {
    NONE(0, "无"),
    PATCH_UPDATE(1, "补丁模式更新插件"),
    WHOLE_UPDATE(2, "整包模式更新插件"),
    RESET2BASEVERSION(3, "回滚到最初版本"),
    WHOLE_UPDATE2(4, "补丁模式更新插件失败后尝试整包更新模式");

    public int value;
    public String explain;

    PluginUpdateTypeEnum(int value, String explain) {
        this.value = value;
        this.explain = explain;
    }


    @Override
    public final String toString() {
        return "PluginUpdateTypeEnum{" +
                "value=" + value +
                ", explain='" + explain + '\'' +
                '}';
    }
}
