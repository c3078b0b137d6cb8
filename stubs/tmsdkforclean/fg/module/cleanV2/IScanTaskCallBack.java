// Stands in for tmsdkforclean.fg.module.cleanV2.IScanTaskCallBack of the phone-cleaning SDK (no
// registry serves it): progress and outcome of a rubbish scan.
package tmsdkforclean.fg.module.cleanV2;

public interface IScanTaskCallBack {
    void onScanStarted();

    void onRubbishFound(RubbishEntity entity);

    void onDirectoryChange(String path, int fileCount);

    void onScanFinished(RubbishHolder holder);

    void onScanCanceled(RubbishHolder holder);

    void onScanError(int error, RubbishHolder holder);
}
