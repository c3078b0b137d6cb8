/*
 * Builds a VipPayLauncher for an activity and forwards each call to a differently named method:
 * getElapsed returns getSerialId, load passes orderJson to setChannel, and prepare calls
 * launchPay.
 */
package app.view;

import android.app.Activity;

import app.coupon.Coupon;
import app.product.ProductInfo;
import vip.VipPayLauncher;

import java.util.List;

public class ActivityDelegate {
    /**
     * Created once in the constructor and never replaced, so every call reaches the same launcher.
     */
    private VipPayLauncher delegate;

    public ActivityDelegate(Activity activity) {
        this.delegate = new VipPayLauncher(activity);
    }

    public long getElapsed() {
        return this.delegate.getSerialId();
    }

    public void setCallback(Callback listener) {
        this.delegate.setResultListener(listener);
    }

    public void load(String orderJson) {
        this.delegate.setChannel(orderJson);
    }

    public void prepare(String token, ProductInfo info,
                        Toggleable toggleable, List<Coupon> coupons) {
        this.delegate.launchPay(token, info, toggleable, coupons);
    }

    public interface Callback {
        void onPayStarted();
    }
}
