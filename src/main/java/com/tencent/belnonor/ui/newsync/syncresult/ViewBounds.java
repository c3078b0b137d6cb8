/*
 * Holds a view's left and top position and its width and height as plain mutable fields; toString
 * joins all four with " : ".
 */
package com.tencent.belnonor.ui.newsync.syncresult;

public class ViewBounds {
    public float left;
    public float top;
    public int width;
    public int height;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(left).append(" : ");
        sb.append(top).append(" : ");
        sb.append(width).append(" : ");
        sb.append(height);
        return sb.toString();
    }
}
