/*
 * Pairs a display text with an int value, both fixed at construction, plus a public selected flag
 * that starts false.
 */
package com.tencent.belnonor.ui.object;

/**
 * 简单的文本对象
 *
 */
public class ItemEntry {
    private int value;

    public int getValue() {
        return value;
    }

    private String text;

    public String getText() {
        return text;
    }

    public boolean selected = false;

    public ItemEntry(String text, int val) {
        this.text = text;
        this.value = val;
    }
}
