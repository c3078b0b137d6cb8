/*
 * Guide dialog with a transparent, title-less window: the go button runs the caller's click
 * listener and the close button dismisses the dialog.
 */
package com.tencent.belnonor.apps.health.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.BaseDialog;

/**
 * Steps guide dialog
 */

public class WechatStepsGuideDialog extends BaseDialog {

    private View.OnClickListener mListener;
    public WechatStepsGuideDialog(Context context, View.OnClickListener clickListener) {
        super(context);
        // Window features must be requested before content is set, so this call comes before init
        // and its setContentView; the go listener has to dismiss the dialog itself if it should
        // close.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        mListener = clickListener;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_wechat_step_guide);
        findViewById(R.id.dialog_wechat_step_guide_go).setOnClickListener(mListener);
        findViewById(R.id.wx_guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
