package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;

/**
 * One image request of the engine (AuthInfo.request): the source URI with the placeholder and
 * size set on it, loaded through Glide either as a bitmap or into a view.
 */
public class AuthInfo2 {

    private final Context context;
    private final Uri uri;
    private Drawable placeholder;
    private int width = Target.SIZE_ORIGINAL;
    private int height = Target.SIZE_ORIGINAL;

    AuthInfo2(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * The size in pixels the image is decoded at.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Loads the image and waits for it, so it must not run on the main thread; null when it
     * cannot be loaded.
     */
    public Bitmap loadBitmap() {
        try {
            return Glide.with(context).asBitmap().load(uri).submit(width, height).get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The source URI as text, "" without one.
     */
    public String getSourceUrl() {
        return uri == null ? "" : uri.toString();
    }

    /**
     * Loads the image into Glide's caches at the set size without a target, so a later showIn
     * finds it there.
     */
    public void preload() {
        Glide.with(context).load(uri).preload(width, height);
    }

    /**
     * Loads the image into the view, showing the placeholder until then; returns the request's
     * key, the source URI as text.
     */
    public String showIn(ImageView imageView) {
        RequestBuilder<Drawable> builder = Glide.with(imageView).load(uri);
        if (placeholder != null) {
            builder = builder.placeholder(placeholder);
        }
        if (width != Target.SIZE_ORIGINAL || height != Target.SIZE_ORIGINAL) {
            builder = builder.override(width, height);
        }
        builder.into(imageView);
        return getSourceUrl();
    }
}
