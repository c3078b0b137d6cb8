package com.tencent.transfer.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.lang.ref.WeakReference;

/**
 * Taps of the receiver's search screen: a listed sender's name connects to it, retry searches
 * again, the help icon and text open the questions and answers, the top bar's back asks whether
 * to leave.
 */
final class PrepareClickListener implements View.OnClickListener {

    private final WeakReference<PrepareActivity> activityRef;

    PrepareClickListener(PrepareActivity activity) {
        activityRef = new WeakReference<PrepareActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        PrepareActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.device_name_1 || id == R.id.device_name_2 || id == R.id.device_name_3
                || id == R.id.device_name_4 || id == R.id.device_name_5 || id == R.id.device_name_6) {
            CharSequence name = ((TextView) v).getText();
            if (name != null && name.length() > 0) {
                activity.showProgressDialog(activity.getString(R.string.connecting_tip));
                activity.startConnect(name.toString());
            }
        } else if (id == R.id.retry_button) {
            activity.retryButton.setVisibility(View.INVISIBLE);
            activity.deviceCountText.setVisibility(View.VISIBLE);
            activity.searchCycleView.setAnimationOn(true);
            activity.resetSearchTimer();
            activity.serverLogic.openWifi();
        } else if (id == R.id.prepare_left_icon || id == R.id.prepare_left_text) {
            activity.startActivity(new Intent(activity, QAActivity.class));
        } else {
            activity.handler.sendEmptyMessage(26);
        }
    }
}
