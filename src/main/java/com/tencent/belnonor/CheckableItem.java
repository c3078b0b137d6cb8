/*
 * Plain mutable record: a title plus independent checked and enabled flags.
 */
package com.tencent.belnonor;

public class CheckableItem {
    public String title;
    public boolean checked;
    public boolean enabled;
}
