package com.pelralin.devicestracker.model;

import java.util.List;

/**
 * One finished scan kept in the history: when it ended (ms), how many devices it found and those
 * devices. The natural order puts the newest record first.
 */
public class HistoryBean implements Comparable<HistoryBean> {
    private long time;
    private int all;
    private int select;
    private String name;
    private List<BlueDevice> blueDevices;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BlueDevice> getBlueDevices() {
        return blueDevices;
    }

    public void setBlueDevices(List<BlueDevice> blueDevices) {
        this.blueDevices = blueDevices;
    }

    @Override
    public int compareTo(HistoryBean other) {
        // Arguments are reversed so the larger time sorts first, e.g. 2000 before 1000.
        // Long.compare avoids the overflow that subtracting two longs could give.
        return Long.compare(other.time, time);
    }
}
