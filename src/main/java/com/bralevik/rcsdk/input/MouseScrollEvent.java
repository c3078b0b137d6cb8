/*
 * Holds one integer scroll offset and prints it for logging.
 */
package com.bralevik.rcsdk.input;

public class MouseScrollEvent {
    public int offset;
    @Override
    public String toString() {
        return "MouseScrollEvent{" +
                "offset=" + offset +
                '}';
    }
}
