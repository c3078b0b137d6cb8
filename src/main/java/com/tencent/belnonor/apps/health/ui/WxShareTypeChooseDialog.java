/*
 * Bottom-anchored, title-less dialog with two share buttons that both call the same
 * caller-supplied listener, so that listener must tell them apart by view id.
 */
package com.tencent.belnonor.apps.health.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.tencent.belnonor.R;

/**
 * 选择分享到朋友或者朋友圈的弹窗
 */

public class WxShareTypeChooseDialog extends Dialog {

    private View.OnClickListener mListener;
    public  WxShareTypeChooseDialog(Context context,View.OnClickListener clickListener) {
        super(context);
        // The no-title feature is requested before init calls setContentView, because Android
        // requires window features to be set before content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        mListener = clickListener;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_wx_share_type_choose);
        findViewById(R.id.wx_share_friends).setOnClickListener(mListener);
        findViewById(R.id.wx_share_timeline).setOnClickListener(mListener);
    }
}
