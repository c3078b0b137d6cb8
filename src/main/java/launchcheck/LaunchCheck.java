package launchcheck;

import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;
import prefs.SharedPrefsSettings;
import settings2.SettingFileManager;

/**
 * The launcher's start-up check of the stored settings file.
 */
public final class LaunchCheck {

    private static final String TAG = "LaunchCheck";

    private LaunchCheck() {
    }

    /**
     * Runs off the calling thread. On a start after the first one, an invalid settings file is
     * handed to SettingFileManager to be rebuilt; on the first start there is nothing stored yet
     * to check.
     */
    public static void run() {
        // SOFT_IS_FIRST_RUN stays 1 until the first run is over.
        if (SharedPrefsSettings.getInstance().getInt("SOFT_IS_FIRST_RUN", 1) == 1) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!SettingFileManager.isSettingFileValid()) {
                    FileLog.logInfo(TAG, "setting file invalid, rebuilding");
                    SettingFileManager.handleInvalidSettingFile();
                }
            }
        });
    }
}
