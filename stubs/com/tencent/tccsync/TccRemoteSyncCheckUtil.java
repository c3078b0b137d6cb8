// Stands in for com.tencent.tccsync.TccRemoteSyncCheckUtil of the native sync core, which builds
// the remote change-check request and reads the server's counts (no registry serves its library,
// and the protocol is not known here). Plain stand-in: the core is not available, so building the
// request fails (non-zero) and no count is ever read.
package com.tencent.tccsync;

import java.util.concurrent.atomic.AtomicInteger;

public class TccRemoteSyncCheckUtil {

    private static final int ERR_CORE_UNAVAILABLE = -1;

    public int makeCheckWapDataPackage(String serverUrl, String account, String password, String imei,
                                       String checkParam, int dataTypes) {
        return ERR_CORE_UNAVAILABLE;
    }

    public String getPostUrl() {
        return null;
    }

    public byte[] getPostBody() {
        return null;
    }

    public int solveLoginResponsePackage(byte[] response, int length) {
        return ERR_CORE_UNAVAILABLE;
    }

    public int getRemoteSyncCheck(AtomicInteger contactTotal, AtomicInteger smsTotal, AtomicInteger calllogTotal,
                                  AtomicInteger other) {
        return ERR_CORE_UNAVAILABLE;
    }

    public int getRemoteContactDelTotal(AtomicInteger delTotal) {
        return ERR_CORE_UNAVAILABLE;
    }

    public int getRemoteTccSyncCount(int dataType, AtomicInteger added, AtomicInteger modified, AtomicInteger deleted,
                                     AtomicInteger remoteCount, AtomicInteger remoteTotal) {
        return ERR_CORE_UNAVAILABLE;
    }

    public void release() {
        // nothing was allocated
    }
}
