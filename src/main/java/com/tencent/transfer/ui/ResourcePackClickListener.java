package com.tencent.transfer.ui;

import android.content.Intent;
import android.view.View;

import com.tencent.belnonor.R;

import java.lang.ref.WeakReference;

/**
 * Buttons of the sender's code screen: start goes on to the transfer screen with the picked data
 * (the extras this screen was opened with), back leaves.
 */
final class ResourcePackClickListener implements View.OnClickListener {

    private final WeakReference<ResourcePackActivity> activityRef;

    ResourcePackClickListener(ResourcePackActivity activity) {
        activityRef = new WeakReference<ResourcePackActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        ResourcePackActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (v.getId() == R.id.resourcePackStart) {
            Intent intent = new Intent(activity, ShiftActivity.class);
            if (activity.getIntent().getExtras() != null) {
                intent.putExtras(activity.getIntent().getExtras());
            }
            activity.startActivity(intent);
        } else {
            activity.finish();
        }
    }
}
