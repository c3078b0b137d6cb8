package imageapi;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Image loading service looked up through ServiceLocator by this interface's class.
 * load() starts a request for one URI; the other setters shape that request and return the
 * loader, so calls can be chained and ended with into() or getBitmap().
 */
public interface ImageLoader {

    /**
     * Starts a new request for the given URI.
     */
    ImageLoader load(Uri uri);

    /**
     * Drawable shown while the image loads.
     */
    ImageLoader placeholder(Drawable placeholder);

    /**
     * Target size in pixels; -1 keeps the source size in that direction.
     */
    ImageLoader resize(int expectedWidth, int expectedHeight);

    /**
     * Loads the image synchronously, so it must not run on the main thread.
     */
    Bitmap getBitmap();

    /**
     * URL of the current request.
     */
    String getUrl();

    /**
     * Loads the image into the view and returns the request's key.
     */
    String into(ImageView imageView);

    /**
     * Loads the image into the cache without showing it anywhere (e.g. to warm skins before
     * they are shown).
     */
    void preload();
}
