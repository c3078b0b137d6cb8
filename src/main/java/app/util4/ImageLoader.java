/*
 * Thin helpers over Glide. One method loads a URL straight into an ImageView, and another loads it
 * as a Drawable and sets it as any View's background. getRequestOptions lazily builds one shared
 * center-crop, rounded-corner RequestOptions and keeps it in a public static field; neither
 * loading method here applies it.
 */
package app.util4;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;
import app.AppContext;

public class ImageLoader {
    public static RequestOptions getRequestOptions() {
        if (requestOptions == null) {
            requestOptions = new RequestOptions().centerCrop().transform(new RoundedCornerTransformation(AppContext.context, 10));
        }
        return requestOptions;
    }

    public static void setBackgroundFromUrl(final View iv, String url) {
        // A SimpleTarget receives the Drawable instead of an ImageView, which lets the result
        // become a plain View's background.
        Glide.with(iv.getContext())
                .load(url)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // setBackground exists from API 16 on; older versions use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= 16)
                            iv.setBackground(resource);
                        else
                            iv.setBackgroundDrawable(resource);
                    }
                });
    }

    public static void loadIntoImageView(ImageView view, String imageUrl) {
        Glide.with(view.getContext())
                .load(imageUrl)
                .into(view);
    }

    public static RequestOptions requestOptions;

}
