/*
 * Pairs an input event type with payload slots for keyboard, mouse button, scroll, move and mobile
 * key. All fields are public, and nothing here ties the type to which slot is filled.
 */
package com.bralevik.rcsdk.input;

import com.bralevik.rcsdk.InputEventType;

public class InputKeyMouseEvent {
    public InputEventType type;

    public KeyEvent keyboard;
    public MouseButtonEvent mouseButton;
    public MouseScrollEvent mouseScroll;
    public MouseMove mouseMove;
    public MobileKeyEvent mobileKey;

    @Override
    public String toString() {
        return "InputKeyMouseEvent{" +
                "type=" + type +
                ", keyboard=" + keyboard +
                ", mouseButton=" + mouseButton +
                ", mouseScroll=" + mouseScroll +
                ", mouseMove=" + mouseMove +
                '}';
    }
}
