/*
 * Holds a pointer position as two doubles and prints them.
 */
package com.bralevik.rcsdk.input;

public class MouseMove {
    public double x;
    public double y;

    @Override
    public String toString() {
        return "MouseMove{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
