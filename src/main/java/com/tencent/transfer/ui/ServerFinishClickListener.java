package com.tencent.transfer.ui;

import android.content.Intent;
import android.view.View;

import com.tencent.belnonor.R;

import java.lang.ref.WeakReference;

/**
 * Taps of the receiver's finish screen: the button stops a running import, offers the import
 * while none has run, and else leaves for the app recommendations; the received apps' row opens
 * their installation.
 */
final class ServerFinishClickListener implements View.OnClickListener {

    private final WeakReference<ServerFinishActivity> activityRef;

    ServerFinishClickListener(ServerFinishActivity activity) {
        activityRef = new WeakReference<ServerFinishActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        ServerFinishActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.server_finish_button) {
            if (activity.importLogic != null && activity.importLogic.isImportIng()) {
                activity.importStopped = true;
                activity.stopImport();
            } else if (!activity.importStarted && activity.statusMsg != null
                    && activity.statusMsg.getResult() != null) {
                activity.showImportDialog();
            } else {
                activity.returnToRecommend();
            }
        } else if (id == R.id.result_software) {
            activity.startActivity(new Intent(activity, InstallSoftActivity.class));
        }
    }
}
