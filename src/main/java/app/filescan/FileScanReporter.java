package app.filescan;

import android.Manifest;

import app.AppContext;
import com.tencent.belnonor.FileMgr;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.filescanner.SharedFileCollector;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;

import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.util.List;

public class FileScanReporter {

    public void scanAndReport() {
        // Off unless the N_S_F setting is set to true.
        if (!SharedPrefsSettings.getInstance().getBoolean("N_S_F", false)) {
            return;
        }

        long lastUploadTime = SharedPrefsSettings.getInstance().getLong("LAT_SAN_FLE_ULOD_TE", 0L);
        // 3600000*24 is 86,400,000 ms, one day, which fits in an int. A clock moved back gives a
        // negative gap and also skips.
        if (System.currentTimeMillis() - lastUploadTime < 3600000*24) {
            return;
        }

        // Without read access to storage nothing is scanned or reported.
        if (!PermissionChecker.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }

        Caller caller = new Caller();
        caller.scanFiles(new FileMgr.ResultCallback() {
            @Override
            public void onResult(int count) {
                if (count > 0) {
                    SharedFileCollector collector = new SharedFileCollector();
                    List<String> info = collector.collectAllSources(AppContext.context);
                    for (String exceptionInfo : info) {
                        SoftUseUploadController.reportCountWithParam(35565, exceptionInfo, false);
                    }

                    String[] summary = collector.getFileSummary();
                    if (summary != null) {
                        SoftUseUploadController.reportStringParams(36252, true, summary);
                    }

                    // Stamped only when the scan found files, so a zero count retries on the next
                    // call instead of waiting a day.
                    SharedPrefsSettings.getInstance().putLong("LAT_SAN_FLE_ULOD_TE", System.currentTimeMillis());
                }
            }
        }, LocalUniqueIdMap.getInstance().getScanItems(), LocalUniqueIdMap.getInstance()
                        .getSelectedItems(),
                LocalUniqueIdMap.getInstance().getWhiteList(),
                LocalUniqueIdMap.getInstance().getBlackList());
    }
}
