package com.landaren.gamecloud.playcenter.entity;

/** One motion-sensor level: the x and y factors handed to setCustomSensorParameter. */
public class SensorLevel {

    private double x;
    private double y;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
