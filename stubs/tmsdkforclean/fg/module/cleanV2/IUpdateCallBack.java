// Stands in for tmsdkforclean.fg.module.cleanV2.IUpdateCallBack of the phone-cleaning SDK (no
// registry serves it): the end of a cleaning-rule update.
package tmsdkforclean.fg.module.cleanV2;

public interface IUpdateCallBack {
    void updateEnd(int result);
}
