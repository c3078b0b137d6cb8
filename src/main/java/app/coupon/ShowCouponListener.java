/*
 * Receives the display coupons for a show page type, plus inherited page lifecycle callbacks.
 */
package app.coupon;

import java.util.List;

import app.vip.VipPageListener;

public interface ShowCouponListener extends VipPageListener {
    void onShowCoupons(int showPageType, List<ShowCoupon> list);
}
