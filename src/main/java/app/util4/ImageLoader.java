package app.util4;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import br.h_2;
import bs.g_2;
import bt.b_2;
import com.bumptech.glide.Glide;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;
import app.AppContext;

public class ImageLoader {
    /**
     * Built on first call and reused afterwards through the public static field, with a rounding
     * value of 10.
     */
    public static h_2 getRequestOptions() {
        if (requestOptions == null) {
            requestOptions = ((h_2) new h_2().g()).a(new RoundedCornerTransformation(AppContext.context, 10));
        }
        return requestOptions;
    }

    public static void setBackgroundFromUrl(final View iv, String url) {
        Glide.with(iv.getContext())
                .a(url)
                .a(new g_2<Drawable>() {
                    @Override
                    public void a(Drawable resource, b_2<? super Drawable> transition) {
                        // setBackground exists only from API 16; older versions use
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
                .a(imageUrl)
                .a(view);
    }

    public static h_2 requestOptions;

}
