/*
 * Holds one row of the trips report, filled by Gson straight into the private fields by name from
 * the server's JSON. The two Dates are parsed with the pattern set in MainApplication. The getters
 * and setters only pass values through and check nothing.
 */
package com.privalio.idea56.Model.Report;

import java.util.Date;

/**
 * One trip of the trips report: metres, knots and milliseconds.
 */
public class Trip {
    private String startAddress;
    private String endAddress;
    private Date startTime;
    private Date endTime;
    private long distance;
    /**
     * Knots; one knot is 1.852 km/h, so 30 knots reads as 55.56 km/h.
     */
    private long averageSpeed;
    private long maxSpeed;
    /**
     * Milliseconds; 240000 is four minutes.
     */
    private long duration;

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(long averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public long getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(long maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
