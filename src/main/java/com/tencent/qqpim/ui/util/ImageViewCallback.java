/*
 * Binds an image load to one ImageView: applyBuilder takes the target view and tags it with this
 * task's key, and onBitmapLoaded sets the bitmap only while the view's tag still matches the
 * loaded URI, so a view retagged by a later load ignores older results.
 */
package com.tencent.qqpim.ui.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 将加载完成的图片显示到ImageView上<br>
 */
public class ImageViewCallback extends ImageLoadTask{

    public ImageView imageView;

    public ImageViewCallback() {

    }

    @Override
    public void applyBuilder(Builder builder) {
        super.applyBuilder(builder);
        // A builder without a target is rejected, since every later method uses imageView.
        if (builder.target == null) {
            throw new IllegalArgumentException("Illegal Arguments.");
        }
        imageView = builder.target;
        imageView.setTag(this.getKey());
    }

    @Override
    public synchronized void onBitmapLoaded(String localUri, Bitmap bitmap) {
        // Null or recycled bitmaps are skipped as well.
        if (localUri != null && localUri.equals(imageView.getTag().toString())) {
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public Object getResource() {
        return imageView;
    }

    @Override
    public boolean equals(Object ob) {
        if (ob == null) {
            return false;
        }
        if (ob instanceof ImageViewCallback) {
            // Two callbacks are equal when they drive the same view object, whatever their keys.
            return imageView == ((ImageViewCallback) ob).imageView;
        }
        return super.equals(ob);
    }

}
