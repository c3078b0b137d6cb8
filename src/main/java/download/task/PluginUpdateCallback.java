/*
 * For each reported download error, passes URL, package name and error code to a new
 * AppPackageSyncer, then sets the soft-install reminder alarm.
 */
package download.task;

import app.download.callback.DownloadErrorCallback;
import app.alarm2.AlarmController;
import obterel.sync.AppPackageSyncer;

public class PluginUpdateCallback implements DownloadErrorCallback {

    @Override
    public void onErrorReported(String errorUrl, String packageName, int errorCode) {
        new AppPackageSyncer().notifyPresent(errorUrl, packageName, errorCode);
        AlarmController.getInstance().setRemindSoftInstallAlarm();
    }
}
