/*
 * Dialog that shows the bind-mobile guide layout with no title and a transparent background, and
 * hands both of its buttons to one caller-supplied click listener.
 */
package com.tencent.belnonor.apps.health.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.BaseDialog;

public class BindMobileGuideDialog extends BaseDialog {
    private View.OnClickListener mListener;

    public BindMobileGuideDialog(Context context, View.OnClickListener listener) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        mListener = listener;

        init();
    }

    private void init() {
        setContentView(R.layout.dialog_bind_mobile_guide);
        // Both buttons share mListener, so the listener has to tell them apart by view id.
        findViewById(R.id.dialog_bind_mobile_guide_go).setOnClickListener(mListener);
        findViewById(R.id.dialog_bind_mobile_guide_ignore).setOnClickListener(mListener);
    }

}
