// Stand-in for the secure-download SDK's RootCheckerImpl: looks for an su binary. In strict mode
// it asks app.pelnevio.PelneVioUtil.isRooted() (su in /system/bin or /system/xbin with its execute
// bit set); otherwise any su file in the usual places counts.
package com.tencent.securedownload.sdk.download2;

import com.tencent.securedownload.sdk.logic.check.HasRootChecker;

import java.io.File;

import app.pelnevio.PelneVioUtil;

public class RootCheckerImpl implements HasRootChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    };

    private boolean strict = false;

    @Override
    public void setStrictMode(boolean strict) {
        this.strict = strict;
    }

    @Override
    public boolean hasRootAccess() {
        if (strict) {
            return PelneVioUtil.isRooted();
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
