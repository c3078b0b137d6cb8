package app.install.report2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.belnonor.apps.obterel.protocol.ObteRelRunningListReportProtocol;
import com.tencent.belnonor.sdk.h.usage.AppEntry;
import com.tencent.belnonor.sdk.h.usage.CurrentAppDao;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.CurrentAppInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import app.AppContext;
import app.util3.RunningPackages;

/**
 * The current-app work of CurrentAppCheckServer: CHECK counts each running package once more in
 * the current-app table (CurrentAppDao; a new package gets a row with times 1), UPLOAD reports the
 * counted apps (ObteRelRunningListReportProtocol) and empties the table when the server took them.
 * Without an action the task does nothing.
 */
public class CurrentAppTask extends ServiceTask {

    private static final String TAG = "CurrentAppTask";

    public enum CurrentAppAction {
        CHECK,
        UPLOAD,
    }

    private CurrentAppAction action;
    private volatile boolean stopped = false;

    public void setAction(CurrentAppAction action) {
        this.action = action;
    }

    @Override
    public boolean shouldRun() {
        return !stopped;
    }

    @Override
    public void execute() {
        if (!stopped && action != null) {
            switch (action) {
                case CHECK:
                    checkRunningApps();
                    break;
                case UPLOAD:
                    uploadCurrentApps();
                    break;
                default:
                    break;
            }
        }
        notifyCallback();
    }

    @Override
    public void onStop() {
        stopped = true;
    }

    private void checkRunningApps() {
        // A package with several processes counts once per check.
        List<String> running = new ArrayList<String>(new LinkedHashSet<String>(
                RunningPackages.listRunningPackages(AppContext.context)));
        if (running.isEmpty()) {
            return;
        }
        CurrentAppDao dao = new CurrentAppDao(AppContext.context);
        List<AppEntry> stored = dao.getAll();
        Map<String, AppEntry> byPackage = new HashMap<String, AppEntry>();
        if (stored != null) {
            for (AppEntry entry : stored) {
                if (entry.packageName != null) {
                    byPackage.put(entry.packageName, entry);
                }
            }
        }
        List<AppEntry> updated = new ArrayList<AppEntry>();
        List<AppEntry> added = new ArrayList<AppEntry>();
        for (String packageName : running) {
            AppEntry entry = byPackage.get(packageName);
            if (entry != null) {
                entry.times++;
                updated.add(entry);
            } else {
                entry = new AppEntry();
                entry.packageName = packageName;
                entry.times = 1;
                added.add(entry);
            }
        }
        if (!updated.isEmpty()) {
            dao.updateInfos(updated, Arrays.asList("times"));
        }
        if (!added.isEmpty()) {
            dao.addResults(added);
        }
        FileLog.logInfo(TAG, "check: " + updated.size() + " counted, " + added.size() + " new");
    }

    private void uploadCurrentApps() {
        CurrentAppDao dao = new CurrentAppDao(AppContext.context);
        List<AppEntry> stored = dao.getAll();
        if (stored == null || stored.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        PackageManager pm = AppContext.context.getPackageManager();
        List<CurrentAppInfo> report = new ArrayList<CurrentAppInfo>();
        for (AppEntry entry : stored) {
            CurrentAppInfo info = new CurrentAppInfo();
            info.packageName = entry.packageName;
            info.appName = loadLabel(pm, entry.packageName);
            info.reportTime = now;
            info.usage = entry.times;
            report.add(info);
        }
        int result = ObteRelRunningListReportProtocol.report(report);
        FileLog.logInfo(TAG, "upload " + report.size() + " apps, result = " + result);
        // Kept for the next upload when the server did not take them.
        if (result == 0) {
            dao.deleteAll();
        }
    }

    /**
     * The app's label, or null when the package is gone or has none (the report sends "").
     */
    private static String loadLabel(PackageManager pm, String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(appInfo);
            return label == null ? null : label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
