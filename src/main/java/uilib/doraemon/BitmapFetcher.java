// Supplies the images of an animation of the renderer (handed to Lottie as an ImageAssetDelegate).
package uilib.doraemon;

import android.graphics.Bitmap;

/**
 * Supplies the bitmap for each image an animation draws.
 */
public interface BitmapFetcher {

    /**
     * Returns the bitmap for asset, or null when there is none yet (asked again on a later frame).
     */
    Bitmap fetchBitmap(ImageAsset asset);
}
