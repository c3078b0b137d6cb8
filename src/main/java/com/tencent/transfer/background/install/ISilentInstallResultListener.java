/*
 * Result callback for one silent install: the package name on success, or a result message on
 * failure.
 */
package com.tencent.transfer.background.install;

public interface ISilentInstallResultListener {
    void onSilentInstallSucceed(String packageName);
    void onSilentInstallFail(String resultMsg);
}
