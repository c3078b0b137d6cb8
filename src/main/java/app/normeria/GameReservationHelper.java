/*
 * Links game reservations to the download center. It looks up existing download tasks, queues
 * either a hidden pre-download or a visible reserved download built from a GameInfo, and starts
 * installs. Each lookup adds the download center's finished items to its visible tasks and takes
 * the first match, so visible tasks are searched first. NormeRiaManager calls these methods when
 * its popup is clicked or dismissed. It checks isDownloadFinished first, then installs, goes
 * through jumpToGameDialog, or starts a pre-download. All methods are static and keep no state of
 * their own.
 */
package app.normeria;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.AppContext;
import app.device.ConfigFacade;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.util3.StringSanitizer;
import com.tencent.belnonor.apps.gamereservate.ui.GameDialogActivity;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only; every call reads the download center again instead of caching tasks.
 */
public class GameReservationHelper {
    /**
     * 判定该游戏是否已经下载完成
     *
     * @return false 表示未下载完成
     */

    public static boolean isDownloadFinished(GameInfo gameinfo) {
        // The gameinfo argument must not be null; its pkgName is the lookup key, and only the
        // first matching task's status counts.
        DownloadItem item = findDownloadByKey(gameinfo.pkgName);
        if (item != null) {
            // Any other status, such as a task still downloading, yields false, and so does having
            // no matching task.
            if (item.status == DownloadStatus.FINISH) {
                return true;
            }
        }
        return false;
    }

