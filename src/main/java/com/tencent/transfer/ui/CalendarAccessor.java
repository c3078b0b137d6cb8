package com.tencent.transfer.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Button of the choose screen's storage tip: the tip is taken note of and not shown again.
 */
final class CalendarAccessor implements DialogInterface.OnClickListener {

    private final WeakReference<ChooseActivity> activityRef;

    CalendarAccessor(ChooseActivity activity) {
        activityRef = new WeakReference<ChooseActivity>(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ChooseActivity activity = activityRef.get();
        if (activity != null) {
            ChooseActivity.runSdCardHelper(activity);
        }
    }
}
