/*
 * Posts game-package reminder notifications and keeps a "@@"-joined list of watched package names
 * in SharedPrefsSettings under "G_P_N_P_L". refreshSummary queries GamePackageManager, keeps the
 * packages on that list and stores the resulting NotifyContent in the content field. notifySummary
 * builds from that field, so refreshSummary or notifySingleGame must have set it first.
 * notifySingleGame waits on two queries and posts one game's notification. Both notification kinds
 * use id 4115, so each replaces the other, and each wait on query results lasts at most 3000 ms on
 * the calling thread.
 */
package notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CInstalledPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameItem;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GamePackageInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackageDetailActivity;
import com.tencent.qqpim.apps.norberia.ui.NorbeRiaActivity;
import com.tencent.belnonor.receiver.NoticeReceiver;
import com.tencent.wscl.wslib.platform.BitmapUtils;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.AppContext;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

public class GamePackageNotifier {

    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder builder;
    /**
     * Read from AppContext when the object is created, so AppContext.context must be set before
     * construction.
     */
    private Context context = AppContext.context;
    public static String SINGLE_GAME_KEY = "KEY_SINGLE_GAME";
    private CPackageGameInfo packageInfo;

    private GamePackageManager manager;

    public GamePackageNotifier() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Replaced by a fresh builder in each build method, so settings from an earlier
        // notification do not carry over.
        builder = new NotificationCompat.Builder(context, "CHANEL_ACTIVITY_AND_WELFARE");
        manager = GamePackageManager.getInstance();
    }

    /**
     * 构建礼包提醒通知，点击后进入礼包中心
     */
    public Notification buildSummaryNotification() {
        // Tapping sends a broadcast to NoticeReceiver rather than opening a screen; the target
        // activity class and a type byte ride along as extras.
        Intent intent = new Intent(AppContext.context, NoticeReceiver.class);
        intent.setAction("ACTION_GAME_PACKAGE_SINGLE_NOTIFY");
        intent.putExtra("ACTIVITY", NorbeRiaActivity.class);
        intent.putExtra("TYPE", (byte) 10);

        // PendingIntents are matched by Intent.filterEquals, which ignores extras. The two
        // notification kinds use different actions, so they stay distinct despite both using
        // request code 0. FLAG_CANCEL_CURRENT replaces an earlier matching one so the newest
        // extras are delivered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder = new NotificationCompat.Builder(context, "CHANEL_ACTIVITY_AND_WELFARE");
        return builder
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon_notification_common)
                .setLargeIcon(this.content.getIcon())
                .setContentTitle(context.getString(R.string.game_center_game_package_notification_title))//标题
                .setContentText(this.content.getContent())
                .setAutoCancel(true)
                .build();
    }


    public Notification buildGameNotification(GameItem item, CPackageGameInfo info) {
        Intent intent = new Intent(AppContext.context, NoticeReceiver.class);
        intent.setAction("ACTION_GAME_PACKAGE_NOTIFY");
        intent.putExtra("ACTIVITY", GamePackageDetailActivity.class);
        intent.putExtra(SINGLE_GAME_KEY, info);
        intent.putExtra("TYPE", (byte) 10);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder = new NotificationCompat.Builder(context, "CHANEL_ACTIVITY_AND_WELFARE");

        return builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon_notification_common)
                .setLargeIcon(BitmapUtils.downloadBitmap(info.iconUrl))
                .setContentTitle(item.title)//标题
                .setContentText(item.subTitle)
                .setAutoCancel(true)//触摸自动删除
                .build();
    }


    public void notifySummary() {
        // The usage counter is reported before posting. The summary uses id 4115, the same id as
        // the single-game notification.
        SoftUseUploadController.reportCount(33636, false);
        notificationManager.notify(4115, buildSummaryNotification());
    }


    public List<String> getSavedPackages() {
        String packages = SharedPrefsSettings.getInstance().getString("G_P_N_P_L", "");
        // split("@@") on the empty default yields one empty string, and savePackage can store a
        // leading "@@"; blanks are removed here, so "@@a@@b" gives [a, b].
        List<String> result = new ArrayList<>(Arrays.asList(packages.split("@@")));
        Iterator<String> iterator = result.iterator();
        while (iterator.hasNext()) {
            String packageName = iterator.next();
            if (StringUtil.isBlank(packageName)) {
                iterator.remove();
            }
        }
        return result;
    }

    public void savePackage(String packageName) {
        String packages = SharedPrefsSettings.getInstance().getString("G_P_N_P_L", "");
        List<String> result = new ArrayList<>(Arrays.asList(packages.split("@@")));
        // A name already present is not added again. Blank entries are not filtered: with nothing
        // stored the list starts as [""], and adding "a" saves "@@a".
        if (!result.contains(packageName)) {
            result.add(packageName);
        }

        // Rejoins the list with "@@" between entries and none at the end, e.g. [x, y] becomes
        // "x@@y".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < result.size(); i++) {
            sb.append(result.get(i));
            if (i != result.size() - 1) {
                sb.append("@@");
            }
        }
        FileLog.logInfoByObject(this, sb.toString());
        SharedPrefsSettings.getInstance().putString("G_P_N_P_L", sb.toString());
    }

    public static boolean isPackageSaved(String packageName) {
        String savedPkgs = SharedPrefsSettings.getInstance().getString("G_P_N_P_L", "");
        List<String> result = new ArrayList<>(Arrays.asList(savedPkgs.split("@@")));
        return result.contains(packageName);
    }

    public void removePackage(String packageName) {
        String packages = SharedPrefsSettings.getInstance().getString("G_P_N_P_L", "");
        List<String> result = new ArrayList<>(Arrays.asList(packages.split("@@")));
        // List.remove(Object) drops only the first match, which is enough because savePackage does
        // not add a name twice.
        if (result.contains(packageName)) {
            result.remove(packageName);
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < result.size(); i++) {
            sb.append(result.get(i));
            if (i != result.size() - 1) {
                sb.append("@@");
            }
        }
        FileLog.logInfoByObject(this, sb.toString());
        SharedPrefsSettings.getInstance().putString("G_P_N_P_L", sb.toString());
    }


    /**
     * Latest content built by refreshSummary or notifySingleGame and read by
     * buildSummaryNotification.
     */
    NotifyContent content;

    public void refreshSummary() {
        final List<String> packageNames = getSavedPackages();
        // With no saved names, content is left as it was and no query is made.
        if (packageNames == null || packageNames.size() == 0) {
            return;
        }
        final List<CPackageGameInfo> packageGameInfos = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        GamePackageManager.getInstance().getAvailableGamePackage(new GamePackageManager.AvailablePackageCallback() {
            @Override
            public void onAvailablePackages(List<CInstalledPackageGameInfo> s2SInstalledPkgList, List<CInstalledPackageGameInfo> notInstalledS2SPkgList, List<CPackageGameInfo> remoteInstalledS2SPkgList) {
                // The list is locked because the callback can run on another thread and may still
                // be filling it when the wait times out and the copy below is taken.
                synchronized (packageGameInfos) {
                    for (CPackageGameInfo info : remoteInstalledS2SPkgList) {
                        if (packageNames.contains(info.packageName)) {
                            packageGameInfos.add(info);
                        }
                    }
                }
                latch.countDown();
            }
        });
        try {
            // Returns after 3000 ms even if no callback has come; the return value is ignored, so
            // a timeout simply yields an empty or partial list.
            latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt is only printed; the method goes on with whatever was collected.
            e.printStackTrace();
        }
        List<CPackageGameInfo> collected;
        synchronized (packageGameInfos) {
            // Copied under the lock so entries added by a late callback do not change the list
            // passed to createSummaryInfo.
            collected = new ArrayList<>(packageGameInfos);
        }
        this.content = createSummaryInfo(collected);
    }

    public void notifySingleGame(String packageName) {
        final List<GameItem> items = new ArrayList<>();
        // Counts down once per query, so the wait ends when both callbacks have run or after 3000
        // ms.
        final CountDownLatch latch = new CountDownLatch(2);
        GamePackageManager.getInstance().getPackageList(packageName, new GamePackageManager.PackageQueryCallback() {

            @Override
            public void onPackageData(GamePackageInfo gamePackageInfo) {
                // Takes the first game of the first QQ category. WeChat categories are used only
                // when there are no QQ categories at all, so a QQ category with no games yields no
                // item.
                if (gamePackageInfo.qqCategories.size() != 0) {
                    if (gamePackageInfo.qqCategories.get(0).games.size() != 0) {
                        items.add(gamePackageInfo.qqCategories.get(0).games.get(0));
                    }
                } else if (gamePackageInfo.wxCategories.size() != 0) {
                    if (gamePackageInfo.wxCategories.get(0).games.size() != 0) {
                        items.add(gamePackageInfo.wxCategories.get(0).games.get(0));
                    }
                }

                latch.countDown();
            }
        });
        GamePackageManager.getInstance().getInstalledGamePackages(new GamePackageManager.InstalledPackageListCallback() {
            @Override
            public void onPackageList(List<CPackageGameInfo> remoteInstalledS2SPkgList) {
                for (CPackageGameInfo info : remoteInstalledS2SPkgList) {
                    if (info.packageName.equals(packageName)) {
                        // packageInfo is a field, so the match stored here is what the check below
                        // and createItemInfo read.
                        packageInfo = info;
                        break;
                    }
                }
                latch.countDown();
            }
        });
        try {
            latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Missing data, for example after a timeout, ends the call silently without a
        // notification.
        if (items.isEmpty() || packageInfo == null) {
            return;
        }
        // content is set here too, so a later notifySummary shows this single game unless
        // refreshSummary runs again.
        this.content = createItemInfo(items, packageInfo);
        SoftUseUploadController.reportCount(34103, false);
        notificationManager.notify(4115, buildGameNotification(items.get(0), packageInfo));
    }

    private NotifyContent createItemInfo(List<GameItem> packageGameInfos, CPackageGameInfo info) {
        List<NotifyItem> items = new ArrayList<>();
        NotifyItem notifyItem = new NotifyItem();
        int op = 0;
        // Only the first item of the list is used.
        GameItem item = packageGameInfos.get(0);
        // The array is read as [timestamp, op]. An op of 1 selects the count left after receiving,
        // and any other value selects the full count.
        String[] strings = manager.getLastReceivePackageNames(info.packageName);

        try {
            if (strings.length >= 2) {
                notifyItem.timestamp = Long.parseLong(strings[0]);
                op = Integer.parseInt(strings[1]);
            }
        } catch (Exception e) {
            // A parse failure resets the timestamp and forces op 1; e.g. {"500", "x"} ends with
            // timestamp 0 and count packageCountAfterReceive.
            notifyItem.timestamp = 0L;
            op = 1;
        }

        notifyItem.iconUrl = item.iconUrl;
        notifyItem.name = item.title;
        notifyItem.count = op == 1 ? info.packageCountAfterReceive : info.packageCount;
        items.add(notifyItem);
        return new NotifyContent(items);
    }

    private NotifyContent createSummaryInfo(List<CPackageGameInfo> packageGameInfos) {
        List<NotifyItem> items = new ArrayList<>();
        // One NotifyItem per collected package, using the same timestamp and op rules as
        // createItemInfo, with the game name as its name.
        for (CPackageGameInfo gameItem : packageGameInfos) {
            int op = 0;
            NotifyItem notifyItem = new NotifyItem();
            String[] strings = manager.getLastReceivePackageNames(gameItem.packageName);
            try {
                if (strings.length >= 2) {
                    notifyItem.timestamp = Long.parseLong(strings[0]);
                    op = Integer.parseInt(strings[1]);
                }
            } catch (Exception e) {
                notifyItem.timestamp = 0L;
                op = 1;
            }
            notifyItem.iconUrl = gameItem.iconUrl;
            notifyItem.name = gameItem.gameName;
            notifyItem.count = op == 1 ? gameItem.packageCountAfterReceive : gameItem.packageCount;
            items.add(notifyItem);
        }
        return new NotifyContent(items);
    }
}
