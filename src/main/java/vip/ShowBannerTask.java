/*
 * Runnable that shows a coupon banner on the held page and wraps the caller's listener, forwarding
 * every callback unchanged. When the coupon error callback reports 0, it also posts a task to the
 * main thread that calls productSelectView.onResume(false) on the same page.
 */
package vip;

import app.coupon.CouponErrorListener;
import app.coupon.ShowCoupon;
import app.util4.MainThread2;

class ShowBannerTask implements Runnable {

    /**
     * coupon, listener and holder must all be set before run; listener is used without null
     * checks.
     */
    ShowCoupon coupon;
    CouponErrorListener listener;
    PageHolder holder;

    @Override
    public void run() {
        holder.page.showBanner(coupon, new CouponErrorListener() {
            @Override
            public void onCouponError(int result) {
                listener.onCouponError(result);
                // The resume is posted after the caller's listener has already run, not run
                // inline.
                if (result == 0) {
                    MainThread2.post(new Runnable() {
                        @Override
                        public void run() {
                            holder.page.productSelectView.onResume(false);
                        }
                    });
                }
            }

            @Override
            public int getScene() {
                return listener.getScene();
            }

            @Override
            public void onShow() {
                listener.onShow();
            }

            @Override
            public void onClick() {
                listener.onClick();
            }

            @Override
            public void onClose() {
                listener.onClose();
            }
        });
    }

}
