package com.bralevik.rcsdk;

/**
 * Reordering or inserting constants changes their ordinal() values.
 */
public enum InputEventType {
    InputKeyEvent, InputMouseButtonEvent, InputMouseScrollEvent, InputMouseMoveEvent, InputMobileKey;
}
