/*
 * Routes a click on a sync result card to a jump target and records usage counters.
 * handleItemClick tests card fields in a fixed order (extra of type 6, imageUrl, info,
 * packageName, cardHandler, adItem, then visible), and only the first match acts.
 * handleNativeJump, jumpToTarget and handleTimedJump carry out the native, app and timed Wx jumps,
 * and they are public for other callers. Apart from the type 6 path, every click then records two
 * generic counters and calls reportJumpStat, which picks a counter pair by imageUrl or by the
 * app's package name. Shared state is touched through the static listener on WechatCleanSDK and
 * through three preference flags.
 */
package app.result.jump;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.multiphonecontact.ui.MultiPhoneContactActivity;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionGuideLauncher;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionResultCallback;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionGuideActivityV2;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.install.ui.Jump2WechatCleanAppDialogActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.v2.SoftwareBoxActivity;
import com.tencent.belnonor.jumpcontroller.CleanGuideLauncher;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.newsync.syncresult.SyncResultEntryAdapter;
import com.tencent.belnonor.ui.newsync.syncresult.SyncResultFragment;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.belnonor.ui.synccontact.AppInstallBaseActivity;
import com.tencent.belnonor.ui.synccontact.InstallItemInfo;
import com.tencent.qqpimsecure.wechatclean.WechatCleanSDK;

import java.util.ArrayList;
import java.util.HashMap;

import app.AppContext;
import app.launcher.AppLauncher;
import feature.flags.FeatureFlags;
import app.filesearch.BackupManager;
import app.install3.StatReporter;
import app.jump.JumpDispatcher;
import app.jump.JumpRequest;
import network.NetworkChecker;
import app.gamecard.model.SyncResultEntry;
import app.pridano.SoftwareUtils;
import app.sync2.AppData;
import app.sync2.ResultCard;
import app.sync2.TextItem;
import app.sync2.TimedJumpInfo;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

public class ResultJumper {
    private static final String TAG = "a";

