/*
 * Bottom-sheet dialog offering WeChat, QQ and friend circle share targets plus a cancel button.
 * Tapping a target reports its int code to OnShareClickListener and then closes the dialog.
 * Without a listener, only cancel responds. An optional list of codes limits which targets are
 * shown.
 */
package com.tencent.belnonor.flutter.service.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

import app.util4.CollectionUtils;

public class ShareWebPageDialog extends Dialog {

    /**
     * These codes differ from SocailShareType, where QQ is 1 and WeChat 2, so callers must map
     * between the two.
     */
    public static final int WECHAT = 1;

    public static final int QQ = 2;

    public static final int FRIEND = 3;
    /*
     * 微信分享
     * */
    private ViewGroup mWechatShare;
    /*
     * qq分享
     * */
    private ViewGroup mQQShare;
    /*
     * 朋友圈分享
     * */
    private ViewGroup mFriendShare;
    /*
     * 取消按钮
     * */
    private TextView mCancelView;

    /**
     * The dialog's own copy of the allowed codes. It stays null when none are given, and then
     * every target shows.
     */
    private List<Integer> mShareOptions;

    public interface OnShareClickListener {
        void onClick(int type);
    }

    private OnShareClickListener listener;


    /**
     * With no listener, tapping a target does nothing.
     */
    public ShareWebPageDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Leaves mShareOptions null, so all three targets show.
     */
    public ShareWebPageDialog(@NonNull Context context, OnShareClickListener listener) {
        super(context);
        this.listener = listener;
    }

    public ShareWebPageDialog(@NonNull Context context, OnShareClickListener listener, List<Integer> shareOptions) {
        super(context);
        this.listener = listener;
        if (shareOptions != null) {
            // Copied so later changes to the caller's list do not affect the dialog; for example,
            // [1, 3] shows WeChat and friend circle only.
            mShareOptions = new ArrayList(shareOptions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, so the window is configured first.
        final Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Transparent window background, anchored at the bottom and using a slide animation.
            window.setBackgroundDrawableResource(R.color.pimui_transparent);
            window.setWindowAnimations(R.style.picker_view_slide_anim);
            window.setGravity(Gravity.BOTTOM);
        }

        setContentView(R.layout.dialog_belnonor_webview_share);
        // Set after setContentView so the sheet spans the full width and wraps its height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        // The dialog closes on back press and on a tap outside it.
        setCanceledOnTouchOutside(true);

        initView();
    }


    private void initView() {
        // The casts require these ids to be LinearLayouts, and the cancel id a TextView, in the
        // layout; any other view type throws ClassCastException.
        mWechatShare = (LinearLayout) findViewById(R.id.wechat_share);
        mFriendShare = (LinearLayout) findViewById(R.id.friend_share);
        mQQShare = (LinearLayout) findViewById(R.id.qq_share);
        mCancelView = (TextView) findViewById(R.id.cancel_share);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The listener is called before dismiss, so it runs while the dialog is still showing.
        if (listener != null) {
            mWechatShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(WECHAT);
                    dismiss();
                }
            });
            mFriendShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(FRIEND);
                    dismiss();
                }
            });
            mQQShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(QQ);
                    dismiss();
                }
            });
        }

        // 仅显示传入的分享方式，未传入时全部显示
        if (!CollectionUtils.isCollectionEmpty(mShareOptions)) {
            // contains compares Integer values: [2] hides WeChat and friend circle and keeps QQ.
            // Codes outside 1 to 3 match nothing, so [5] hides all three targets.
            if (!mShareOptions.contains(WECHAT)) {
                mWechatShare.setVisibility(View.GONE);
            }

            if (!mShareOptions.contains(QQ)) {
                mQQShare.setVisibility(View.GONE);
            }

            if (!mShareOptions.contains(FRIEND)) {
                mFriendShare.setVisibility(View.GONE);
            }
        }
    }
}
