package com.tencent.wscl.wslib.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.AppContext;

/**
 * Image data (PNG, JPEG, ...) as a drawable for the application's display.
 */
public final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /** null when there is no data or it is no image. */
    public static Drawable toDrawable(byte[] data) {
        if (data == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap == null ? null : new BitmapDrawable(AppContext.context.getResources(), bitmap);
    }
}
