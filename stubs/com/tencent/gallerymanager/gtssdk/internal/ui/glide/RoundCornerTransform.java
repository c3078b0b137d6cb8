// Stand-in for the gallery photo-backup SDK's RoundCornerTransform (no registry serves it): a
// Glide bitmap transformation that rounds each corner by its own pixel radius (top-left,
// top-right, bottom-right, bottom-left).
package com.tencent.gallerymanager.gtssdk.internal.ui.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class RoundCornerTransform extends BitmapTransformation {
    private static final String ID = "com.tencent.gallerymanager.gtssdk.internal.ui.glide.RoundCornerTransform";

    private final float topLeft;
    private final float topRight;
    private final float bottomRight;
    private final float bottomLeft;

    public RoundCornerTransform(Context context, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(width, height, config);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), new float[]{
                topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft
        }, Path.Direction.CW);
        Canvas canvas = new Canvas(result);
        canvas.drawPath(path, paint);
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundCornerTransform)) {
            return false;
        }
        RoundCornerTransform other = (RoundCornerTransform) o;
        return topLeft == other.topLeft && topRight == other.topRight
                && bottomRight == other.bottomRight && bottomLeft == other.bottomLeft;
    }

    @Override
    public int hashCode() {
        int result = ID.hashCode();
        result = 31 * result + Float.floatToIntBits(topLeft);
        result = 31 * result + Float.floatToIntBits(topRight);
        result = 31 * result + Float.floatToIntBits(bottomRight);
        result = 31 * result + Float.floatToIntBits(bottomLeft);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        String key = ID + topLeft + "/" + topRight + "/" + bottomRight + "/" + bottomLeft;
        messageDigest.update(key.getBytes(Charset.forName("UTF-8")));
    }
}
