// Stand-in for com.tencent.tinker.lib.library.TinkerLoadLibrary of Tinker (hot patching; not
// served by any registry): puts a loaded patch's native libraries of one ABI on the class loader's
// library path. No patch is ever loaded here, so there is never a patch library to install.
package com.tencent.tinker.lib.library;

import android.content.Context;

import com.tencent.tinker.loader.shareutil.ShareTinkerLog;

public class TinkerLoadLibrary {

    private static final String TAG = "Tinker.LoadLibrary";

    /**
     * False when nothing was installed, as here: without a loaded patch there is no patch library
     * directory for currentABI.
     */
    public static boolean installNavitveLibraryABI(Context context, String currentABI) {
        ShareTinkerLog.i(TAG, "tinker is not loaded, no patch library for abi %s", currentABI);
        return false;
    }
}
