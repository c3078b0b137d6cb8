// Stand-in for the secure-download SDK's AssetImageLoader: loads an image shipped in the app's
// assets folder as a Drawable.
package com.tencent.securedownload.sdk.common.asset;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class AssetImageLoader {

    /** The image at path under assets/, or null when it is missing or cannot be decoded. */
    public static Drawable loadDrawable(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return Drawable.createFromStream(in, path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
