// A parsed animation of the renderer, read by Lottie (com.airbnb.lottie.LottieCompositionFactory).
package uilib.doraemon;

import android.content.Context;
import android.content.res.Resources;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;

import java.io.InputStream;

/**
 * One parsed animation (Lottie JSON). Instances come from {@link Loader}.
 */
public class CompositionFactory {

    private final LottieComposition composition;

    private CompositionFactory(LottieComposition composition) {
        this.composition = composition;
    }

    /**
     * The composition Lottie draws.
     */
    LottieComposition getLottieComposition() {
        return composition;
    }

    /**
     * Length of one run of the animation in milliseconds.
     */
    public long getDuration() {
        return (long) composition.getDuration();
    }

    /**
     * Reads animations synchronously. Each method returns null when the JSON cannot be read or
     * parsed.
     */
    public static class Loader {

        /**
         * Parses the animation JSON in the stream (Lottie closes it).
         */
        public static CompositionFactory fromInputStream(Resources resources, InputStream stream) {
            if (stream == null) {
                return null;
            }
            return from(LottieCompositionFactory.fromJsonInputStreamSync(stream, null));
        }

        /**
         * Parses the animation JSON at assetName in the app's assets.
         */
        public static CompositionFactory load(Context context, String assetName) {
            return from(LottieCompositionFactory.fromAssetSync(context, assetName));
        }

        private static CompositionFactory from(LottieResult<LottieComposition> result) {
            LottieComposition composition = result.getValue();
            return composition == null ? null : new CompositionFactory(composition);
        }
    }
}