    public static void startPreDownload(GameInfo gameinfo) {
        // A null game or one whose preDownload flag is off is ignored, so the dismiss and fallback
        // paths can call this without checking preDownload.
        if (gameinfo == null) {
            return;
        }
        if (!gameinfo.preDownload) {
            return;
        }

        // The debug-only toast is posted to the main looper so this method can be called from any
        // thread.
        if (ConfigFacade.isDebugSwitch()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.context, "开始预下载", Toast.LENGTH_SHORT).show();
                }
            });
        }

        SoftUseUploadController.reportCount(33483, false);
        DownloadItem item = new DownloadItem();
        item.appName = gameinfo.gameId;
        item.packageName = gameinfo.pkgName;
        item.downloadUrl = gameinfo.iconUrl;
        item.iconUrl = gameinfo.category;
        // Hidden, silent, auto-installing and priority 1: the background counterpart of the
        // visible priority-3 task built in submitReservation.
        item.visible = false;
        item.autoInstall = true;
        item.isSilent = true;
        item.priority = 1;
        try {
            // A size that is not an integer string, including null, throws NumberFormatException.
            // It is printed and leaves versionCode at its default, and the task is still queued.
            item.versionCode = Integer.valueOf(gameinfo.size);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        item.versionName = gameinfo.versionName;
        // apkMd5 holds a sanitized package-plus-version file name, and findDownloadByPath matches
        // against this same value.
        item.apkMd5 = StringSanitizer.sanitizeName(gameinfo.pkgName + gameinfo.versionName + ".apk");
        item.reportContext = gameinfo.reportContext;
        item.reportInfo = gameinfo.sign;
        item.fileSize = gameinfo.fileSize;
        item.recommendId = gameinfo.extra;
        item.reportId = gameinfo.appId;
        // Tags the task as a game reservation; resumeReservation acts only on tasks that carry
        // this recoverMode.
        item.recoverMode = ObterelEntryScene.GAME_RESERVATION;
        item.scene = DownloadScene.CALLBACK_GAME;
        List<DownloadItem> downloadItemList = new ArrayList<>();
        downloadItemList.add(item);
        // Goes through addPreDownloadTasks, unlike submitReservation, which uses
        // retryAddDownloadTasks and catches storage exceptions.
        DownloadCenter.getInstance().addPreDownloadTasks(downloadItemList);
    }


    /**
     * 安装已经下好的游戏
     */
    public static void installDownloadedGame(GameInfo model) {

        // Uses the same merged lookup as findDownloadByKey; if no task has the package, nothing is
        // reported or installed.
        List<DownloadItem> downloading = DownloadCenter.getInstance().getVisibleTasks();
        List<DownloadItem> finished = DownloadCenter.getInstance().getFinishedItems();
        if (finished != null && finished.size() > 0) {
            downloading.addAll(finished);
        }
        for (DownloadItem item : downloading) {
            if (item.packageName.equals(model.pkgName)) {
                // Reports install-begin and then installs for the first matching task only; the
                // break stops any later task with the same package from being handled too.
                SoftInstallReportHelper.reportInstallBegin(item.packageName, item.versionName, item.versionCode, item.versionName,
                        DownloadScene.CALLBACK_GAME,
                        1, 0, 0,
                        RcmReportItem.DisplayStyle.GRID, ObterelEntryScene.GAME_RESERVATION,
                        "", item.recommendId, item.salesId, item.reportContext, item.reportInfo);
                InstallCenter.install(AppContext.context, item.versionName);
                break;
            }
        }
    }

    public static void resumeReservation(String savepath) {
        // Finds the task by its apkMd5 value, not by package name.
        DownloadItem item = findDownloadByPath(savepath);
        if (item == null) {
            return;
        }
        // Tasks queued by other scenes are ignored, so only reservation downloads lead to the
        // guide.
        if (item.recoverMode != ObterelEntryScene.GAME_RESERVATION) {
            return;
        }
        GameGuideLauncher.showGameGuide(item);
    }

    public static void jumpToGameDialog(GameInfo model) {
        // On Wi-Fi the reservation is queued at once with auto-install on; on any other network
        // type the user is sent to the dialog activity instead.
        if (NetworkUtil.getNetworkType() == NetworkType.WIFI) {
            submitReservation(true, model);
        } else {
            // Only these GameInfo fields are copied into a plain GameInfo, so subclass fields such
            // as NormeRiaItem's notice, icon or reserve data do not reach the activity.
            GameInfo g = new GameInfo();
            g.pkgName = model.pkgName;
            g.appId = model.appId;
            g.extra = model.extra;
            g.fileSize = model.fileSize;
            g.reportContext = model.reportContext;
            g.sign = model.sign;
            g.iconUrl = model.iconUrl;
            g.gameId = model.gameId;
            g.versionName = model.versionName;
            g.size = model.size;
            g.category = model.category;
            GameDialogActivity.jumpToMe(AppContext.context, g);
        }
    }

    /**
     * 提交预约下载任务
     *
     * @param autoInstall 是否记录为预约安装
     */
    private static void submitReservation(boolean autoInstall, GameInfo model) {
        // User-triggered, visible, priority 3. Storage exceptions are logged and a toast tells
        // the user that the reservation could not be added.
        DownloadItem item = new DownloadItem();
        item.appName = model.gameId;
        item.packageName = model.pkgName;
        item.downloadUrl = model.iconUrl;
        item.iconUrl = model.category;
        item.visible = true;
        item.autoInstall = autoInstall;
        item.recoverMode = ObterelEntryScene.GAME_RESERVATION;
        item.priority = 3;
        item.isSilent = false;
        try {
            // Same parsing rule as in startPreDownload: a non-numeric size is printed and
            // otherwise ignored.
            item.versionCode = Integer.valueOf(model.size);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        item.versionName = model.versionName;
        item.apkMd5 = StringSanitizer.sanitizeName(model.pkgName + model.versionName + ".apk");
        item.reportContext = model.reportContext;
        item.reportInfo = model.sign;
        item.fileSize = model.fileSize;
        item.recommendId = model.extra;
        item.reportId = model.appId;
        item.scene = DownloadScene.CALLBACK_GAME;
        List<DownloadItem> downloadItemList = new ArrayList<>();
        downloadItemList.add(item);
        try {
            // Only the two storage exceptions are caught, and either one shows the failure toast.
            DownloadCenter.getInstance().retryAddDownloadTasks(downloadItemList);
        } catch (StorageUnavailableException e) {
            e.printStackTrace();
            showReservationFailed();
        } catch (InsufficientSpaceException e) {
            e.printStackTrace();
            showReservationFailed();
        }
    }

    private static void showReservationFailed() {
        // Posts to the main looper so the toast can be shown from whichever thread hit the storage
        // error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.context, "预约下载失败，请检查存储空间", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static DownloadItem findDownloadByKey(String key) {
        // Finished items are added to the list returned by getVisibleTasks, and visible tasks are
        // scanned first, so a visible task with the key wins over a finished one.
        List<DownloadItem> downloading = DownloadCenter.getInstance().getVisibleTasks();
        List<DownloadItem> finished = DownloadCenter.getInstance().getFinishedItems();
        if (finished != null && finished.size() > 0) {
            downloading.addAll(finished);
        }
        for (DownloadItem item : downloading) {
            // Each item's packageName must be non-null here, or equals throws.
            if (item.packageName.equals(key)) {
                return item;
            }
        }
        return null;
    }

    private static DownloadItem findDownloadByPath(String savepath) {
        List<DownloadItem> downloading = DownloadCenter.getInstance().getVisibleTasks();
        List<DownloadItem> finished = DownloadCenter.getInstance().getFinishedItems();
        if (finished != null && finished.size() > 0) {
            downloading.addAll(finished);
        }
        for (DownloadItem item : downloading) {
            // Matches on apkMd5, the sanitized file name set when the task was built; each item's
            // apkMd5 must be non-null.
            if (item.apkMd5.equals(savepath)) {
                return item;
            }
        }
        return null;
    }
}
