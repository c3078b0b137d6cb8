/*
 * Loads an animation composition from an asset file by name. It returns null when opening or
 * parsing throws, and it closes the asset stream whether or not loading worked.
 */
package com.tencent.belnonor.permission.utils;

import android.content.Context;

import com.tencent.wscl.wslib.platform.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import uilib.doraemon.CompositionFactory;

public class DoraemonUtil {
    private static final String TAG = "DoraemonUtil";

    public static CompositionFactory loadComposition(Context context, String fileName) {
        InputStream stream = null;
        CompositionFactory comp = null;
        try {
            stream = context.getResources().getAssets().open(fileName);
            // If open or parsing throws, comp keeps its null value, so callers must handle a null
            // result.
            comp = CompositionFactory.Loader.fromInputStream(context.getResources(), stream);
        } catch (Exception e) {
            Logger.d(TAG, "loadComposition: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on success and on failure; stream is still null when open itself threw.
            closeQuietly(stream);
        }
        return comp;
    }

    /**
     * Accepts null and swallows any IOException from close, so cleanup never replaces the caller's
     * result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
