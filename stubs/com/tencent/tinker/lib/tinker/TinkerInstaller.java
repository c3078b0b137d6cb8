// Stand-in for com.tencent.tinker.lib.tinker.TinkerInstaller of Tinker (hot patching; not served by
// any registry): only the log hook the app sets; no patch is installed or loaded.
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.loader.shareutil.ShareTinkerLog;

public class TinkerInstaller {

    /** Sets the log implementation Tinker writes through. */
    public static void setLogIml(ShareTinkerLog.TinkerLogImp imp) {
        ShareTinkerLog.setTinkerLogImp(imp);
    }
}
