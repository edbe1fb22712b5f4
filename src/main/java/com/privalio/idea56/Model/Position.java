package com.privalio.idea56.Model;

import java.util.Date;
import java.util.Map;

/**
 * One fix of the device, as the server sends it; speed is in knots.
 */
public class Position {
    private double latitude;
    private double longitude;
    private double speed;
    private Date fixTime;
    private String address;
    private Map<String, Object> attributes;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public Date getFixTime() {
        return fixTime;
    }

    public String getAddress() {
        return address;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
