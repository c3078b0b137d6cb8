/*
 * Title-less guide dialog on a transparent window whose go and ignore buttons both use the
 * caller's listener directly. The dialog never dismisses itself, so the listener has to close it.
 */
package com.tencent.belnonor.apps.health.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.BaseDialog;

public class NotificationGuideDialog extends BaseDialog {

    private View.OnClickListener mListener;

    public NotificationGuideDialog(Context context, View.OnClickListener listener) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        mListener = listener;

        // init runs after requestFeature because the feature has to be requested before the
        // content view is set.
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_notificaion_guide);
        findViewById(R.id.dialog_notification_guide_go).setOnClickListener(mListener);
        findViewById(R.id.dialog_notification_guide_ignore).setOnClickListener(mListener);
    }
}
