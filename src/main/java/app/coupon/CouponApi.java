/*
 * Static coupon request entry points. Each method hands its arguments and listener straight to a
 * WelfareRequests call and returns nothing, so results can only reach the caller through the
 * listener it passed.
 */
package app.coupon;

import vip.WelfareRequests;

public class CouponApi {
    public static void requestCouponList(int couponType, CouponListListener listener) {
        WelfareRequests.fetchDetail(couponType, listener);
    }

    public static void requestShowCoupons(String userId, int showPageType, ShowCouponListener listener) {
        WelfareRequests.fetchProductList(userId, showPageType, listener);
    }

    public static void requestCouponsWithErrorCallback(String userId, int actionType, CouponErrorListener listener) {
        WelfareRequests.submitAction(userId, actionType, listener);
    }
}
