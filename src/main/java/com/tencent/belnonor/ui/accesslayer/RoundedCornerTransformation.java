/*
 * Glide bitmap transformation that redraws each image with rounded corners. The corner radius is
 * given in dp and converted to pixels using the system display density.
 */
package com.tencent.belnonor.ui.accesslayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornerTransformation extends BitmapTransformation {

    private static float radius = 0f;

    /**
     * Converts dp to pixels with the system density, so 8 dp at density 3.0 gives a 24 px radius.
     */
    public RoundedCornerTransformation(Context context, int dp) {
        super();
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        float density = displayMetrics.density;
        radius = density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth,
                       int outHeight) {
        // outWidth and outHeight are not used, so the result keeps the source bitmap's size.
        return roundBitmap(pool, toTransform);
    }

    private static Bitmap roundBitmap(BitmapPool pool, Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        // Takes a same-size ARGB_8888 bitmap from Glide's pool and allocates a new one if none
        // comes back. ARGB_8888 keeps the alpha channel that the transparent corners need.
        Bitmap result = pool.get(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // The CLAMP shader paints the source pixels through the rounded rectangle, so only the
        // area inside the corners is drawn, and anti-aliasing smooths the curved edges.
        BitmapShader shader = new BitmapShader(bmp, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);
        Canvas c = new Canvas(result);
        RectF rectF = new RectF(0f, 0f, bmp.getWidth(), bmp.getHeight());
        c.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
