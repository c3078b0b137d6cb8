/*
 * Decides what happens after a download's title update. Install handling goes ahead only when
 * three conditions hold. No visible task at position 0 or 3 may still be running, waiting or
 * starting. The foreground activity must be neither the download center nor the sync-init page,
 * and a stored preference flag must be off. A lone home-uninstall task stops there. If the last
 * recorded page is the software detail page, game topic or game center, the apkMd5 is installed
 * directly. Otherwise InstallDialogActivity is started.
 */
package app.obterel.callback;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.belnonor.apps.gamereservate.uiv2.GameCenterActivity;
import com.tencent.belnonor.apps.gamereservate.uiv2.GameTopicActivity;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.install.ui.InstallDialogActivity;
import com.tencent.belnonor.jumpcontroller.JumpUriBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.AppContext;
import app.download.callback.DownloadUiCallback;
import app.util4.LastValueStore;
import prefs.SharedPrefsSettings;

import java.util.List;

/**
 * @description 下载完成之后弹出安装对话框<br />
 */
public class InstallDialogLauncher implements DownloadUiCallback {

    @Override
    public void refreshAll() {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void updateProgressWithSize(String apkMd5, int itemPosition, long receivedSize) {
    }

    @Override
    public void updateStatusText(String apkMd5, int position, String text) {
    }

    @Override
    public void updateTitle(String packageName, String apkMd5) {
        List<DownloadItem> downloadItems = DownloadCenter.getInstance().getVisibleTasks();
        boolean allFinish = true;
        // A null or empty visible list skips everything, so nothing is installed or shown when no
        // task is listed.
        if (downloadItems != null && downloadItems.size() > 0) {
            for (DownloadItem downloadItem : downloadItems) {
                // A task blocks the prompt only if it is at position 0 or 3 and is RUNNING,
                // WAITING or START. For example, a task at position 1 that is still RUNNING does
                // not block it.
                if ((downloadItem.position == 0
                        || downloadItem.position == 3)
                        &&
                        (downloadItem.status == DownloadStatus.RUNNING ||
                                downloadItem.status == DownloadStatus.WAITING
                                || downloadItem.status == DownloadStatus.START)) {
                    allFinish = false;
                    break;
                }
            }
            // The top-activity check is evaluated first, so ActivityManager is queried on every
            // call, even when a task is still pending. A true op_ac_i preference suppresses both
            // install paths.
            if (isTopActivityExcluded() && allFinish && !SharedPrefsSettings.getInstance().getBoolean("op_ac_i", false)) {
                // The first item's scene is consulted only when it is the sole visible task.
                if (downloadItems.size() == 1 && downloadItems.get(0).scene == DownloadScene.HOME_UNINSTALL) {
                    return;
                } else if (!StringUtil.isBlank(ObterelSoftwareDetailActivity.class.getCanonicalName())
                        && ObterelSoftwareDetailActivity.class.getCanonicalName().equals(LastValueStore.getValue())
                        || GameTopicActivity.class.getCanonicalName().equals(LastValueStore.getValue())
                        || GameCenterActivity.class.getCanonicalName().equals(LastValueStore.getValue())) {
                    //详情页、游戏专题、游戏中心不弹框，直接安装
                    InstallCenter.install(AppContext.context, apkMd5);
                } else {
                    showInstallDialog();
                }
            }
        }
    }

    @Override
    public void updateIconWithCode(String uniqCode, String apkMd5, int category) {
    }

    @Override
    public void setItemChecked(String packageName, boolean isChecked) {
    }

    @Override
    public void refreshList(List<DownloadItem> downloadList) {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void clearView() {

    }

    @Override
    public void showBatchResult(List<DownloadItem> pathList) {
    }

    /**
     * 展示对话框<br />
     */
    private void showInstallDialog() {
        // The top activity name is used only for the log line; the dialog is started whatever its
        // value.
        String topActivityClassName = getTopActivityClassName(AppContext.context);
        FileLog.logInfo("awind", "getTopActivity：" + topActivityClassName);
        Intent mIntent = new Intent(AppContext.context, InstallDialogActivity.class);
        // Starting an activity from a non-activity Context requires NEW_TASK, and
        // AppContext.context is used here rather than an activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(mIntent);
    }

    @Override
    public void removeItem(String packageName) {

    }

    /**
     * 顶部activity不是下载中心或同步初始化页时返回true
     */
    public static boolean isTopActivityExcluded() {
        String topActivity = getTopActivityClassName(AppContext.context);

        // A null or empty name returns true, so the prompt is allowed when the top activity cannot
        // be determined.
        if (TextUtils.isEmpty(topActivity)) {
            return true;
        } else {
            // Compares case-insensitively against the full class names that JumpUriBuilder
            // resolves for the two page keys.
            return !(JumpUriBuilder.getFullActivityName("download_center").equalsIgnoreCase(topActivity)
                    || JumpUriBuilder.getFullActivityName("syncinit").equalsIgnoreCase(topActivity));
        }
    }

    /**
     * 获取当前ActivityName
     */
    public static String getTopActivityClassName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested. Null is returned when the list is empty or that
        // task has no top activity.
        List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
        if (info != null && info.size() > 0) {
            if (info.get(0).topActivity != null) {
                return info.get(0).topActivity.getClassName().toString();
            }
        }
        return null;
    }
}
