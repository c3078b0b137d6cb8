// Stand-in for com.tencent.tinker.loader.shareutil.SharePatchFileUtil of Tinker (hot patching; not
// served by any registry).
package com.tencent.tinker.loader.shareutil;

import android.content.Context;

import java.io.File;

public class SharePatchFileUtil {

    /** The patch directory, "tinker" under the app's data directory; null without a context. */
    public static File getPatchDirectory(Context context) {
        if (context == null || context.getApplicationInfo() == null) {
            return null;
        }
        return new File(context.getApplicationInfo().dataDir, "tinker");
    }
}
