// An image an animation of the renderer needs, over Lottie's LottieImageAsset.
package uilib.doraemon;

import com.airbnb.lottie.LottieImageAsset;

/**
 * An image referenced by an animation, as handed to a {@link BitmapFetcher}.
 */
public class ImageAsset {

    private final LottieImageAsset asset;

    ImageAsset(LottieImageAsset asset) {
        this.asset = asset;
    }

    /**
     * The image's id in the animation (its "id" field).
     */
    public String getId() {
        return asset.getId();
    }

    /**
     * The image's path as the animation names it: its folder ("u") followed by its file name ("p").
     */
    public String getFileName() {
        String dirName = asset.getDirName();
        return dirName == null ? asset.getFileName() : dirName + asset.getFileName();
    }

    /**
     * Width in pixels the animation draws the image at.
     */
    public int getWidth() {
        return asset.getWidth();
    }

    /**
     * Height in pixels the animation draws the image at.
     */
    public int getHeight() {
        return asset.getHeight();
    }
}
