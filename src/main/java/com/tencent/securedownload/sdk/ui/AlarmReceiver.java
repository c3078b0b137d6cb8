/*
 * Reacts to two kinds of broadcast. The retry action starts a NetworkRequest that runs in the
 * background, not in the foreground. That request is released through AlarmRequestListener once
 * its run ends. The two shortcut-report actions compare the saved shortcut titles with the
 * launcher's favourite titles and queue one report on DownloadScheduler. They do this at most once
 * per calendar day, using the time that ReportShortcutTask stores after each report.
 */
package com.tencent.securedownload.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.securedownload.sdk.access.DownloadRequest;
import com.tencent.securedownload.sdk.access.NetworkRequest;
import com.tencent.securedownload.sdk.access.RequestListener;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.common.thread.DownloadScheduler;
import com.tencent.securedownload.sdk.download2.ShortCutCreator;
import com.tencent.securedownload.sdk.util.FileListStore;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.securedownload.sdk.util.ReportBuilder;

import java.util.ArrayList;
import java.util.Calendar;


public class AlarmReceiver extends BroadcastReceiver
{
    DownloadRequest downloadRequest = null;
    RequestListener requestListener = new AlarmRequestListener(this);

    public AlarmReceiver()
    {

    }

    /**
     * AlarmRequestListener calls this helper when the request's run ends. A receiver that never
     * created a request has nothing to release.
     */
    static void releaseRequest(AlarmReceiver receiver)
    {
        if (receiver.downloadRequest != null)
        {
            receiver.downloadRequest.release();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action))
            {
                // The application context is stored in ContextHolder before either branch runs, so
                // it is already set when the request or the report helpers start.
                ContextHolder.context = context.getApplicationContext();
                if (action.equals("com.tencent.securedownload.request.again"))
                {
                    // The request is created only once per receiver object. It is initialised, set
                    // to background, and given its listener, all before the first start().
                    if (downloadRequest == null)
                    {
                        downloadRequest = new NetworkRequest();
                        downloadRequest.init(context);
                        downloadRequest.setForeground(false);
                        downloadRequest.setListener(this.requestListener);
                    }
                    downloadRequest.start();
                }
                else if (action.equals("com.tencent.securedownload.report_shortcut_morning")
                        || action.equals("com.tencent.securedownload.report_shortcut_night"))
                {
                    // report at most once per calendar day
                    long lastReportTime = PreferenceStore.getInstance().getLong("S_P_S_L_R", 0L);
                    Calendar lastCalendar = Calendar.getInstance();
                    lastCalendar.setTimeInMillis(lastReportTime);
                    // Calendar field 6 is DAY_OF_YEAR and field 1 is YEAR.
                    int lastDay = lastCalendar.get(6);
                    Calendar nowCalendar = Calendar.getInstance();
                    int today = nowCalendar.get(6);
                    // Example: day 40 stored and day 40 now in a later year passes, but day 40
                    // twice in the same year does not. The default 0 is the epoch, whose year
                    // differs from the current one, so the first alarm passes.
                    if (lastDay != today || lastDay == today && lastCalendar.get(1) != nowCalendar.get(1))
                    {
                        // With no saved shortcuts nothing is reported and no time is stored, so
                        // every later alarm checks again.
                        ArrayList<String> savedShortcuts = FileListStore.loadShortcuts();
                        if (savedShortcuts.size() != 0)
                        {
                            ArrayList<String> existingShortcuts = ShortCutCreator.getFavoriteTitles(context);
                            ArrayList<String> matched = new ArrayList<String>();
                            // Each saved title is compared with each favourite title, ignoring
                            // case. A saved "Game" that matches both "game" and "GAME" is added
                            // twice.
                            for (String saved : savedShortcuts)
                            {
                                for (String existing : existingShortcuts)
                                {
                                    if (saved != null && saved.equalsIgnoreCase(existing))
                                    {
                                        matched.add(saved);
                                    }
                                }
                            }
                            // With no match the report carries only the stat header. Otherwise the
                            // header and each matched name are each followed by ";". For example,
                            // header H with matches A and B gives "H;A;B;".
                            if (matched.size() == 0)
                            {
                                reportShortcut(matched, 255017, ReportBuilder.buildStatHeader(context, 255017, -1));
                            }
                            else
                            {
                                String info = ReportBuilder.buildStatHeader(context, 255016, -1);
                                StringBuffer buffer = new StringBuffer();
                                buffer.append(info).append(";");
                                for (String name : matched)
                                {
                                    buffer.append(name).append(";");
                                }
                                reportShortcut(matched, 255016, buffer.toString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The scheduler's exclusive and delayed flags are cleared before the task is queued. The daily
     * timestamp is written only when the task runs, so two alarms that fire before then can both
     * pass the daily check.
     */
    private void reportShortcut(ArrayList<String> list, int code, String info)
    {
        DownloadScheduler.getInstance().setExclusive(false);
        DownloadScheduler.getInstance().setDelayed(false);
        DownloadScheduler.getInstance().execute(new ReportShortcutTask(this, code, info, list), "reportShortcut");
    }
}
