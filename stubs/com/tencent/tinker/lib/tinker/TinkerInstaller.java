// Stand-in for com.tencent.tinker.lib.tinker.TinkerInstaller of Tinker (hot patching; not served by
// any registry): the log hook the app sets, install, which makes the process's Tinker object, and
// the entry that receives a downloaded patch; no patch is installed, merged or loaded.
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareTinkerLog;

public class TinkerInstaller {

    private static final String TAG = "Tinker.TinkerInstaller";

    /** Sets the log implementation Tinker writes through. */
    public static void setLogIml(ShareTinkerLog.TinkerLogImp imp) {
        ShareTinkerLog.setTinkerLogImp(imp);
    }

    /** Makes the Tinker object for the delegate's application; no patch is loaded. */
    public static Tinker install(ApplicationLike applicationLike) {
        Tinker tinker = Tinker.with(applicationLike.getApplication());
        ShareTinkerLog.i(TAG, "tinker installed, no patch loaded");
        return tinker;
    }

    /** Receives a downloaded patch file for merging; the stand-in merges nothing. */
    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        ShareTinkerLog.i(TAG, "patch received, not merged: " + patchLocation);
    }
}
