/*
 * Shows a bottom sheet with WeChat friends, WeChat moments and QQ share buttons plus a cancel
 * button. Tapping a share button reports WECHAT, FRIEND or QQ to the OnShareClickListener and then
 * closes the dialog. An optional option list narrows which buttons stay visible. View setup in
 * initView runs from onCreate once the layout is inflated.
 */
package com.tencent.flutter.service.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

import common.CollectionUtils;

public class ShareWebPageDialog extends Dialog {

    /**
     * Codes passed to the listener and matched against the option list; they differ from
     * SocailShareType, where 1 is QQ and 2 is WeChat, so the two must not be mixed.
     */
    public static final int WECHAT = 1;
    public static final int QQ = 2;
    public static final int FRIEND = 3;
    
    public interface OnShareClickListener{
        public void onClick(int type);
    }
    /**
     * 微信好友分享
     */
    private ViewGroup mWechatShare;
    /**
     * 微信好友圈分享
     */
    private ViewGroup mFriendShare;
    /**
     * qq分享
     */
    private ViewGroup mQQShare;

    private OnShareClickListener listener;

    /**
     * Null or empty means all three share buttons are shown.
     */
    private List<Integer> mShareOptions;
    /**
     * 取消
     */
    private TextView mCancelView;

    public ShareWebPageDialog(Context context) {
        super(context);
    }

    public ShareWebPageDialog(Context context,OnShareClickListener listener){
        super(context);
        this.listener = listener;
    }

    /**
     * The list is copied, so later edits by the caller do not change which buttons appear.
     */
    public ShareWebPageDialog(Context context, OnShareClickListener listener, List<Integer> shareOptions) {
        super(context);
        this.listener = listener;
        if (shareOptions != null) {
            mShareOptions = new ArrayList<>(shareOptions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window win = getWindow();
        if (win != null) {
            // requestFeature must run before setContentView, or Android throws an
            // AndroidRuntimeException.
            win.requestFeature(Window.FEATURE_NO_TITLE);
            win.setBackgroundDrawableResource(R.color.transparent);
            win.setWindowAnimations(R.style.picker_view_slide_anim);
            win.setGravity(Gravity.BOTTOM);
        }
        setContentView(R.layout.dialog_belnonor_webview_share);
        // Set after the content view so the sheet spans the full screen width and sizes its height
        // to its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        // The layout must use LinearLayout for these ids, or the casts throw ClassCastException.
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
        // Without a listener the share buttons do nothing on tap; only cancel still closes the
        // dialog.
        if (listener != null) {
            mWechatShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told first, then the dialog is dismissed.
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

        // Example: options [1, 3] keep WeChat friends and moments and hide QQ, while a list
        // holding none of 1 to 3, such as [4], hides all three buttons.
        if (!CollectionUtils.isEmpty(mShareOptions)) {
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
