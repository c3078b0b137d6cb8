package com.tencent.transfer.ui;

import android.content.Intent;
import android.view.View;

import com.tencent.belnonor.R;

import java.lang.ref.WeakReference;

/**
 * Buttons of the receiver's intro screen: its button goes on to scanning the sender's code, back
 * leaves.
 */
final class BackClickListener implements View.OnClickListener {

    private final WeakReference<BeforeResourcePackActivity> activityRef;

    BackClickListener(BeforeResourcePackActivity activity) {
        activityRef = new WeakReference<BeforeResourcePackActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        BeforeResourcePackActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (v.getId() == R.id.before_resource_pack_button) {
            activity.startActivity(new Intent(activity, CodeCaptureActivity.class));
        }
        activity.finish();
    }
}
