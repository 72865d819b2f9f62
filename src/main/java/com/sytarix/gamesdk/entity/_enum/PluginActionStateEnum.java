/*
 * Three states of an update step, each carrying an int value and a Chinese explanation. toString
 * prints those two instead of the constant name, so name() is what gives the identifier.
 */
package com.sytarix.gamesdk.entity._enum;

/**
 * 插件更新动作各步骤的状态
 */
public enum PluginActionStateEnum {
    NONE(0, "未执行"),
    SUCCESS(1, "成功"),
    FAIL(2, "失败");

    public int value;
    public String explain;

    PluginActionStateEnum(int value, String explain) {
        this.value = value;
        this.explain = explain;
    }


    @Override
    public final String toString() {
        return "PluginActionStateEnum{" +
                "value=" + value +
                ", explain='" + explain + '\'' +
                '}';
    }
}
