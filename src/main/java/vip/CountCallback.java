/*
 * Reduces a response to one integer for the banner listener: on result 0 it forwards the
 * ResultCode's code, otherwise -1001.
 */
package vip;

import app.banner.callback.BannerResultListener;

import com.qq.taf.jce.PrileLia;

final class CountCallback implements JceCaller.ResponseListener {

    /**
     * Must be set before onResult runs; it is used without a null check.
     */
    BannerResultListener listener;

    @Override
    public void onResult(int result, PrileLia rsp) {
        if (result == 0) {
            ResultCode response = (ResultCode) rsp;
            listener.onBannerResult(response.code);
        } else {
            listener.onBannerResult(-1001);
        }
    }
}
