package com.privalio.idea56.Model.Report;

/**
 * An event of the events report: alarm, ignitionOn, ignitionOff or another type.
 */
public class DeviceEvent {
    private long deviceId;
    private long positionId;
    private String type;

    public long getDeviceId() {
        return deviceId;
    }

    public long getPositionId() {
        return positionId;
    }

    public String getType() {
        return type;
    }
}
