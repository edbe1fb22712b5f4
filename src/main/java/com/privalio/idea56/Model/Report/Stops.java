package com.privalio.idea56.Model.Report;

/**
 * A stop of the stops report: where it began and how long it lasted, in milliseconds.
 */
public class Stops {
    private long positionId;
    private long duration;

    public long getPositionId() {
        return positionId;
    }

    public long getDuration() {
        return duration;
    }
}
