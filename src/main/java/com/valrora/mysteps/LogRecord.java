/*
 * Mutable in-memory copy of one log table row: step count, day timestamp, weight and calories.
 * StepsDatabaseHelper builds instances from cursor columns in the order steps, ts, weight,
 * calories. It keeps one instance as its cached latest record and updates it through setTimestamp,
 * setSteps and addSteps.
 */
package com.valrora.mysteps;

public class LogRecord {
    private int steps;
    private long timestamp;
    private double weight, calories;

    public LogRecord(int steps, long timestamp, double weight, double calories) {
        this.steps = steps;
        this.timestamp = timestamp;
        this.weight = weight;
        this.calories = calories;
    }

    public int getSteps() {
        return this.steps;
    }
    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public long getTimestamp() {
        return this.timestamp;
    }

    public void addSteps(int steps) {
        this.steps += steps;
    }

    public double getWeight() {
        return weight;
    }
}
