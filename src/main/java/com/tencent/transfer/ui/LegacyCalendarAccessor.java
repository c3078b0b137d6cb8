package com.tencent.transfer.ui;

import android.content.Intent;
import android.view.View;

import com.tencent.belnonor.R;

import java.lang.ref.WeakReference;

/**
 * Taps of the choose screen: the upper half (send) slides open and leads to the data to pack, the
 * lower half (receive) slides away and leads to the search for a sender, the top bar's right
 * button opens the "more" screen.
 */
final class LegacyCalendarAccessor implements View.OnClickListener {

    /** Steps of the slide animation. */
    private static final int SCROLL_STEPS = 20;

    private final WeakReference<ChooseActivity> activityRef;

    LegacyCalendarAccessor(ChooseActivity activity) {
        activityRef = new WeakReference<ChooseActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        ChooseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.choose_top_image) {
            int height = activity.getWindow().getDecorView().getHeight();
            activity.scrollLimit = height;
            activity.scrollStep = Math.max(1, height / SCROLL_STEPS);
            activity.scrollHandler.sendEmptyMessage(2);
        } else if (id == R.id.choose_bottom_image) {
            activity.scrollStep = Math.max(1, activity.topLayout.getHeight() / SCROLL_STEPS);
            activity.scrollHandler.sendEmptyMessage(1);
        } else {
            activity.startActivity(new Intent(activity, MoreActivity.class));
        }
    }
}