    /**
     * 同步结果页的默认点击规则
     */
    public static void handleItemClick(final Activity activity, final int position,
                                       SyncResultEntry syncResultEntry, SyncResultEntryAdapter syncResultEntryAdapter) {
        // A null entry or card ends here, with no jump and no counters.
        if (syncResultEntry == null || syncResultEntry.card == null) {
            return;
        }
        final ResultCard card = syncResultEntry.card;
        // Cards whose extra has type 6 are handled entirely by JumpDispatcher (type 6 jumps by schema). They skip the
        // generic counters and reportJumpStat at the end.
        if (card.extra != null && card.extra.type == 6) {
            JumpDispatcher.dispatch(card.extra);
            StatReporter.reportActivityClick(StatReporter.SyncType.SYNCCONTACT, card.extra.url, position);
        }
        // mode for app module
        else {
            // imageUrl names a native page or activity; a non-empty value wins over info,
            // packageName and every later field.
            if (!TextUtils.isEmpty(card.imageUrl)) {
                // A rank of -1 skips the permission guide even when imageUrl is its class name,
                // and the card goes through handleNativeJump instead.
                if (card.rank != -1) {
                    if (card.imageUrl.equals(PermissionGuideActivityV2.class.getCanonicalName())) {
                        // The click counter is recorded before the guide opens. Ranks other than 0
                        // and 1 record nothing here.
                        reportPermissionClick(card.rank);
                        PermissionGuideLauncher.launch(AppContext.context, card.rank, 3
                                , new PermissionResultCallback() {
                                    @Override
                                    public void onResult(boolean success, SparseIntArray permissionResult) {
                                        // The callback reads rank from the captured card. Rank 1
                                        // updates problem 101 and rank 0 updates 102, each marked
                                        // as still present when the guide did not succeed; other
                                        // ranks update nothing.
                                        if (card.rank == 1) {
                                            PelbeRenProblemHandler.updateProblem(101, !success, null);
                                        } else if (card.rank == 0) {
                                            PelbeRenProblemHandler.updateProblem(102, !success, null);
                                        }
                                    }
                                });
                    } else {
                        handleNativeJump(card, syncResultEntryAdapter);
                    }
                } else {
                    handleNativeJump(card, syncResultEntryAdapter);
                }
                // Runs for every imageUrl card but acts only for wechat_clean_entry, and only
                // after the jump has been started.
                registerWechatCleanListener(card.imageUrl);
                StatReporter.reportActivityClick(StatReporter.SyncType.SYNCCONTACT, card.imageUrl, position);
            }
            // mode for h5
            else if (!TextUtils.isEmpty(card.info)) {
                // H5 cards record their click even when offline. The title comes from styledText,
                // or is empty when styledText is null.
                StatReporter.reportH5Click(StatReporter.SyncType.SYNCCONTACT, (card.styledText == null) ? "" : card.styledText.toString(), position);
                if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    // Sharing needs all four share fields. With a null listener or any one field
                    // empty, the page opens as a plain URL.
                    if (card.listener == null || TextUtils.isEmpty(card.listener.shareTitle) || TextUtils.isEmpty(card.listener.shareDesc) || TextUtils.isEmpty(card.listener.shareUrl) || TextUtils.isEmpty(card.listener.shareIcon)) {
                        JumpRouter.jumpToUrl(card.info, SyncResultFragment.class.getCanonicalName());
                    } else {
                        JumpRouter.jumpWithShare(card, SyncResultFragment.class.getCanonicalName());
                    }
                } else {
                    // No jump happens offline: the user only sees the toast, and the generic
                    // counters below still run.
                    Toast.makeText(AppContext.context, R.string.synccontact_network_tips, Toast.LENGTH_SHORT).show();
                }
            }
            // mode for app jump detail
            else if (!TextUtils.isEmpty(card.packageName)) {
                // packageName only selects this route, because jumpToTarget works from cardAction.
                // A card with packageName but no cardAction jumps nowhere and records no app
                // click.
                jumpToTarget(activity, card, syncResultEntryAdapter);
                if (card.cardAction != null) {
                    StatReporter.reportAppClick(StatReporter.SyncType.SYNCCONTACT, card.cardAction.packageName, position);
                }
            }
            // mode for wx
            else if (card.cardHandler != null) {
                // The click is recorded even when the network or the time window stops the jump.
                handleTimedJump(card.cardHandler);
                StatReporter.reportWechatClick(StatReporter.SyncType.SYNCCONTACT, card.decorationUrl, position);
            } else if (card.adItem != null) {
                // Ad cards, such as those built by AdResultLoader, keep the ad handler and display
                // model together in adItem, and the click is handed back to that handler.
                card.adItem.adInfo.onAdClicked(card.adItem.displayModel);
            } else if (card.visible) {
                SoftUseUploadController.reportCount(38142, false);
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, BackupManager.class);
                builder.setMessage(AppContext.context.getString(R.string.str_wechat_mini_program_dialog_message))
                        .setTitle(AppContext.context.getString(R.string.str_wechat_mini_program_dialog_titile))
                        .setPositiveButton(AppContext.context.getString(R.string.str_confirm_allow),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SoftUseUploadController.reportCount(38143, false);
                                        dialog.dismiss();
                                        JumpDispatcher.dispatch(card.extra);
                                    }
                                }).setNegativeButton(AppContext.context.getString(R.string.str_cancel_transmit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(38144, false);
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.create(2).show();
            }
            // These run after every branch past the type 6 check, including offline H5 clicks and
            // dialogs that are still open.
            SoftUseUploadController.reportCount(30631, false);
            SoftUseUploadController.reportCountWithParam(31065, card.toCacheKey(), false);
            // success is always false from this call, so reportJumpStat records the second counter
            // of whichever pair matches.
            reportJumpStat(false, card);
        }
    }

    /**
     * Each click on the clean entry replaces the SDK's static listener, so only the latest
     * registration receives scan, clean and button callbacks. Any other imageUrl leaves the
     * current listener in place.
     */
    static private void registerWechatCleanListener(String imageUrl) {
        if ("wechat_clean_entry".equals(imageUrl)) {
            SoftUseUploadController.reportCount(34603, false);
            WechatCleanSDK.mWechatCleanListener = new WechatCleanSDK.OnWechatCleanListener() {
                @Override
                public void onScanFinish(long size) {
                    SoftUseUploadController.reportCount(34624, false);
                }

                @Override
                public void onOnekeyClean(long size) {
                    SoftUseUploadController.reportCount(34625, false);
                }

                @Override
                public void onSelmeVioClick() {
                    SoftUseUploadController.reportCount(34626, false);
                    // The clean dialog opens when either checked package is installed. Otherwise
                    // the install guide opens and one extra counter is recorded.
                    if (AppLauncher.isAppInstalled("com.tencent.qqpimsecure") || AppLauncher.isAppInstalled("android.lite.clean")) {
                        Jump2WechatCleanAppDialogActivity.jumpToMe(0);
                    } else {
                        CleanGuideLauncher.jumpToCleanInstall(0);
                        SoftUseUploadController.reportCount(34628, false);
                    }
                }
            };
        }
    }

    /**
     * Records the guide click for the given rank: 1 and 0 each have a counter, and any other rank
     * records nothing.
     */
    private static void reportPermissionClick(int type) {
        if (type == 1) {
            SoftUseUploadController.reportCount(32869, false);
        } else if (type == 0) {
            SoftUseUploadController.reportCount(32864, false);
        }
    }

    /**
     * 页内跳转
     */
    public static void handleNativeJump(ResultCard card, SyncResultEntryAdapter syncResultEntryAdapter) {
        // params is created on demand so that the recommend marker can also be added to cards that
        // arrived without a map.
        if (card.params == null) {
            card.params = new HashMap<>();
        }
        card.params.put("IS_FROM_RECOMMEND", "YES");
        // Clears three stored flags before every native jump, whatever the target.
        SharedPrefsSettings.getInstance().putBoolean("b_p_a", false);
        SharedPrefsSettings.getInstance().putBoolean("me_c_a", false);
        SharedPrefsSettings.getInstance().putBoolean("mu_c_a", false);
        // Requires a non-null imageUrl, which handleItemClick guarantees; the equals calls below
        // dereference it.
        JumpRouter.jumpToModel(card.imageUrl, card.actionUrl, null, SyncResultFragment.class.getCanonicalName());
        // The host refresh needs both the feature flag and an adapter, while the counter on the
        // next check is recorded for every newscontent jump.
        if (card.imageUrl.equals("newscontent") && FeatureFlags.enabled && syncResultEntryAdapter != null) {
            syncResultEntryAdapter.refreshHost();
        }
        if (card.imageUrl.equals("newscontent")) {
            SoftUseUploadController.reportCount(33862, false);
        }
        Log.i("handleJumpToNative", "handleJumpToNative: ");
    }

    /**
     * 跳转至应用详情
     */
    public static void jumpToTarget(Activity activity, final ResultCard card, SyncResultEntryAdapter syncResultEntryAdapter) {
        // A null cardAction does nothing. Otherwise actionType 0 to 4 picks the route, and any
        // other value does nothing. Every exception thrown while building or dispatching a jump is
        // caught and printed.
        final AppData appData = card.cardAction;
        if (appData != null) {
            try {
                if (appData.actionType == 0) {
                    final String packageName = appData.packageName;
                    // An installed package gets a dialog offering to open it. An empty name or a
                    // package that is not installed goes to the install page.
                    if (!TextUtils.isEmpty(packageName) && SoftwareUtils.isPackageInstalled(AppContext.context, packageName)) {
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, ResultJumper.class);
                        builder.setTitleRes(R.string.soft_download_reminder_title)
                                .setMessage(AppContext.context.getString(R.string.str_opp_third_app, appData.appName))
                                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // getLaunchIntentForPackage returns null for a package
                                            // with no launchable activity, in which case the
                                            // dialog just closes. NEW_TASK lets the launch start
                                            // from a Context that is not an Activity.
                                            Intent intent = AppContext.context.getPackageManager().getLaunchIntentForPackage(packageName);
                                            if (intent != null) {
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                AppContext.context.startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create(2).show();
                    } else {
                        ArrayList<InstallItemInfo> texts = new ArrayList<InstallItemInfo>();
                        // A null or empty detailEntries gives an empty list to the install page.
                        if (appData.detailEntries != null && appData.detailEntries.size() > 0) {
                            // Each entry maps title to title, subtitle to message and url to
                            // iconUrl.
                            for (TextItem item : appData.detailEntries) {
                                InstallItemInfo info = new InstallItemInfo();
                                info.title = item.title;
                                info.message = item.subtitle;
                                info.iconUrl = item.url;
                                texts.add(info);
                            }
                        }
                        AppInstallBaseActivity.jumpToMe(AppContext.context, appData.title, appData.desc, appData.iconUrl
                                , appData.jumpTo, packageName, appData.actionButton, ObterelEntryScene.SYNC_RESULT, appData.versionName
                                , appData.appName, appData.icon, "5000014", appData.language, appData.fileMd5, appData.downloadNow, texts);
                    }
                } else if (appData.actionType == 1) {
                    SoftItem softItem = new SoftItem();
                    // The SoftItem's name carries the package name to the details page.
                    softItem.name = appData.packageName;
                    softItem.versionName = appData.versionName;
                    softItem.language = appData.language;
                    JumpDispatcher.dispatch(new JumpRequest.JumpRequestBuilder().setType(JumpRequest.JumpType.APP_DETAILS).setSoftItem(softItem).setEntryScene(ObterelEntryScene.SYNC_RESULT).setParams(appData.jumpParams).build());
                } else if (appData.actionType == 2) {
                    // Types 2 and 3 pass only jumpParams and the scene; the request type chooses a
                    // web view or a scheme jump.
                    JumpDispatcher.dispatch(new JumpRequest.JumpRequestBuilder().setType(JumpRequest.JumpType.WEBVIEW).setEntryScene(ObterelEntryScene.SYNC_RESULT).setParams(appData.jumpParams).build());
                } else if (appData.actionType == 3) {
                    JumpDispatcher.dispatch(new JumpRequest.JumpRequestBuilder().setType(JumpRequest.JumpType.SCHEME).setEntryScene(ObterelEntryScene.SYNC_RESULT).setParams(appData.jumpParams).build());
                } else if (appData.actionType == 4) {
                    // Home module jumps refresh the host when an adapter is given, and record a
                    // news click only when the params contain the news tab.
                    if (appData.jumpParams != null && appData.jumpParams.startsWith("_module=belnonor_home")) {
                        if (appData.jumpParams.contains("params=jump_tab=news")) {
                            SoftUseUploadController.reportCount(33862, false);
                        }
                        if (syncResultEntryAdapter != null) {
                            syncResultEntryAdapter.refreshHost();
                        }
                    }
                    // The function jump is posted to the main looper, so it runs after this method
                    // returns, even when called on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            JumpDispatcher.dispatch(new JumpRequest.JumpRequestBuilder().setType(JumpRequest.JumpType.FUNCTION).setEntryScene(ObterelEntryScene.SYNC_RESULT).setParams(appData.jumpParams).build());
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final static void handleTimedJump(TimedJumpInfo timedJump) {
        try {
            // Offline shows a toast. Online, the jump needs a non-empty target and a current time
            // within startTime to endTime inclusive: a window of 1000 to 2000 jumps at 2000 and
            // silently does nothing at 2001. Any exception is swallowed.
            if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                long nowTime = System.currentTimeMillis();
                if (!TextUtils.isEmpty(timedJump.jumpTarget) && nowTime >= timedJump.startTime && nowTime <= timedJump.endTime) {
                    JumpRouter.jumpToWxUrl(timedJump.jumpTarget, SyncResultFragment.class.getCanonicalName());
                }
            } else {
                Toast.makeText(AppContext.context, R.string.synccontact_network_tips, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    private static void reportJumpStat(boolean success, ResultCard card) {
        // Counter pairs are chosen by imageUrl first. Cards without one fall back to the package
        // name in cardAction, and cards matching neither record nothing.
        if (!TextUtils.isEmpty(card.imageUrl)) {
            // Each group accepts either a short key or an activity class name, so both forms of
            // imageUrl count the same.
            if (card.imageUrl.equals("bind_phone") || card.imageUrl.equals(SecurityProtectSettingActivity.class.getCanonicalName())) {
                if (success) {
                    SoftUseUploadController.reportCount(31138, false);
                } else {
                    SoftUseUploadController.reportCount(31139, false);
                }
            } else if (card.imageUrl.equals("soft_recover")
                    || card.imageUrl.equals(SoftwareBoxActivity.class.getCanonicalName())) {

                if (success) {
                    SoftUseUploadController.reportCount(31144, false);
                } else {
                    SoftUseUploadController.reportCount(31145, false);
                }
            } else if (MergeContactAutoActivity.class.getCanonicalName().equals(card.imageUrl)
                    || "merge_contact".equals(card.imageUrl)) {
                if (success) {
                    SoftUseUploadController.reportCount(31225, false);
                } else {
                    SoftUseUploadController.reportCount(31226, false);
                }
            } else if (MultiPhoneContactActivity.class.getCanonicalName().equals(card.imageUrl)
                    || "multiple_contact".equals(card.imageUrl)) {
                if (success) {
                    SoftUseUploadController.reportCount(31227, false);
                } else {
                    SoftUseUploadController.reportCount(31228, false);
                }
            }
        } else if (!TextUtils.isEmpty(card.packageName)) {
            final AppData appData = card.cardAction;
            if (appData != null) {
                try {
                    // The package is read from cardAction, not from card.packageName, which only
                    // gates this branch.
                    String pkgName = appData.packageName;
                    if (!TextUtils.isEmpty(pkgName)) {
                        if (pkgName.equals("com.tencent.qqpimsecure")) {
                            if (success) {
                                SoftUseUploadController.reportCount(31142, false);
                            } else {
                                SoftUseUploadController.reportCount(31143, false);
                            }
                        } else if (pkgName.equals("com.tencent.gallerymanager")) {
                            if (success) {
                                SoftUseUploadController.reportCount(31140, false);
                            } else {
                                SoftUseUploadController.reportCount(31141, false);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

}
