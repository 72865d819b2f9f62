package com.landaren.gamecloud.playcenter.entity;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

/** Box "android_sensor_levels": the motion-sensor factors by level key, and the key used by default. */
public class SensorLevels {

    private Map<String, SensorLevel> levels;

    @SerializedName("default_level")
    private String defaultLevel;

    public Map<String, SensorLevel> getLevels() {
        return levels;
    }

    public String getDefaultLevel() {
        return defaultLevel;
    }
}
