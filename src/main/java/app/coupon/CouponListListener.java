/*
 * Delivers a CouponList together with a coupon type, plus inherited page lifecycle callbacks.
 */
package app.coupon;

import app.vip.VipPageListener;

public interface CouponListListener extends VipPageListener {
    void onCouponList(int couponType, CouponList list);
}
