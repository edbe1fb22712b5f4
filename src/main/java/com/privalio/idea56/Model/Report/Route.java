package com.privalio.idea56.Model.Report;

import com.privalio.idea56.Model.Position;

/**
 * A position of the route report, with the heading in degrees.
 */
public class Route extends Position {
    private double course;

    public double getCourse() {
        return course;
    }
}
