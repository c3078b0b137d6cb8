// Stands in for tmsdkforclean.fg.module.cleanV2.ICleanTaskCallBack of the phone-cleaning SDK (no
// registry serves it): progress and outcome of a clean.
package tmsdkforclean.fg.module.cleanV2;

public interface ICleanTaskCallBack {
    void onCleanStarted();

    void onCleanProcessChange(int percent, String item);

    void onCleanCanceled();

    void onCleanFinished();

    void onCleanError(int error);
}
