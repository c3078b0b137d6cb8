/*
 * Builds and drives the grid of tool entries on a data-management screen. The constructor loads
 * the main-recommend config, fills `items` in a fixed order, hands that list to a
 * `MoreDataAdapter` on the `DataManagerView`, and starts a game-package lookup and a
 * `TransferScanner` scan. `itemClickListener` routes each tap by the item's `actionType` to an
 * open method, and most of those methods report a count, clear a red-dot flag and start an
 * activity. `tipMap` maps grid positions to config-driven tip entries, so tip clicks can find
 * their data. `refresh` re-reports exposure and recomputes the gallery badge before redrawing.
 */
package com.tencent.belnonor.ui.home.datatab.usefultool;

import app.ui.util.SettingsLauncher;
import app.ui.util.MiuiJumpUtil;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.birthdayremind.BirthdayDisplayActivity;
import com.tencent.belnonor.apps.birthdayremind.BirthdayScanActivity;
import com.tencent.belnonor.apps.birthdayremind.SyncBirthdayIntentService;
import com.tencent.belnonor.apps.cleancenter.CleanCenterActivity;
import com.tencent.belnonor.apps.galleryrcmd.ui.GalleryRcmdActivity;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.uiv2.GameCenterActivity;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentActivity;
import com.tencent.belnonor.apps.pelneVio.PelneVioMainActivity;
import com.tencent.belnonor.apps.previewcontacts.mainui4.previewchange.MainUI4PreviewContactChangeActivity;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.v3.advbk.AdvancedBackupActivity;
import com.tencent.belnonor.apps.softlock.ui.SoftLockMainActivity;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.file.ui.fileconversion.fileintroducemainpage.FileConversionIntroduceActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.qqyunlogin.ui.BeginScanActivity;
import com.tencent.belnonor.ui.ContactArrangementActivity;
import com.tencent.belnonor.ui.MoreDataSyncActivityV2;
import com.tencent.qqpim.ui.home.DataManagementFragment;
import com.tencent.belnonor.ui.home.datatab.datamanager.DataManagerView;
import com.tencent.belnonor.ui.rcmtransfer.RcmDataParam;
import com.tencent.belnonor.ui.rcmtransfer.RcmTransferFragmentActivity;
import com.tencent.belnonor.ui.synccontact.AppInstallBaseActivity;
import app.gallery.ImageInfo;
import com.tencent.belnonor.ui.syncinit.rcmtransfer.TransferScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.answerassistant.AnswerAssistant;
import app.config.mainrecommend.MainRecommendConfig;
import app.config.strategy.ConfigStrategyFactory;
import app.filesearch.BackupManager;
import app.jump.JumpChecker;
import app.jump.JumpDispatcher;
import app.moredata.MoreDataConfig;
import app.moredata.MoreDataItem;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import app.reddot.RedDotManager;
import app.reddot.TagManager;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import account.AccountApiProvider;
import account.AccountInfo2;
import gallery.remind.GalleryRemindHelper;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import prefs.SharedPrefsSettings;
import reddot.RedPointManager;
import ui.adapter.MoreDataAdapter;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.common.galrodor.business.gamedataexposed.GameDataExposedCache;
import com.tencent.belnonor.common.galrodor.business.gamedataexposed.GameDataExposedInfo;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdCtrl;
import com.tencent.qqpim.common.configfile.parse.splash.SplashEntry;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import network.NetworkChecker;
import login.LoginHelper;
import callback.ActivityCallback;

/**
 * 数据管理模块
 */
public class UsefulToolManager2 {


    private static final String TAG = "b";
    /**
     * Host fragment; every open method takes its activity, context or `startActivity` from it.
     */
    private DataManagementFragment fragment;

    private DataManagerView dataManagerView;

    /**
     * Built over the same `items` list object, so later edits to `items` show after
     * `notifyDataSetChanged`.
     */
    private MoreDataAdapter adapter;

    /**
     * Entries shown in the grid, in display order; the list index is the position the adapter
     * passes back on bind and click.
     */
    private List<MoreDataAdapter.FunctionItem> items = new ArrayList<>();

    /**
     * Action types that have a fixed place in the grid, recorded whether or not their entry was
     * actually added. `findRecentTool` skips these so the recent-tool slot never duplicates them.
     */
    private List<Integer> itemIds = new ArrayList<>();

    /**
     * Started in the constructor; `openPhoneTransfer` later reads its time, sizes, images, videos
     * and recommended app.
     */
    private TransferScanner transferManager;
    private MoreDataConfig tipConfig = null;
    /**
     * Keys are indexes into `items`, so `onTipItemClick(position)` can look up the tip shown at
     * that cell.
     */
    private Map<Integer, MoreDataItem> tipMap = new HashMap<>();
    /**
     * Set by `createAdvancedSyncItem`; `refresh` reports the recommend wording only when it is
     * true.
     */
    private boolean hasAdvancedSyncItem = false;

