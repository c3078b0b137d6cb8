/*
 * Supplies the app update row. execute stamps its run time and starts an update scan whose
 * data-ready callback notifies the listener. buildItem turns the cached list of updatable apps
 * into a title, count subtitle, icon and click target. The click goes through LoginProxyActivity:
 * to the detail page of the single app when there is exactly one update, and to the update list
 * otherwise.
 */
package app.notification.task;

import android.app.PendingIntent;
import android.content.Intent;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permanentntf.ui.PermanentNtfEntry;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.LoginProxyActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelUpdateActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.common.push.PushConditionHelper;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import cache.json.JsonListCache;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

public class AppUpdateTask extends NotificationTask {

    public AppUpdateTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void execute() {
        // Stamped before the scan, so the schedule counts from the start of the run even if the
        // scan never calls back.
        SharedPrefsSettings.getInstance().putLong("K_P_N_A_R_T", System.currentTimeMillis());

        PushConditionHelper.runSoftUpdateScanCondition(new PushConditionHelper.SoftDataCallback() {
            @Override
            public void onDataReady() {
                if (listener != null) {
                    listener.onDataUpdate(AppUpdateTask.this);
                }
            }
        });
    }

    @Override
    public PermanentNtfEntry buildItem() {
        PermanentNtfEntry item = new PermanentNtfEntry();
        item.title = AppContext.context.getString(R.string.perm_ntf_title_app);

        List<RecoverSoftItem> recoverSoftItems = JsonListCache.loadList("KEY_CAN_UPDATE_SOFT_DATA",
                RecoverSoftItem.class);
        // A missing cache counts as zero updates.
        int count = recoverSoftItems == null ? 0 : recoverSoftItems.size();
        if (count > 0) {
            item.subtitle = AppContext.context.getString(R.string.perm_ntf_subtitle_app, count);
            SoftUseUploadController.reportCount(37869, false);
            SoftUseUploadController.reportCount(37873, false);
        } else {
            item.subtitle = "";
        }

        item.iconRes = R.drawable.perm_ntf_app;
        // Example: one cached app opens its detail page, while zero or two or more open the update
        // list. The detail intent's extras are copied into the proxy intent, which names the
        // detail activity as its real target.
        if (count == 1) {
            SoftItem soft = recoverSoftItems.get(0);
            Intent target = ObterelSoftwareDetailActivity.getJumpIntent(AppContext.context, soft,
                    ObterelEntryScene.GENERAL_NOTIFICATION, 0, false);
            target.putExtra("target", ObterelUpdateActivity.class);

            Intent intent = new Intent(AppContext.context, LoginProxyActivity.class);
            intent.putExtra("login_proxy_target", ObterelSoftwareDetailActivity.class);
            intent.putExtras(target);
            ArrayList<Integer> reportIds = new ArrayList<>();
            reportIds.add(37871);
            reportIds.add(37872);
            intent.putExtra("ids_to_report", reportIds);
            // Both branches target the same proxy component with request code 0, so
            // FLAG_UPDATE_CURRENT makes each rebuild replace the extras of the earlier pending
            // intent.
            item.clickIntent = PendingIntent.getActivity(AppContext.context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent(AppContext.context, LoginProxyActivity.class);
            intent.putExtra("login_proxy_target", ObterelUpdateActivity.class);
            intent.putExtra("back_to", SoftwareBoxActivityV3.class);
            ArrayList<Integer> reportIds = new ArrayList<>();
            // The first report id depends on whether any update was pending, and 37872 is added in
            // every case.
            if (count > 0) {
                reportIds.add(37871);
            } else {
                reportIds.add(37870);
            }
            reportIds.add(37872);
            intent.putExtra("ids_to_report", reportIds);
            item.clickIntent = PendingIntent.getActivity(AppContext.context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return item;
    }

    @Override
    public long getLastRunTime() {
        // Defaults to 0 when the task never ran, so the first schedule runs it at once.
        return SharedPrefsSettings.getInstance().getLong("K_P_N_A_R_T", 0);
    }
}
