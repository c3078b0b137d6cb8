/*
 * Four no-argument callbacks covering login returns, resync requests and jumping to backup.
 */
package com.tencent.belnonor.ui.accesslayer;

public interface LoginSyncCallback {
    void loginReturnNeedSync();

    void doctorDetectLoginReturnNeedSync();

    void requestResync();

    void jumpToBackup();
}
