/*
 * Shows a share sheet anchored to the bottom of the screen, with WeChat, QQ and friend targets and
 * a cancel row. The listener and the option list come only through the constructors and take
 * effect in onCreate through initView, so they must be set before the dialog is first shown.
 * Tapping a target reports its code to the listener, then dismisses the dialog. The option list
 * decides which target rows stay visible.
 */
package com.tencent.belnonor.common.logic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.tencent.belnonor.R;
import app.util4.CollectionUtils;

public class ShareWebPageDialog extends Dialog {
    /**
     * These codes go to onShareOptionSelected and are looked up in the option list; the click
     * handlers below pass the same numbers as literals.
     */
    public static final int FRIEND = 3;
    public static final int QQ = 2;
    public static final int WECHAT = 1;
    private TextView mCancelView;
    private ViewGroup mFriendShare;
    private ViewGroup mQQShare;
    private List<Integer> mShareOptions;
    private ViewGroup mWechatShare;
    private ShareOptionListener listener;

    public interface ShareOptionListener {
        void onShareOptionSelected(int i);
    }

    public ShareWebPageDialog(Context context) {
        super(context);
    }

    public ShareWebPageDialog(Context context, ShareOptionListener shareOptionListener) {
        super(context);
        this.listener = shareOptionListener;
    }

    public ShareWebPageDialog(Context context, ShareOptionListener shareOptionListener, List<Integer> list) {
        super(context);
        this.listener = shareOptionListener;
        if (list != null) {
            // Copied, so later edits to the caller's list don't change which targets show; a null
            // list leaves the field null.
            this.mShareOptions = new ArrayList<>(list);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        if (window != null) {
            // 1 is Window.FEATURE_NO_TITLE; requestFeature has to run before setContentView, or
            // the window throws.
            window.requestFeature(1);
            window.setBackgroundDrawableResource(R.color.share_dialog_background);
            window.setWindowAnimations(R.style.share_dialog_animation);
            // 80 is Gravity.BOTTOM, which pins the sheet to the bottom edge of the screen.
            window.setGravity(80);
        }
        setContentView(R.layout.dialog_share_web_page);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet takes the full width and only
        // the height of its content.
        getWindow().setLayout(-1, -2);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        // The layout must hold LinearLayouts at these ids, or the casts throw.
        this.mWechatShare = (LinearLayout) findViewById(R.id.share_wechat);
        this.mFriendShare = (LinearLayout) findViewById(R.id.share_friend);
        this.mQQShare = (LinearLayout) findViewById(R.id.share_qq);
        this.mCancelView = (TextView) findViewById(R.id.share_cancel);
        this.mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareWebPageDialog.this.dismiss();
            }
        });
        // Without a listener the target rows get no click handlers, so only cancel, back or a
        // touch outside closes the dialog.
        if (this.listener != null) {
            this.mWechatShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before dismiss, so the dialog is still showing while it
                    // handles the choice.
                    ShareWebPageDialog.this.listener.onShareOptionSelected(1);
                    ShareWebPageDialog.this.dismiss();
                }
            });
            this.mFriendShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareWebPageDialog.this.listener.onShareOptionSelected(3);
                    ShareWebPageDialog.this.dismiss();
                }
            });
            this.mQQShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareWebPageDialog.this.listener.onShareOptionSelected(2);
                    ShareWebPageDialog.this.dismiss();
                }
            });
        }
        // Without a list of options every share target stays visible
        if (CollectionUtils.isCollectionEmpty(this.mShareOptions)) {
            return;
        }
        // contains boxes the int to Integer and compares by equals. Example: options [1, 3] hide
        // only the QQ row, and [2] hides the WeChat and friend rows.
        if (!this.mShareOptions.contains(1)) {
            this.mWechatShare.setVisibility(8);
        }
        if (!this.mShareOptions.contains(2)) {
            this.mQQShare.setVisibility(8);
        }
        // The early return keeps the friend row; otherwise it is hidden below. 8 is View.GONE, so
        // hidden rows take no space in the sheet.
        if (this.mShareOptions.contains(3)) {
            return;
        }
        this.mFriendShare.setVisibility(8);
    }
}
