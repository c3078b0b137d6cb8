// Stand-in for the gallery photo-backup SDK's GlideImageLoader (no registry serves it): loads an
// image into an ImageView through Glide at a given size, optionally as a circle, with per-corner
// rounding.
package com.tencent.gallerymanager.gtssdk.internal.ui.glide;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageLoader<T> {
    private final Context context;

    public GlideImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Loads model at width x height. circle crops to a circle; otherwise the four radii (pixels,
     * top-left, top-right, bottom-right, bottom-left) round the corners when any is above 0.
     * Nothing is loaded once the owning activity is finishing.
     */
    public void loadImage(ImageView imageView, T model, int width, int height, boolean circle,
            float topLeft, float topRight, float bottomRight, float bottomLeft) {
        if (imageView == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        RequestOptions options = new RequestOptions().override(width, height);
        if (circle) {
            options = options.transform(new CircleCrop());
        } else if (topLeft > 0 || topRight > 0 || bottomRight > 0 || bottomLeft > 0) {
            options = options.transform(new RoundCornerTransform(context, topLeft, topRight, bottomRight, bottomLeft));
        }
        RequestBuilder<android.graphics.drawable.Drawable> builder = Glide.with(context).load(model);
        builder.apply(options).into(imageView);
    }
}
