/*
 * Holds one mouse button change: a pressed flag and a byte button number.
 */
package com.bralevik.rcsdk.input;

public class MouseButtonEvent {
    public boolean pressed; // true: pressed， false: released
    public byte button;
    @Override
    public String toString() {
        return "MouseButtonEvent{" +
                "pressed=" + pressed +
                ", button=" + button +
                '}';
    }
}
