package com.tencent.belnonor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part for a test that reads the pixels the app draws: Robolectric's legacy graphics (the
 * only one it has on every machine; its native graphics has no Linux Arm library) draws nothing
 * into a bitmap, so a picture the app cuts out with a matrix comes out empty. Here a bitmap drawn
 * through a matrix onto a bitmap's canvas lands there, pixel by pixel (nearest source pixel). The
 * legacy matrix keeps no perspective (setPolyToPoly leaves it as it was), so a cut to the whole
 * picture is exact. Named by the test in its @Config.
 */
@Implements(value = Canvas.class, isInAndroidSdk = false)
public class ShadowBitmapCanvas extends ShadowLegacyCanvas {

    @Implementation
    @Override
    protected void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
        super.drawBitmap(bitmap, matrix, paint);
        Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
        Matrix inverse = new Matrix();
        if (target == null || !matrix.invert(inverse)) {
            return;
        }
        float[] point = new float[2];
        for (int y = 0; y < target.getHeight(); y++) {
            for (int x = 0; x < target.getWidth(); x++) {
                point[0] = x + 0.5f;
                point[1] = y + 0.5f;
                inverse.mapPoints(point);
                int sourceX = (int) Math.floor(point[0]);
                int sourceY = (int) Math.floor(point[1]);
                if (sourceX >= 0 && sourceY >= 0 && sourceX < bitmap.getWidth() && sourceY < bitmap.getHeight()) {
                    target.setPixel(x, y, bitmap.getPixel(sourceX, sourceY));
                }
            }
        }
    }
}
