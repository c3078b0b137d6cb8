// Stand-in for com.tencent.midas.api.IAPMidasPayCallBack of the Midas payment SDK (not served by
// any registry).
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {

    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
