/*
 * Binds a load request to one ImageView and sets a delivered bitmap on it only while the view
 * still belongs to this request.
 */
package com.tencent.transfer.ui.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 显示图片
 */
public class DisplayTarget extends BaseTarget {

    public ImageView mTarget;

    @Override
    public void build(BaseTarget.Builder builder) {
        super.build(builder);
        if (builder.mTarget == null)
            throw new IllegalArgumentException("Illegal Arguments.");

        mTarget = builder.mTarget;

        // Tagging the view with the key lets setBitmap reject results for an earlier request that
        // reused the same view.
        mTarget.setTag(getKey());
    }

    @Override
    public synchronized void setBitmap(String url, Bitmap bitmap) {
        // url must equal the tag, which is the key (for example "a.png:200x100"), not the bare
        // URL. Null or recycled bitmaps are ignored.
        if (url != null && url.equals(mTarget.getTag().toString()) && bitmap != null && !bitmap.isRecycled()) {
            mTarget.setImageBitmap(bitmap);
        }
    }

    @Override
    public Object getTarget() {
        return mTarget;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o instanceof DisplayTarget) {
                // Two targets are equal when they hold the same ImageView instance, whatever their
                // URLs or sizes.
                return mTarget == ((DisplayTarget) o).mTarget;
            }
            return super.equals(o);
        }
        return false;
    }
}
