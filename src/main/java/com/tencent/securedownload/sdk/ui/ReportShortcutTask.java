/*
 * Runs on DownloadScheduler and sends one shortcut report through SoftUseController. It then
 * stores the current time under the preference key that AlarmReceiver checks before reporting.
 */
package com.tencent.securedownload.sdk.ui;

import com.tencent.securedownload.sdk.task.SoftUseController;
import com.tencent.securedownload.sdk.util.PreferenceStore;

import java.util.ArrayList;

public class ReportShortcutTask implements Runnable
{
    private final AlarmReceiver receiver;
    private final int code;
    private final String message;
    private final ArrayList<String> list;

    public ReportShortcutTask(AlarmReceiver receiver, int code, String message, ArrayList<String> list)
    {
        this.receiver = receiver;
        this.code = code;
        this.message = message;
        this.list = list;
    }

    @Override
    public void run()
    {
        // The time is stored only after report returns. If report throws, nothing is stored, and
        // the next alarm tries again.
        SoftUseController.report(code, message);
        // AlarmReceiver reports at most once a day from this time
        PreferenceStore.getInstance().putLong("S_P_S_L_R", System.currentTimeMillis());
    }
}
