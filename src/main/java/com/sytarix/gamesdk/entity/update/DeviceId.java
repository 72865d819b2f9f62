/*
 * Wraps one device id string as a value. equals and hashCode use only that string, with null equal
 * to null and hashing to 0, so equal ids act as one key in sets and maps.
 */
package com.sytarix.gamesdk.entity.update;

/**
 * 更新任务的定向条件之一，按值比较
 */
public class DeviceId {

    private String deviceId;

    public DeviceId() {
    }

    public DeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceId)) return false;
        DeviceId other = (DeviceId) o;
        return deviceId == null ? other.deviceId == null : deviceId.equals(other.deviceId);
    }

    @Override
    public int hashCode() {
        return deviceId == null ? 0 : deviceId.hashCode();
    }

    @Override
    public String toString() {
        return "DeviceId{deviceId='" + deviceId + "'}";
    }
}
