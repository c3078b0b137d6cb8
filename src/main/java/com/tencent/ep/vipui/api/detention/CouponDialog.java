/*
 * Centered dialog that shows a ShowCoupon through a DiscountView and passes its give-up and buy
 * buttons on to the caller's listener. Each button closes the dialog as well. The constructor only
 * stores the host, coupon and listener; the window and view are built in onCreate. When the dialog
 * is dismissed, the host activity is brought back to the front.
 */
package com.tencent.ep.vipui.api.detention;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.ep.vipui.api.view.DiscountView;
import uilib.components.QBaseDialog;

import util.DensityUtil;

import app.coupon.ShowCoupon;

/**
 *使用优惠券弹窗
 */
public class CouponDialog extends QBaseDialog {
    /**
     * 宿主 Activity，弹窗消失后会重新把它带到前台
     **/
    protected Activity mContext;
    /** 优惠券界面 **/
    private DiscountView mDiscountView;
    /** 按钮回调 **/
    private DiscountView.DiscountListener mListener;
    /** 要展示的优惠券 **/
    private ShowCoupon mShowCoupon = null;
    /**
     * 初始化Dialog
     */
    public CouponDialog(Activity context, ShowCoupon showCoupon, DiscountView.DiscountListener listener) {
        super(context);
        mContext = context;
        mShowCoupon = showCoupon;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // 30dp of padding on the left and right keeps the full-width window off the screen edges.
        int ap = DensityUtil.dip2px(mContext, 30);
        window.getDecorView().setPadding(ap,0,ap,0);
        // A transparent decor background lets only the DiscountView show.
        window.getDecorView().setBackgroundColor(0);

        // Width fills the screen, less the padding; height wraps the coupon view.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setLayout(lp.width, lp.height);
        mDiscountView = new DiscountView(mContext);
        mDiscountView.bind(mShowCoupon, new DiscountView.DiscountListener() {
            @Override
            public void onGiveUp() {
                // Give-up tells the listener before dismissing, while buy below dismisses first
                // and then tells the listener.
                mListener.onGiveUp();
                CouponDialog.this.dismiss();
            }

            @Override
            public void onBuy() {
                CouponDialog.this.dismiss();
                mListener.onBuy();
            }
        });
        // Taps outside the dialog do not close it, so it closes only through a button or another
        // cancel path.
        setCanceledOnTouchOutside(false);
        super.setContentView(mDiscountView);
    }



    @Override
    protected void onDismiss() {
        super.onDismiss();
        //把宿主 Activity 重新带到前台
        Intent intent = new Intent(mContext, mContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }
}
