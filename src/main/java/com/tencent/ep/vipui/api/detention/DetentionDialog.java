/*
 * Centered dialog that shows a DetentionConfig through a DetentionView and relays that view's
 * abandon, buy and close buttons to the caller's listener. It dismisses itself after each of the
 * three. The constructor only stores the host, config and listener, and the window layout and
 * content view are built in onCreate. Whenever the dialog is dismissed, onDismiss brings the host
 * activity back to the front with a reorder intent.
 */
package com.tencent.ep.vipui.api.detention;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.ep.vipui.api.view.DetentionView;
import uilib.components.QBaseDialog;

import app.detention.DetentionConfig;

import util.DensityUtil;

/**
 *挽留Dialog弹窗
 */
public class DetentionDialog extends QBaseDialog {
    /**
     * 宿主 Activity，弹窗消失后会重新把它带到前台
     **/
    protected Activity mContext;
    /** 挽留界面 **/
    private DetentionView mDetentionView;
    /** 按钮回调 **/
    private DetentionView.DetentionListener mListener;
    /** 挽留配置 **/
    private DetentionConfig mDetentionConfig = null;
    /**
     * 初始化Dialog
     */
    public DetentionDialog(Activity context, DetentionConfig detentionConfig, DetentionView.DetentionListener listener) {
        super(context);
        mContext = context;
        mDetentionConfig = detentionConfig;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // 30dp of padding on each side keeps the full-width window clear of the screen edges.
        int ap = DensityUtil.dip2px(mContext, 30);
        window.getDecorView().setPadding(ap,0,ap,0);
        // Background color 0 is fully transparent, so only the DetentionView is visible.
        window.getDecorView().setBackgroundColor(0);

        // Width fills the screen minus the padding; height follows the view's content.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setLayout(lp.width, lp.height);
        mDetentionView = new DetentionView(mContext);
        mDetentionView.bind(mDetentionConfig, new DetentionView.DetentionListener() {
            @Override
            public void onAbandon() {
                // Abandon and close notify the listener before dismissing; buy dismisses first and
                // notifies after, so the listener sees a different order per button.
                mListener.onAbandon();
                DetentionDialog.this.dismiss();
            }

            @Override
            public void onBuy() {
                DetentionDialog.this.dismiss();
                mListener.onBuy();
            }

            @Override
            public void onClose() {
                mListener.onClose();
                DetentionDialog.this.dismiss();
            }
        });
        // Outside taps cannot close it, so it goes away through one of the three buttons or
        // another cancel path.
        setCanceledOnTouchOutside(false);
        super.setContentView(mDetentionView);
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
