/*
 * Full-width banner that, when tapped, shows a NotificationGuideDialog whose go button opens the
 * system notification settings for this app. Each tap builds a fresh dialog and first closes any
 * earlier one still on screen, and the field holds the most recent dialog.
 */
package com.tencent.belnonor.apps.health.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.health.NotificationSettingsHelper;

/**
 * Banner that opens the notification guide dialog when clicked
 */

public class NotificationGuideBanner extends LinearLayout {

    public NotificationGuideBanner(Context context) {
        super(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        // With attachToRoot true, inflate returns this banner itself, so the click listener covers
        // the whole banner rather than one child.
        LayoutInflater.from(context).inflate(R.layout.layout_health_rv_ntf_guide_banner, this, true)
        .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuideDialog();
            }
        });
    }

    private NotificationGuideDialog guideDialog = null;

    private void showGuideDialog() {
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
        guideDialog = new NotificationGuideDialog(getContext(), new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.dialog_notification_guide_go:
                        // Passes the package name and uid so the helper can target this app's own
                        // notification page; both buttons close the dialog, the go button only
                        // after launching settings.
                        NotificationSettingsHelper.openNotificationSettings(getContext(), getContext().getPackageName(),
                                getContext().getApplicationInfo().uid);
                        guideDialog.dismiss();
                        break;
                    case R.id.dialog_notification_guide_ignore:
                        guideDialog.dismiss();
                        break;
                }
            }
        });
        guideDialog.show();
    }
}
