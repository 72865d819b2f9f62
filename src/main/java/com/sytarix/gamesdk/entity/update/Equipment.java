/*
 * Value wrapper around one equipment string. Two instances are equal exactly when their strings
 * are equal or both null, and a null string hashes to 0. This keeps equals and hashCode consistent
 * for hash-based collections.
 */
package com.sytarix.gamesdk.entity.update;

/**
 * 更新任务的定向条件之一，按值比较
 */
public class Equipment {

    private String equipment;

    public Equipment() {
    }

    public Equipment(String equipment) {
        this.equipment = equipment;
    }

    public String getEquipment() {
        return equipment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Equipment)) return false;
        Equipment other = (Equipment) o;
        return equipment == null ? other.equipment == null : equipment.equals(other.equipment);
    }

    @Override
    public int hashCode() {
        return equipment == null ? 0 : equipment.hashCode();
    }

    @Override
    public String toString() {
        return "Equipment{equipment='" + equipment + "'}";
    }
}
