/*
 * A borderless dialog with a close button and two choices, whose click handlers the caller
 * supplies. The setters only store listeners; initView attaches them to the views when the dialog
 * is created. show and dismiss are wrapped so they skip or absorb failures when the owning
 * activity is finishing or gone.
 */
package com.tencent.belnonor.apps.multiphonecontact.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.tencent.belnonor.R;

public class TwoBtnWithIconDialog extends Dialog{

    private Context mContext;
    private View.OnClickListener mCloseListener;
    private View.OnClickListener mWechatListener;
    private View.OnClickListener mSmsListener;

    /**
     * The context is kept so show and dismiss can check whether it is an Activity.
     */
    public TwoBtnWithIconDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public TwoBtnWithIconDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * requestFeature has to run before setContentView, or Android rejects it. Listeners are read
     * here, so setters called after the first show() no longer reach the views.
     */
    private void initView() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.two_btn_with_icon_dialog);
        findViewById(R.id.two_btn_with_icon_close).setOnClickListener(mCloseListener);
        findViewById(R.id.wechat_confirm_layout).setOnClickListener(mWechatListener);
        findViewById(R.id.sms_confirm_layout).setOnClickListener(mSmsListener);
    }

    public void setOnCloseClick(View.OnClickListener onClickListener) {
        mCloseListener = onClickListener;
    }

    public void setOnWechatClick(View.OnClickListener onClickListener) {
        mWechatListener = onClickListener;
    }

    public void seOnSmsClick(View.OnClickListener onClickListener) {
        mSmsListener = onClickListener;
    }

    /**
     * An Activity context takes over as owner even when getOwnerActivity returns something else.
     * With an owner, the dialog shows only while that activity is not finishing and has a window;
     * with none it shows anyway. Any exception is printed and swallowed.
     */
    @Override
    public void show() {
        try {
            if (mContext == null) {
                return;
            }
            Activity owner = getOwnerActivity();
            if (mContext instanceof Activity) {
                owner = (Activity) mContext;
            }
            if (owner != null) {
                if (!owner.isFinishing() && owner.getWindow() != null) {
                    super.show();
                }
            } else {
                super.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            // With an Activity context, dismiss is passed on directly; with any other context,
            // only while showing. Exceptions are swallowed in both cases.
            if (mContext instanceof Activity) {
                super.dismiss();
            } else {
                if (isShowing()) {
                    super.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
