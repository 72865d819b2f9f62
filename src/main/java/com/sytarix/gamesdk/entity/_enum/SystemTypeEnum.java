/*
 * Gives each game operating system a fixed numeric code: Android 1, iOS 2.
 */
package com.sytarix.gamesdk.entity._enum;

/**
 * 游戏的系统信息枚举
 */
public enum SystemTypeEnum {
    ANDROID(1),
    iOS(2);


    public final int value;

    SystemTypeEnum(int value) {
        this.value = value;
    }
}
