/*
 * Implements ImageLoader as a builder over an AuthInfo2 request. load starts a new loader with a
 * fresh request. The other methods configure or run that request.
 */
package app.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import image.AuthInfo;
import image.AuthInfo2;
import imageapi.ImageLoader;

public class ImageLoaderImpl implements ImageLoader {

    Context context;
    /**
     * Null in the instance that ServiceRegistry registers. Only loaders returned by load carry a
     * request.
     */
    AuthInfo2 request = null;

    public ImageLoaderImpl(Context context, AuthInfo2 request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public ImageLoader load(Uri uri) {
        // Returns a new loader instead of changing this one. Chain placeholder, resize and the
        // loading calls on the returned object.
        return new ImageLoaderImpl(this.context, new AuthInfo.Builder(context).build().request(uri));
    }

    /**
     * placeholder and resize change this loader's request and return this, so they can be chained.
     */
    @Override
    public ImageLoader placeholder(Drawable placeholder) {
        request.setPlaceholder(placeholder);
        return this;
    }

    @Override
    public ImageLoader resize(int expectedWidth, int expectedHeight) {
        request.setSize(expectedWidth, expectedHeight);
        return this;
    }

    @Override
    public Bitmap getBitmap() {
        return request.loadBitmap();
    }

    @Override
    public String getUrl() {
        return request.getSourceUrl();
    }

    @Override
    public String into(ImageView imageView) {
        return request.showIn(imageView);
    }

    @Override
    public void preload() {
        request.preload();
    }
}
