/*
 * Receives a text, a bitmap or a dialog config for a view.
 */
package com.tencent.ep.vipui.api.view;

import android.graphics.Bitmap;

public interface ViewCallback {
    void onText(String text);
    void onBitmap(Bitmap bitmap);
    void onConfig(DialogConfig config);
}
