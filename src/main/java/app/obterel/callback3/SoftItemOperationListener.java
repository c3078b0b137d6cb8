/*
 * Receives per-package download and install events; ObterelDownloadPresenter forwards its
 * DownloadCenter callbacks to these methods.
 */
package app.obterel.callback3;

public interface SoftItemOperationListener {

    void onDownloadProgress(String packageName, int progress);

    void onDownloadError(String packageName, int errorCode, String errorMsg);

    void onInstallStateChanged(String packageName, String state);

    void onOpenSoft(String packageName);

    void onPackageResult(String s, String state, String s1);

    void onDownloadDone(String packageName);
}
