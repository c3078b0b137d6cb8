/*
 * Delivers a Bitmap along with an int position and tag.
 */
package com.tencent.belnonor.ui.components.listener;

import android.graphics.Bitmap;

public interface BitmapCallback {

    public void setImageBitmap(int position, int tag, Bitmap bitmap);
}
