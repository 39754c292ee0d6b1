/*
 * Holds two int values, which are set either together through the two-argument constructor or one
 * at a time through setters after the no-argument constructor. toString renders both values on a
 * single line.
 */
package com.beltatra.tici.module.bean;

public class CalcScrollSpeedResult {
    private int speedPixel;
    private int durationTime;

    /**
     * Leaves both fields at zero until the setters are called.
     */
    public CalcScrollSpeedResult() {}

    public CalcScrollSpeedResult(int speedPixel, int durationTime) {
        this.speedPixel = speedPixel;
        this.durationTime = durationTime;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public int getSpeedPixel() {
        return speedPixel;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public void setSpeedPixel(int speedPixel) {
        this.speedPixel = speedPixel;
    }

    @Override
    public String toString() {
        return "CalcScrollSpeedResult{" +
                "speedPixel=" + speedPixel +
                ", durationTime=" + durationTime +
                '}';
    }
}