    /**
     * The stored start and end times are compared against the current time in seconds, not
     * milliseconds. A missing start (-1) never blocks, and an end of -1 means no end. Example:
     * start 100, end 200, now 150 returns the stored switch; now 250 returns false.
     */
    private static boolean isAdvancedSyncOn() {
        long startTime = SharedPrefsSettings.getInstance().getLong("ADVANCEDSYNC_START_TIME", -1);
        long endTime = SharedPrefsSettings.getInstance().getLong("ADVANCEDSYNC_END_TIME", -1);
        boolean switchOn = SharedPrefsSettings.getInstance().getBoolean("ADVANCEDSYNC_SWITCH", false);

        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime < startTime || (endTime != -1 && currentTime > endTime)) {
            return false;
        }

        return switchOn;
    }

    /**
     * Parses a semicolon-separated string of `_module=`, `_params=` and `_action=` pairs and
     * routes to the module. Example: "_module=abc;_params=a=1&b=2" gives model "abc" and params
     * "a=1;b=2". Blank pairs are skipped, and a repeated key keeps its last value. Nothing happens
     * unless a module is found.
     */
    public static void jumpFromUrl(String url) {
        if (StringUtil.isBlank(url)) {
            return;
        }

        String model = null;
        String params = null;
        String action = null;
        if (!StringUtil.isBlank(url)) {
            String[] keyValuePairs = url.split(";");
            if (keyValuePairs.length > 0) {
                for (String keyValue : keyValuePairs) {
                    if (StringUtil.isBlank(keyValue)) {
                        continue;
                    }

                    if (keyValue.startsWith("_module=")) {
                        model = keyValue.replace("_module=", "");
                    } else if (keyValue.startsWith("_params=")) {
                        // Inside params, '&' stands in for ';' because ';' already separates the
                        // outer pairs, so it is restored here.
                        params = keyValue.replace("_params=", "").replaceAll("&", ";");
                    } else if (keyValue.startsWith("_action=")) {
                        action = keyValue.replace("_action=", "");
                    }
                }
            }
        }

        if (!StringUtil.isBlank(model)) {
            JumpRouter.jumpToModel(model, params, action, SplashEntry.class.getCanonicalName());
        }
    }

    /**
     * `rcmInfo` must be loaded before `initItems`, because `createAdvancedSyncItem` and
     * `refreshGalleryRemind` read it while the list is built. `initItems` must run before the
     * adapter is created, so the adapter starts with the full list.
     */
    public UsefulToolManager2(View view, DataManagementFragment dataManagementFragment) {
        fragment = dataManagementFragment;
        rcmInfo = ConfigStrategyFactory.getMainRecommendStrategy().getMainRecommendParam();
        initItems();
        dataManagerView = (DataManagerView) view.findViewById(R.id.datamanageviewforusefultool);
        dataManagerView.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getActivity() != null) {
                    Intent intent = new Intent(fragment.getActivity(), MoreToolsActivity.class);
                    fragment.getActivity().startActivity(intent);
                }
            }
        });
        // `itemClickListener` is a field initializer, so it is already set when the constructor
        // body reaches this line.
        adapter = new MoreDataAdapter(items, itemClickListener);
        dataManagerView.setAdapter(adapter);
        dataManagerView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        dataManagerView.refreshAdapter();
        // Runs the installed-game lookup once at construction, and redraws the grid when a game is
        // found.
        bindGameListener();

        // Scanning starts now so results are likely ready by the time the transfer entry is
        // tapped.
        transferManager = new TransferScanner(false);
        transferManager.startScan();
    }

    /**
     * Shows a non-cancelable confirm dialog for opening the separately installed transfer app.
     * Only the positive button tries the launch.
     */
    private void showTransferRemind(int titleId, int messageId) {
        DialogBuilder builder = new DialogBuilder(fragment.getActivity(), BackupManager.class);
        builder.setSecondaryMessageRes(messageId).setMessageRes(titleId).setPositiveButtonRes(R.string.str_confirm_transmit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Any exception during lookup or launch ends in the toast. The "already reminded"
                // flag is written only after `startActivity` returns normally.
                try {
                    PackageManager pm = fragment.getActivity().getPackageManager();
                    Intent intent = pm.getLaunchIntentForPackage("com.tencent.transfer");
                    fragment.startActivity(intent);
                    SharedPrefsSettings.getInstance().putBoolean("HAD_SHOW_REMIND_TRANSFER_BEFORE", true);
                } catch (Exception e) {
                    Toast.makeText(AppContext.context, "打开换机助手失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

            }
        }).setNegativeButtonRes(R.string.str_cancel_transmit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.create(2).show();
    }


    /**
     * Call when the screen is shown again: it reports game and recommend exposure, and counts one
     * report per tip item (`actionType` 9). It recomputes the gallery badge on each `actionType` 8
     * item, then redraws the grid and the red dot.
     */
    public void refresh() {
        reportGameExposure();
        if (hasAdvancedSyncItem) {
            SoftUseUploadController.reportStringParams(33452, false, new String[]{rcmInfo.entryWording});
        }
        if (items != null) {
            for (MoreDataAdapter.FunctionItem item : items) {
                if (item.actionType == 8) {
                    refreshGalleryRemind(item);
                } else if (item.actionType == 9) {
                    SoftUseUploadController.reportCount(38332, false);
                }
            }
        }
        adapter.notifyDataSetChanged();
        dataManagerView.updateRedDot();
    }

    /**
     * Grid order is contacts (1), clean center (19), import contacts (22), advanced backup (26),
     * the optional recommend item (8), recovery (13), the optional advanced-sync item (28), then
     * the recent or transfer slot, then tips. Ids 8 and 28 go into `itemIds` even when their entry
     * is not shown, so neither can appear in the recent-tool slot.
     */
    private void initItems() {
        tipConfig = (MoreDataConfig) ConfigStrategyFactory.getMoreDataStrategy().getConfigData();

        items.add(new MoreDataAdapter.FunctionItem(1, AppContext.context.getString(R.string.more_data_contacts), R.drawable.data_management_contacts));
        itemIds.add(1);
        items.add(new MoreDataAdapter.FunctionItem(19, AppContext.context.getString(R.string.more_data_clean_center), R.drawable.garbage_collection));
        itemIds.add(19);
        items.add(new MoreDataAdapter.FunctionItem(22, AppContext.context.getString(R.string.more_data_office_item_import_contact), R.drawable.icon_tools_entry_import_contact));
        itemIds.add(22);
        //高级备份
        items.add(new MoreDataAdapter.FunctionItem(26, AppContext.context.getString(R.string.more_data_adv_backup), R.drawable.icon_adv_backup));
        itemIds.add(26);

        addSoftRecommendItem();

        itemIds.add(8);
        items.add(new MoreDataAdapter.FunctionItem(13, AppContext.context.getString(R.string.more_data_contacts_findback), R.drawable.findnum));
        itemIds.add(13);

        // Advanced sync shows only off MIUI and only inside its configured time window with the
        // switch on.
        if (!MiuiJumpUtil.isMiuiVersion() && isAdvancedSyncOn()) {
            items.add(new MoreDataAdapter.FunctionItem(28, AppContext.context.getString(R.string.more_data_advanced_sync), R.drawable.advanced_sync_icon));
        }
        itemIds.add(28);

        // Must come after every fixed id is in `itemIds`, because `findRecentTool` excludes those
        // ids.
        addTransferItem();

        // Tips go in last so the positions they are inserted at, and the `tipMap` keys, match
        // final list indexes.
        addTipItems(items);

        initReserved();
    }


    /**
     * 游戏数据上报
     */
    private void reportGameExposure() {
        // Sends one exposure report for the first `actionType` 3 item whose `extra` holds a
        // `GameDataExposedInfo`, then stops.
        if (!CollectionUtils.isCollectionEmpty(items)) {
            for (MoreDataAdapter.FunctionItem item : items) {
                if (item.actionType == 3) {
                    if (item.extra != null && item.extra instanceof GameDataExposedInfo) {
                        GameDataExposedInfo gameDataExposedInfo = (GameDataExposedInfo) item.extra;
                        ObteRelUsageReporter.addObteRelItemLegacy(2,
                                0, gameDataExposedInfo.eventType, gameDataExposedInfo.packageName,
                                "", 0, "", true, false,
                                0L, "", gameDataExposedInfo.campaignId, "", "", "");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills one slot with the most recently tapped tool that is not already fixed in the grid. It
     * falls back to the transfer entry (6) when no such tool has a recorded click.
     */
    private void addTransferItem() {
        MoreDataAdapter.FunctionItem item = findRecentTool();

        if (item == null) {
            item = new MoreDataAdapter.FunctionItem(
                    6,
                    AppContext.context.getString(R.string.more_data_transfer),
                    R.drawable.data_management_transfer);
        }
        items.add(item);
    }

    /**
     * Scans every tool from `UsefulToolManager` except tip items and fixed ids, and keeps the one
     * with the largest `LAST_TOOLS_CLICK_<type>` time. Never-clicked tools read 0 and can never
     * beat the starting 0, and on a tie the earlier tool stays. Example: tool 14 at 5000 and tool
     * 18 at 7000 gives 18.
     */
    private MoreDataAdapter.FunctionItem findRecentTool() {
        MoreDataAdapter.FunctionItem item = null;

        long maxLastClickTime = 0;
        for (MoreDataAdapter.FunctionItem functionItem : UsefulToolManager.getInstance().getAllItems()) {
            if (functionItem.actionType == 9) {
                continue;
            }

            if (!itemIds.contains(functionItem.actionType)) {
                long lastClickTime = SharedPrefsSettings.getInstance().getLong(
                        "LAST_TOOLS_CLICK_" + functionItem.actionType, 0);

                if (lastClickTime > maxLastClickTime) {
                    maxLastClickTime = lastClickTime;
                    item = functionItem;
                }
            }
        }

        return item;
    }

    /**
     * Last state from `refreshGalleryRemind`; `openRecommendApp` uses it to decide which gallery
     * reports and flags to write.
     */
    private GalleryRemindHelper.RemindState galleryState = GalleryRemindHelper.RemindState.NORMAL;
    private MainRecommendConfig rcmInfo = null;

    /**
     * Applies only when the recommended package is the gallery app (case-insensitive; a null
     * package name counts as empty). The wording+icon flag defaults to true, and
     * `openRecommendApp` writes it false, so after a click `initClickEntry` receives true. A TIPS
     * state adds the pending-backup badge.
     */
    private void refreshGalleryRemind(MoreDataAdapter.FunctionItem item) {
        boolean isStopRemind = SharedPrefsSettings.getInstance().getBoolean(
                rcmInfo.entryWording + rcmInfo.entryIcon, true);

        if (StringUtil.nullToEmpty(rcmInfo.packageName).equalsIgnoreCase(
                "com.tencent.gallerymanager")) {
            GalleryRemindHelper.initClickEntry(!isStopRemind);
            galleryState = GalleryRemindHelper.getRemindState(0);
            if (galleryState == GalleryRemindHelper.RemindState.TIPS) {
                // For the item built by `createAdvancedSyncItem`, `item.title` is
                // `rcmInfo.entryWording`, so this writes the same key read above.
                SharedPrefsSettings.getInstance().putBoolean(item.title + rcmInfo.entryIcon, false);
                item.badgeText = AppContext.context.getString(R.string.data_fragment_daibeifen);
            }
            GalleryRemindHelper.setNotFirstCheck();
        }

    }

    /**
     * Returns null when the recommend config is not valid, so callers must check. It also sets
     * `hasAdvancedSyncItem`, which gates the exposure report in `refresh`.
     */
    private MoreDataAdapter.FunctionItem createAdvancedSyncItem() {
        MoreDataAdapter.FunctionItem item = null;
        if (rcmInfo.isValid) {
            item = new MoreDataAdapter.FunctionItem(8,
                    rcmInfo.entryWording, rcmInfo.entryIcon);
            hasAdvancedSyncItem = true;
        }

        return item;
    }

    private MoreDataAdapter.ItemActionListener itemClickListener = new MoreDataAdapter.ItemActionListener() {
        @Override
        public void onItemBound(int position, int actionType) {
            // Type is read from `items` at the bound position rather than from the `actionType`
            // argument. The report fires only for type 20.
            int itemType = items.get(position).actionType;
            if (itemType != 9 && itemType == 20) {
                SoftUseUploadController.reportCount(36846, false);
            }
        }

        @Override
        public void onClick(int position, int actionType) {
            //红点点击记录时间
            if (RedPointManager.getInstance().shouldShow(items.get(position).actionType)) {
                SharedPrefsSettings.getInstance().putLong("TIME_LAST_RED_POINT_CLICK_HIDE_TIME", System.currentTimeMillis());
            }

            //上报
            SoftUseUploadController.reportCount(38319, false);
            //纪录被点击时间
            SharedPrefsSettings.getInstance().putLong("LAST_TOOLS_CLICK_" + items.get(position).actionType, System.currentTimeMillis());

            switch (items.get(position).actionType) {
                case 1:
                    openContactArrangement();
                    break;
                case 2:
                    openBirthdayReminder();
                    break;
                case 3:
                    // Clears the game badge in place; the grid shows the change on its next
                    // redraw.
                    items.get(position).badgeText = "";
                    openGameCenter();
                    break;
                case 6:
                    openPhoneTransfer();
                    break;
                case 8:
                    openRecommendApp();
                    break;
                case 9:
                    onTipItemClick(position);
                    break;
                case 11:
                    openPelneVio();
                    break;
                case 13:
                    openTimeMachine();
                    break;
                case 14:
                    openSoftLock();
                    break;
                case 18:
                    openCloudDataScan();
                    break;
                case 19:
                    openCleanCenter();
                    break;
                case 21:
                    CallIdentActivity.jumpToMe(fragment.getActivity());
                    RedPointManager.getInstance().hideRedPoint(21);
                    SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_ANSWER_HELPER", false);
                    break;
                case 22:
                    SoftUseUploadController.reportCount(38326, false);
                    RedPointManager.getInstance().hideRedPoint(22);
                    ImportAndExportActivity.jumpToMe(fragment.getActivity());
                    SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_CONTACT_IMPORT", false);
                    break;
                case 23:
                    UsefulToolLauncher.openSurveyPage();
                    break;
                case 26:
                    openAdvancedBackup();
                    break;
                case 27:
                    AnswerAssistant.openAnswerAssistant(fragment.getActivity());
                    RedPointManager.getInstance().hideRedPoint(27);
                    SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_ANSWER_ASSISTAN", false);
                    break;
                case 28:
                    requestAdvancedSyncPermission();
                    break;
                case 29:
                    // Implicit intent by action string; it resolves to whatever activity declares
                    // that action.
                    Intent intent = new Intent();
                    intent.setAction("com.tencent.belnonor.img2doc");
                    fragment.startActivity(intent);
                    break;
                case 31:
                    FileConversionIntroduceActivity.jump(fragment.getActivity(), 0);
                    break;
                case 32:
                    FileConversionIntroduceActivity.jump(fragment.getActivity(), 1);
                    break;
                case 33:
                    FileConversionIntroduceActivity.jump(fragment.getActivity(), 2);
                    break;
                case 34:
                    FileConversionIntroduceActivity.jump(fragment.getActivity(), 3);
                    break;
                case 35:
                    FileConversionIntroduceActivity.jump(fragment.getActivity(), 4);
                    break;
                case 36:
                    FileConversionIntroduceActivity.jump(fragment.getActivity(), 6);
                    break;
                case 37:
                    FileConversionIntroduceActivity.jump(fragment.getActivity(), 5);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Marks tag 1000 as updated before opening contact arrangement.
     */
    public void openContactArrangement() {
        SoftUseUploadController.reportCount(33372, false);
        SoftUseUploadController.reportCount(38324, false);

        TagManager.getInstance().setTagUpdated(1000, true);

        Intent intent = new Intent(fragment.getActivity(), ContactArrangementActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * Clears the recommend red point and its wording+icon flag, then branches. The gallery app
     * goes through a permission request. Otherwise it opens a native download page, launches the
     * installed app, or opens the web download page.
     */
    public void openRecommendApp() {
        SoftUseUploadController.reportCount(38328, false);
        SoftUseUploadController.reportStringParams(33376, false, new String[]{rcmInfo.entryWording});
        RedPointManager.getInstance().hideRedPoint(8);
        SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_INSTALL_REC40640", false);
        SharedPrefsSettings.getInstance().putBoolean(rcmInfo.entryWording + rcmInfo.entryIcon, false);
        // Exact, case-sensitive match, unlike the case-insensitive test in `refreshGalleryRemind`.
        if ("com.tencent.gallerymanager".equals(rcmInfo.packageName)) {
            //output log ,if click the gallery red point
            if (galleryState == GalleryRemindHelper.RemindState.TIPS) {
                SoftUseUploadController.reportCount(34462, false);
            }

            if (galleryState == GalleryRemindHelper.RemindState.TRANSITSTATION) {
                SharedPrefsSettings.getInstance().putBoolean("GALLERY_REMIND_TRANSITSTATION", true);
            }

            GalleryRemindHelper.setClickEntry();

            String[] permissions;
            //面对Android 10 分支问题
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE};
            } else {
                permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
            }

            // Both the allowed and denied callbacks open the gallery page, so the permission
            // result never blocks the jump.
            new PermissionRequest.PermissionRequestBuilder().with(fragment.getActivity()).permissions(permissions).callback(new PermissionRequest.IPermissionRequestCallback() {
                @Override
                public void onAllowed() {
                    GalleryRcmdActivity.jumpToMe(fragment.getActivity(), rcmInfo);
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    GalleryRcmdActivity.jumpToMe(fragment.getActivity(), rcmInfo);
                }
            }).rationaleTips(
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                            ? R.string.str_gallery_rcmd_permission_rationale_for_storage
                            : R.string.str_gallery_rcmd_permission_rationale_for_storager_without_imei
            ).build().request();
        } else {
            if (rcmInfo.nativeDownload) {
                AppInstallBaseActivity.jumpToMe(fragment.getActivity(),
                        rcmInfo.nativeTitle, rcmInfo.nativeDesc,
                        rcmInfo.nativeIcon, rcmInfo.nativeDownloadUrl,
                        rcmInfo.packageName, rcmInfo.nativeBtnTitle,
                        ObterelEntryScene.MORE, rcmInfo.nativeVersionName,
                        rcmInfo.nativeAppName, rcmInfo.nativeAppLogo,
                        "5000009", rcmInfo.businessStream, rcmInfo.certMd5,
                        Boolean.valueOf(rcmInfo.isDownloadNow), null);
            } else {
                PackageManager pm = fragment.getActivity().getPackageManager();
                // A null intent means the package is not installed, which falls through to the
                // download-page branch.
                Intent intent = pm.getLaunchIntentForPackage(rcmInfo.packageName);
                if (intent != null) {
                    SoftUseUploadController.reportCountWithParam(
                            30898,
                            ReportKeyBuilder.buildReportKey(
                                    ObterelEntryScene.MAINUI, rcmInfo.position, rcmInfo.packageName,
                                    "",
                                    RcmReportItem.DisplayStyle.LIST, true),
                            false);
                    try {
                        fragment.startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    // When the config has no download page, the tap does nothing beyond the
                    // reports and flag writes above.
                    if (rcmInfo.entryDownloadPage != null) {

                        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                            // 无网络提示
                            showNetErrorDialog();
                            return;
                        }

                        SoftInstallReportHelper.reportInstallBegin(
                                rcmInfo.packageName, "", 0, "",
                                DownloadScene.MORE,
                                4, 0, rcmInfo.position,
                                RcmReportItem.DisplayStyle.LIST, ObterelEntryScene.MAINUI,
                                "", "5000009",
                                "", "", "");

                        String url = rcmInfo.entryDownloadPage;
                        JumpRouter.jumpToSecureUrl(url, MoreDataSyncActivityV2.class.getCanonicalName());
                    }
                }
            }
        }
    }

    /**
     * Starts from the fragment's activity rather than the fragment, passing a flag that marks the
     * main page as the source.
     */
    public void openTimeMachine() {
        SoftUseUploadController.reportCount(33380, false);
        SoftUseUploadController.reportCount(38329, false);
        Intent intent = new Intent();
        intent.putExtra("IS_FROM_MAINPAGE", true);
        intent.setClass(fragment.getActivity(), TimemachineAndRecycleFragmentActivity.class);
        fragment.getActivity().startActivity(intent);

    }

    /**
     * Warning dialog whose only button opens the system settings.
     */
    private void showNetErrorDialog() {
        DialogBuilder builder = new DialogBuilder(fragment.getActivity(), fragment.getActivity().getClass());
        builder.setSecondaryMessageRes(R.string.dialog_net_access_err)
                .setMessageRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingsLauncher.openSettings(fragment.getActivity());
                            }
                        });
        builder.create(1).show();
    }


    /**
     * The recommend entry is added only when `startTaskIfAllowedC` returns false and the config is
     * valid. Its gallery badge is computed right away so the first render already shows it.
     */
    private void addSoftRecommendItem() {
        if (!SoftRcmdCtrl.startTaskIfAllowedC()) {
            MoreDataAdapter.FunctionItem item = createAdvancedSyncItem();
            if (item != null && rcmInfo.isValid) {
                items.add(item);

                refreshGalleryRemind(item);
            }
        }
    }

    /**
     * Adds config tips whose direction is 0, whose millisecond window contains now, and whose
     * position is below 100. Each stored red-dot flag is overwritten with the config value only
     * while it is still true or unset, so once a tip is clicked (flag false) it stays off.
     */
    private void addTipItems(List<MoreDataAdapter.FunctionItem> list) {
        if (tipConfig != null && tipConfig.items.size() > 0) {
            for (MoreDataItem i : tipConfig.items) {
                if (i.direction == 0) {
                    long currentTime = System.currentTimeMillis();
                    if (i.startTime < currentTime && currentTime < i.endTime && i.position < 100) {
                        SoftUseUploadController.reportStringParams(33387, false, new String[]{i.title});
                        MoreDataAdapter.FunctionItem tipItem = new MoreDataAdapter.FunctionItem(9, i.title, i.iconUrl);
                        if (SharedPrefsSettings.getInstance().getBoolean(tipItem.title + tipItem.iconUrl, true)) {
                            SharedPrefsSettings.getInstance().putBoolean(tipItem.title + tipItem.iconUrl, i.redDot);
                        }
                        // Inserting shifts every later cell, so `tipMap` keys at or past the index
                        // are bumped to stay equal to list indexes. Example: 7 fixed items, tip A
                        // appended at 7, then tip B at position 3 moves A's key to 8 and puts B at
                        // 3. Items must not be inserted or removed after this without re-keying.
                        if (i.position < list.size()) {
                            // The tips already keyed at or after this index move down one row.
                            Map<Integer, MoreDataItem> shifted = new HashMap<>();
                            for (Map.Entry<Integer, MoreDataItem> e : tipMap.entrySet()) {
                                shifted.put(e.getKey() >= i.position ? e.getKey() + 1 : e.getKey(), e.getValue());
                            }
                            tipMap = shifted;
                            tipMap.put(i.position, i);
                            list.add(i.position, tipItem);
                        } else {
                            // A position at or past the end appends, keyed by the index it lands
                            // on.
                            tipMap.put(list.size(), i);
                            list.add(tipItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the installed game chosen by `fetchGameInfo`.
     */
    public interface GameInfoCallback {
        void onGameInfo(CPackageGameInfo info);
    }

    /**
     * Clears the cloud-data red point and records when the page was last opened.
     */
    private void openCloudDataScan() {
        RedPointManager.getInstance().hideRedPoint(18);
        SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_DATA_MANAGER", false);
        SoftUseUploadController.reportCount(36236, false);
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_SHOW_CLOUD_DATA", System.currentTimeMillis());
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), BeginScanActivity.class);
        intent.putExtra(BeginScanActivity.JUMP_FROM, BeginScanActivity.GRID_MANAGEMENT);
        fragment.startActivity(intent);
    }

    /**
     * Reports twice and opens advanced backup.
     */
    private void openAdvancedBackup() {
        SoftUseUploadController.reportCount(37876, false);
        SoftUseUploadController.reportCount(38327, false);
        fragment.startActivity(new Intent(fragment.getContext(), AdvancedBackupActivity.class));
    }

    /**
     * Red-point clearing and the first report happen before the lookup, so they run even for a
     * position with no tip. Writing false under title+iconUrl keeps `addTipItems` from turning
     * this tip's red dot back on. Type 0 opens a web page, 2 parses a module string, 5 asks for
     * confirmation first, and any other type opens nothing.
     */
    public void onTipItemClick(int position) {
        SoftUseUploadController.reportCount(38333, false);
        RedPointManager.getInstance().hideRedPoint(9);
        SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_REC40517", false);

        MoreDataItem i = tipMap.get(position);
        if (i == null) {
            return;
        }

        SoftUseUploadController.reportStringParams(33388, false, new String[]{i.title});
        SharedPrefsSettings.getInstance().putBoolean(i.title + i.iconUrl, false);
        if (i.type == 0) {
            openSyncPage(i.jumpTo);
        } else if (i.type == 2) {
            jumpFromUrl(i.jumpTo);
        } else if (i.type == 5) {
            //小程序，跳转框
            DialogBuilder builder = new DialogBuilder(fragment.getActivity(), UsefulToolManager2.class);
            builder.setMessageRes(R.string.soft_download_reminder_title);
            builder.setSecondaryMessageRes(R.string.str_open_miniprogram);
            builder.setPositiveButtonRes(R.string.str_OK, (dialog, which) -> launchTipAction(i, dialog, which));
            builder.setNegativeButtonRes(R.string.str_cancel, (dialog, which) -> cancelDialog(dialog, which));
            builder.setOnCancelListener(DialogInterface::dismiss);
            builder.setCancelable(true);
            builder.create(2).show();
        }
    }

    /**
     * Dispatches the parsed jump before dismissing the dialog.
     */
    private static void launchTipAction(MoreDataItem i, DialogInterface dialog, int which) {
        JumpDispatcher.dispatch(JumpChecker.parseJumpInfo(i));
        dialog.dismiss();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The network check runs first, so a blank URL still shows the no-network toast when offline.
     */
    public void openSyncPage(String url) {
        if (!NetworkChecker.isNetworkAvailable(fragment.getContext())) {
            Toast.makeText(fragment.getContext(), R.string.synccontact_network_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtil.isBlank(url)) {
            return;
        }

        JumpRouter.jumpToSecureUrl(url, MoreDataSyncActivityV2.class.getCanonicalName());
    }

    public void openPelneVio() {
        try {
            Intent i = new Intent(fragment.getActivity(), PelneVioMainActivity.class);

            fragment.startActivity(i);

        } catch (Exception e) {
            // Launch failures are only logged, using this object's `toString()` as the tag.
            FileLog.logError(toString(), e.getMessage());
        }
    }

    /**
     * 生日提醒
     */
    public void openBirthdayReminder() {
        // Starts the birthday sync service on every tap.
        SoftUseUploadController.reportCount(33375, false);

        RedDotManager.getInstance().setBannerDisplayRedDot(true);

        SyncBirthdayIntentService.start(AppContext.context);

        Intent intent = new Intent();
        // The first tap opens the scan page and sets the flag; every later tap opens the display
        // page.
        if (SharedPrefsSettings.getInstance().getBoolean("B_H_D", false)) {
            intent.setClass(AppContext.context, BirthdayDisplayActivity.class);
        } else {
            SharedPrefsSettings.getInstance().putBoolean("B_H_D", true);
            intent.setClass(AppContext.context, BirthdayScanActivity.class);
        }
        fragment.startActivity(intent);
    }

    /**
     * Clears the clean-center red point and flag, then opens the page.
     */
    public void openCleanCenter() {
        RedPointManager.getInstance().hideRedPoint(19);
        SoftUseUploadController.reportCount(38325, false);
        SoftUseUploadController.reportCount(36346, false);
        SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_PHONE_CLEAN", false);

        Intent intent = new Intent(fragment.getContext(), CleanCenterActivity.class);
        fragment.startActivity(intent);
    }

    // 请求权限
    public void requestAdvancedSyncPermission() {
        SoftUseUploadController.reportCount(38330, false);
        // Needs both contacts permissions. On approval a signed-out user must log in first, and
        // denial only shows a toast.
        new PermissionRequest.PermissionRequestBuilder().permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .with(fragment.getActivity()).rationaleTips(R.string.str_management_advance_sync_permission_rationale)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        SoftUseUploadController.reportCount(36346, false);
                        if (!AccountApiProvider.getAccount().isLogined()) {
                            LoginHelper.getInstance().login(fragment.getActivity(), loginActivity -> finishLoginAndOpen(loginActivity));
                        } else {
                            openPreviewContacts();
                        }
                    }

                    // Closes the login screen, when one is passed back, before opening the
                    // preview.
                    private void finishLoginAndOpen(Activity loginActivity) {
                        if (loginActivity != null) {
                            loginActivity.finish();
                        }
                        openPreviewContacts();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // The toast is posted to the UI thread whatever thread delivers the
                        // denial.
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(fragment.getActivity(), R.string.str_default_permission_rationale, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                }).build().request();
    }

    /**
     * May run after a login flow, so it exits if the host activity is gone or finishing.
     */
    private void openPreviewContacts() {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        SoftUseUploadController.reportCount(37784, false);
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), MainUI4PreviewContactChangeActivity.class);
        intent.putExtra("PAGE_FROM", 3);
        fragment.startActivity(intent);
    }

    /**
     * Reports and opens the game center.
     */
    public void openGameCenter() {
        SoftUseUploadController.reportCount(33378, false);
        Intent intent = new Intent(fragment.getActivity(), GameCenterActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * The first report is counted even when the host is gone; the second only when the screen is
     * live. If the transfer app is installed, a launch dialog is shown. Otherwise the in-app
     * transfer page opens with the scanner's results attached.
     */
    public void openPhoneTransfer() {
        SoftUseUploadController.reportCount(38331, false);

        if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }

        SoftUseUploadController.reportCount(33377, false);
        LocalAppScanner localAppScanner = new LocalAppScanner(AppContext.context);
        if (localAppScanner.isPackageInstalled("com.tencent.transfer")) {
            //已安装
            SoftUseUploadController.reportCount(36464, false);

            showTransferRemind(R.string.str_file_exit_wait_title, R.string.str_transmit_dialog_message);

        } else {
            Intent intent = new Intent(fragment.getActivity(), RcmTransferFragmentActivity.class);
            RcmDataParam data = new RcmDataParam();
            data.time = transferManager.getCappedTime();
            data.imageSize = transferManager.getImageTotalSize();
            List<ImageInfo> list = transferManager.getImages();
            List<ImageInfo> list2 = transferManager.getVideos();
            data.imageList = new ArrayList<>();
            if (list != null) {
                // `i` is bumped before the add and checked after, so at most 51 paths are copied:
                // the 51st add makes `i` 51 and breaks.
                int i = 0;
                for (ImageInfo infos : list) {
                    i++;
                    data.imageList.add(infos.path);
                    if (i > 50) {
                        break;
                    }
                }
            }
            data.videoList = new ArrayList<>();
            if (list2 != null) {
                int i = 0;
                for (ImageInfo infos : list2) {
                    i++;
                    data.videoList.add(infos.path);
                    if (i > 50) {
                        break;
                    }
                }
            }
            data.videoSize = transferManager.getVideoTotalSize();
            data.appInfo = transferManager.getRecommendApp();
            Bundle b2 = new Bundle();
            // Sets the class loader so the parcelable `RcmDataParam` can be read back from the
            // bundle.
            b2.setClassLoader(RcmDataParam.class.getClassLoader());
            b2.putParcelable("PARAM", data);
            intent.putExtras(b2);

            try {
                fragment.startActivity(intent);
            } catch (Throwable t) {
                t.printStackTrace();

                // If the launch with data fails, the page is opened again with no extras.
                Intent newIntent = new Intent(fragment.getActivity(), RcmTransferFragmentActivity.class);
                fragment.startActivity(newIntent);
            }
        }
    }

    /**
     * Signed-in users go straight to the lock page. Otherwise the page opens from the login
     * activity after login, provided that activity is alive and login succeeded, and the login
     * activity is then finished.
     */
    public void openSoftLock() {
        SoftUseUploadController.reportCount(33381, false);
        if (AccountInfo2.getInstance().isLogined()) {//登录
            Intent intent = new Intent(fragment.getActivity(), SoftLockMainActivity.class);
            intent.putExtra("jump_src", 4);
            fragment.startActivity(intent);
        } else {//未登录
            LoginHelper.getInstance().login(fragment.getActivity(), new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    } else {
                        if (AccountInfo2.getInstance().isLogined()) {
                            Intent intent = new Intent(activity, SoftLockMainActivity.class);
                            intent.putExtra("jump_src", 4);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                }
            });
        }
    }

    // 游戏栏目(游戏详情刷新)
    private void bindGameListener() {
        // The adapter redraw is posted to the main thread whatever thread delivers the game
        // result.
        fetchGameInfo(new GameInfoCallback() {
            @Override
            public void onGameInfo(CPackageGameInfo info) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Skips the lookup entirely while a cached exposure window contains now. Otherwise it picks
     * the first installed game whose package is not in the stored shown list and records it there,
     * so each game is picked at most once. The grid cell is updated and the callback fires only
     * when `gameItem` is set.
     */
    public void fetchGameInfo(GameInfoCallback callback) {
        //如果存在游戏曝光信息，且未过期
        boolean hasGameExposedInfo = false;
        GameDataExposedInfo gameDataExposedInfo = GameDataExposedCache.load();
        long currentTime = System.currentTimeMillis();

        if (gameDataExposedInfo.startTime < currentTime && currentTime < gameDataExposedInfo.endTime) {
            hasGameExposedInfo = true;
        }

        if (hasGameExposedInfo) {
            return;
        }

        GamePackageManager.getInstance().getInstalledGamePackages(new GamePackageManager.InstalledPackageListCallback() {
            @Override
            public void onPackageList(List<CPackageGameInfo> list) {
                if (list != null) {
                    ArrayList<String> shownGameList = new ArrayList<>();
                    // The stored list replaces the empty one; a null result, or a host that is
                    // gone or finishing, ends the lookup without recording anything.
                    shownGameList = SharedPrefsSettings.getInstance().getStringList("K_G_P_F_E");

                    if (shownGameList == null || fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                        return;
                    }

                    CPackageGameInfo unshownGame = null;
                    for (CPackageGameInfo gamePackageInfo : list) {
                        if (!shownGameList.contains(gamePackageInfo.packageName)) {
                            unshownGame = gamePackageInfo;
                            break;
                        }
                    }
                    if (unshownGame == null) {
                        return;
                    }
                    gameInfo = unshownGame;

                    if (gameInfo != null && gameItem != null) {
                        gameItem.iconUrl = gameInfo.iconUrl;
                        // Zeroing the resource id means the cell uses the game's icon URL instead.
                        gameItem.iconRes = 0;
                        gameItem.badgeText = AppContext.context.getResources().getString(R.string.data_fragment_dailingqu);
                        callback.onGameInfo(gameInfo);
                        SoftUseUploadController.reportCount(34106, false);
                    }

                    // Recorded even when `gameItem` is null, so that game will not be picked on a
                    // later lookup either.
                    shownGameList.add(gameInfo.packageName);
                    SharedPrefsSettings.getInstance().putStringList("K_G_P_F_E", shownGameList);
                }
            }
        });

    }

    /**
     * Last game chosen by `fetchGameInfo`.
     */
    private CPackageGameInfo gameInfo;
    private MoreDataAdapter.FunctionItem gameItem;

    private void initReserved() {
    }

    public void onShow() {
    }

    public void onHide() {
    }


}
