/*
 * Receives an integer error code for a coupon request, plus inherited page lifecycle callbacks.
 */
package app.coupon;

import app.vip.VipPageListener;

public interface CouponErrorListener extends VipPageListener {
    void onCouponError(int errorCode);
}
