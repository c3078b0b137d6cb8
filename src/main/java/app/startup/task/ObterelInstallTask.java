/*
 * Shows the download reminder for the startup activity, holding that activity only weakly so a
 * queued task does not keep it alive.
 */
package app.startup.task;

import android.app.Activity;

import java.lang.ref.WeakReference;

import com.tencent.belnonor.apps.obterel.install.ui.InstallDialogHelper;

public class ObterelInstallTask implements Runnable {

    private WeakReference<Activity> activityRef = null;

    public ObterelInstallTask(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void run() {
        Activity activity = activityRef.get();
        // Skips the reminder when the activity has already been collected.
        if (activity != null) {
            InstallDialogHelper.showDownloadReminder(activity);
        }
    }
}
