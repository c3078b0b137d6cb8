// Stand-in for com.tencent.tinker.lib.tinker.Tinker of Tinker (hot patching; not served by any
// registry): the per-process Tinker object, made once for the application context. No patch is
// ever loaded, so there is no load result; cleaning removes what lies in the patch directory.
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerLog;

import java.io.File;

public class Tinker {

    private static final String TAG = "Tinker.Tinker";

    private static Tinker sInstance;

    private final Context context;

    private Tinker(Context context) {
        this.context = context;
    }

    public static Tinker with(Context context) {
        synchronized (Tinker.class) {
            if (sInstance == null) {
                sInstance = new Tinker(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
            return sInstance;
        }
    }

    /** Whether a patch was loaded into this process: never here. */
    public boolean isTinkerLoaded() {
        return false;
    }

    /** The load result, present only once a patch was loaded: null here. */
    public TinkerLoadResult getTinkerLoadResultIfPresent() {
        return null;
    }

    /** Deletes the patch directory with everything in it, so no patch is left to load. */
    public void cleanPatch() {
        File patchDirectory = SharePatchFileUtil.getPatchDirectory(context);
        if (patchDirectory == null || !patchDirectory.exists()) {
            return;
        }
        ShareTinkerLog.i(TAG, "clean patch directory %s", patchDirectory.getPath());
        deleteDir(patchDirectory);
    }

    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }
}
