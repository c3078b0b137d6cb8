/*
 * Holds a mutable checked flag and expanded flag, both set together in the constructor.
 */
package com.tencent.belnonor.file.ui.adapter;

public class SelectionFlags {

    public boolean checked;
    public boolean expanded;

    public SelectionFlags(boolean checked, boolean expanded) {
        this.checked = checked;
        this.expanded = expanded;
    }
}
