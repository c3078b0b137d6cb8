/*
 * Drives a storage-and-cleanup card list in a RecyclerView. It fills a ServiceNewsAdapter with
 * storage, media and installed-app sizes, a clean state, and news rows fetched by
 * PortalTabsLoader. The constructor builds the adapter first, then starts an asynchronous storage
 * read and a media-size pass; their results meet through the shared byte fields and the
 * pendingUpdate flag. Clean state is restored from SharedPrefsSettings, updated by callbacks from
 * the RubbishCleaner singleton, and reported outward through the nested CleanListener. Card clicks
 * open a web page, an external cleaner app, a confirm dialog or an install page, depending on
 * which packages are installed.
 */
package com.tencent.belnonor.apps.newsv2.ui.servicenews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.object.NewsExtraInfo;
import com.tencent.belnonor.apps.newsv2.ui.components.DividerItemDecoration2;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.common.webview.NewsLauncher;
import com.tencent.belnonor.jumpcontroller.JumpEntryController;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.synccontact.AppInstallBaseActivity;
import com.tencent.belnonor.ui.synccontact.InstallItemInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import tmsdkforclean.fg.module.cleanV2.RubbishEntity;
import tmsdkforclean.fg.module.cleanV2.RubbishHolder;

import executor.BackgroundExecutor;
import app.AppContext;
import app.filesearch.BackupManager;
import app.launcher.AppLauncher;
import app.news.PortalTabsLoader;
import app.news.util.StorageUtil;
import app.report2.SoftUseUploadController;
import app.util4.FileSizeFormat;
import clean.RubbishCleaner;
import clean.CleanListener;
import common.display.ScreenUtil;
import prefs.SharedPrefsSettings;

public class ServiceNewsController {
    /**
     * Order matters here. The number format is pinned to exactly one fraction digit before any
     * label is built, and initViews must run before the two size passes because both write to the
     * adapter it creates. Field initializers, including cleanListener and items, have already run
     * when this body starts, so initViews can register cleanListener with the cleaner.
     */
    public  ServiceNewsController(RecyclerView recyclerView, Activity activity, CleanListener cleanInUI) {
        this.recyclerView = recyclerView;
        this.callback = cleanInUI;
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);
        this.activity = activity;
        initViews();
        loadStorageSizes();
        updateMediaSizes();
    }

    /**
     * Reads video and image byte totals and shows them as gigabyte labels, then computes the
     * remainder label and the bar ratios. Those last two need totalBytes and usedBytes from
     * loadStorageSizes, which runs in the background. While they are still zero, pendingUpdate is
     * set so the storage callback finishes the work.
     */
    private void updateMediaSizes() {
        externalVideoSize = MediaSizeUtil.getExternalVideoSize(AppContext.context);
        internalVideoSize = MediaSizeUtil.getInternalVideoSize(AppContext.context);
        // The first two divisions are long divisions that truncate to whole mebibytes before the
        // float division. For example, 5,000,000,000 bytes gives 4882812, then 4768, then 4.65625,
        // printed as "4.7G".
        adapter.setVideoText(numberFormat.format((externalVideoSize + internalVideoSize) / 1024 / 1024 / 1024f) + "G");
        externalImageSize = MediaSizeUtil.getExternalImageSize(AppContext.context);
        internalImageSize = MediaSizeUtil.getInternalImageSize(AppContext.context);
        adapter.setPicText(numberFormat.format((externalImageSize + internalImageSize) / 1024 / 1024 / 1024f) + "G");
        // Below API 26 the installed-app sizes come from an asynchronous callback. From 26 on they
        // are skipped and the two package shares are passed as 0.
        if (Build.VERSION.SDK_INT < 26) {
            InstalledAppUploader.uploadInstalledApps(AppContext.context, new InstalledAppUploader.UploadCallback() {
                // With no app sizes known, the remainder is used bytes minus media only, and both
                // package ratios are 0.
                @Override
                public void onError(final int errorCode) {
                    // The callback can arrive after the activity has finished, so the adapter is
                    // only touched while the activity is still alive.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(totalBytes > 0 && usedBytes > 0) {
                                // The value is the used space not taken by video or images. For
                                // example, 40 GiB used with 6 GiB of video and 4 GiB of images
                                // gives 30 GiB, shown as "30.0G".
                                long freeSize = usedBytes - (externalVideoSize + internalVideoSize) - (externalImageSize + internalImageSize);
                                adapter.setOtherText(numberFormat.format(freeSize / 1024 / 1024 / 1024f) + "G");
                                // Each ratio is a share of total capacity, not of used space. For
                                // example, 6 GiB of video on a 64 GiB device gives 0.09375.
                                float videoRatio = (float)(externalVideoSize + internalVideoSize) / totalBytes;
                                float imageRatio = (float)(externalImageSize + internalImageSize) / totalBytes;
                                float freeRatio = (float)freeSize / totalBytes;
                                adapter.setPercents(freeRatio, 0,
                                        0, videoRatio, imageRatio);
                            } else {
                                // Capacity is not known yet. loadStorageSizes redraws from the
                                // media fields when it arrives, using pendingSizeA and
                                // pendingSizeB as they stand then.
                                pendingUpdate = true;
                            }
                        }
                    });
                }

                // Shows both app sizes as labels and subtracts them, along with media, from used
                // bytes to get the remainder.
                @Override
                public void onSuccess(final long installedUserAppSize, final long externalStorageUserAppSize) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setAppText(numberFormat.format(installedUserAppSize / 1024 / 1024 / 1024f) + "G");
                            adapter.setGameText(numberFormat.format(externalStorageUserAppSize / 1024 / 1024 / 1024f) + "G");
                            if(totalBytes > 0 && usedBytes > 0) {
                                long newFreeSize = usedBytes - (externalVideoSize + internalVideoSize) - (externalImageSize + internalImageSize) - installedUserAppSize - externalStorageUserAppSize;
                                adapter.setOtherText(numberFormat.format(newFreeSize / 1024 / 1024 / 1024f) + "G");
                                float installedPkgRatio = (float)installedUserAppSize / totalBytes;
                                float externalPkgRatio = (float)externalStorageUserAppSize / totalBytes;
                                float videoRatio = (float)(externalVideoSize + internalVideoSize) / totalBytes;
                                float imageRatio = (float)(externalImageSize + internalImageSize) / totalBytes;
                                float freeRatio = (float)newFreeSize / totalBytes;
                                adapter.setPercents(freeRatio, installedPkgRatio,
                                        externalPkgRatio, videoRatio, imageRatio);
                            } else {
                                // Keeps the app sizes so the pending branch of loadStorageSizes
                                // can include them once capacity is known.
                                pendingSizeA = installedUserAppSize;
                                pendingSizeB = externalStorageUserAppSize;
                                pendingUpdate = true;
                            }
                        }
                    });
                }
            });
        } else {
            // On API 26 and later this runs synchronously in the caller. It finds totalBytes at 0
            // unless an earlier storage read has already set it, and in that case it defers to the
            // storage callback.
            if(totalBytes > 0 && usedBytes > 0) {
                long skipApksFreeSize = usedBytes - (externalVideoSize + internalVideoSize) - (externalImageSize + internalImageSize);
                adapter.setOtherText(numberFormat.format(skipApksFreeSize / 1024 / 1024 / 1024f) + "G");
                float videoRatio = (float)(externalVideoSize + internalVideoSize) / totalBytes;
                float imageRatio = (float)(externalImageSize + internalImageSize) / totalBytes;
                float freeRatio = (float)skipApksFreeSize / totalBytes;
                adapter.setPercents(freeRatio, 0,
                        0, videoRatio, imageRatio);
            } else {
                pendingUpdate = true;
            }
        }
    }

    /**
     * Reads capacity on BackgroundExecutor, then moves to the UI thread to show the used/total
     * label and store totalBytes and usedBytes. If updateMediaSizes deferred earlier, the same
     * remainder and ratio math runs here, branching on SDK level the same way.
     */
    private void loadStorageSizes() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Index 0 is taken as total bytes and index 1 as the amount subtracted to get used
                // bytes. For example, {64 GiB, 24 GiB} yields a label of 40.0GB used of 64.0GB.
                final long[] sizes = StorageUtil.getStorageSizes();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setRomText("已使用" + numberFormat.format((sizes[0] - sizes[1]) / 1024 / 1024 / 1024f) + "GB/" + numberFormat.format(sizes[0] / 1024 / 1024 / 1024f) + "GB");
                        totalBytes = sizes[0];
                        usedBytes = sizes[0] - sizes[1];
                        // pendingUpdate stays set once raised, so every later storage read also
                        // redraws from it.
                        if (pendingUpdate) {
                            if (Build.VERSION.SDK_INT < 26) {
                                // pendingSizeA and pendingSizeB are still 0 unless the app-size
                                // callback succeeded before capacity was known.
                                long freeSize = usedBytes - (externalVideoSize + internalVideoSize) - (externalImageSize + internalImageSize) - pendingSizeA - pendingSizeB;
                                adapter.setOtherText(numberFormat.format(freeSize / 1024 / 1024 / 1024f) + "G");
                                float installedPkgRatio = (float)pendingSizeA / totalBytes;
                                float externalPkgRatio = (float)pendingSizeB / totalBytes;
                                float videoRatio = (float)(externalVideoSize + internalVideoSize) / totalBytes;
                                float imageRatio = (float)(externalImageSize + internalImageSize) / totalBytes;
                                float freeRatio = (float)freeSize / totalBytes;
                                adapter.setPercents(freeRatio, installedPkgRatio,
                                        externalPkgRatio, videoRatio, imageRatio);
                            } else {
                                long skipApksFreeSize = usedBytes - (externalVideoSize + internalVideoSize) - (externalImageSize + internalImageSize);
                                adapter.setOtherText(numberFormat.format(skipApksFreeSize / 1024 / 1024 / 1024f) + "G");
                                float videoRatio = (float)(externalVideoSize + internalVideoSize) / totalBytes;
                                float imageRatio = (float)(externalImageSize + internalImageSize) / totalBytes;
                                float freeRatio = (float)skipApksFreeSize / totalBytes;
                                adapter.setPercents(freeRatio, 0,
                                        0, videoRatio, imageRatio);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * True when no news rows are held; items stays empty until load() triggers a fetch that
     * answers.
     */
    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    /**
     * Builds the click handler, adapter, list and news loader, and restores the clean state. It
     * sets adapter, portalTabsLoader and cleaner, which the rest of the class uses without null
     * checks.
     */
    private void initViews() {
        actionListener = new ServiceNewsAdapter.ActionListener() {
            // URL rows open an in-app web page. The EXAMINATION row, which the tabs listener
            // always inserts first, goes through the cleaner routing instead.
            @Override
            public void onClick(String title, String descriptor, String url, ServiceNewsItem.LinkType linkType) {
                switch (linkType) {
                    case URL:
                        {
                            // The bundle carries the title, share text and URL, plus styling keys
                            // that NewsLauncher reads; the color and icon values are resource ids,
                            // not raw colors.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("show_more", true);
                            bundle.putString("title",title);
                            bundle.putString("share_title", title);
                            bundle.putString("share_descriptor", descriptor);
                            bundle.putBoolean("fixed_title", true);
                            bundle.putString("url",url);
                            bundle.putInt("KEY_TOPBAR_COLOR", R.color.background_new_standard);
                            bundle.putInt("KEY_STATUSBAR_COLOR", R.color.transparent);
                            bundle.putBoolean("KEY_STATUSBAR_USE_DARK_MODE", true);
                            bundle.putInt("KEY_TOPBAR_TITLE_COLOR", R.color.black);
                            bundle.putInt("KEY_BACK_RESOURCE", R.drawable.news_web_back);
                            bundle.putInt("KEY_SHOW_MORE_RESOURCE", R.drawable.news_web_dot);
                            bundle.putString("share_url", url);
                            NewsLauncher.launch(AppContext.context, bundle);
                        }
                        break;
                    case EXAMINATION: {
                        SoftUseUploadController.reportCount(34550, false);
                        // When the companion package is installed, the user confirms first. The
                        // dialog's positive button then calls handleAction, which checks the same
                        // package again and launches it.
                        if (AppLauncher.isAppInstalled("com.tencent.qqpimsecure")) {
                            showConfirmDialog(R.string.str_file_exit_wait_title, R.string.str_manager_dialog_message, CleanAction.EXAMINATION, false);
                        } else {
                            handleAction(CleanAction.EXAMINATION);
                        }
                        SoftUseUploadController.reportCount(33801, false);
                    }
                    break;
                }
            }

            // Marks the card as cleaning and starts RubbishCleaner with cleanListener. The outcome
            // arrives later through onCleanFinished or onCleanCanceled.
            @Override
            public void onCleanClick() {
                FileLog.logInfo("garbagereport", "点击一键清理");
                SoftUseUploadController.reportCount(33964, false);
                state =  ServiceNewsAdapter.CleanState.Cleaninig;
                adapter.setState(state, message);
                cleaner.startClean(cleanListener);
            }

            @Override
            public void onSelmeVioClick() {
                // Only the logged event depends on state; the routing below is the same as for the
                // GARBAGE action.
                if (state == ServiceNewsAdapter.CleanState.CleanHealth) {
                    FileLog.logInfo("garbagereport", "点击深度检测");
                    SoftUseUploadController.reportCount(33967, false);
                } else if (state == ServiceNewsAdapter.CleanState.CleanFinish) {
                    FileLog.logInfo("garbagereport", "点击深度清理");
                    SoftUseUploadController.reportCount(33966, false);
                }
                SoftUseUploadController.reportCount(34549, false);
                if (AppLauncher.isAppInstalled("com.tencent.qqpimsecure")) {
                    showConfirmDialog(R.string.str_file_exit_wait_title, R.string.str_manager_dialog_message, CleanAction.GARBAGE, false);
                } else {
                    handleAction(CleanAction.GARBAGE);
                }
            }

            @Override
            public void onHeaderClick() {
                SoftUseUploadController.reportCount(34546, false);
                if (AppLauncher.isAppInstalled("com.tencent.qqpimsecure")) {
                    showConfirmDialog(R.string.str_file_exit_wait_title, R.string.str_manager_dialog_message, CleanAction.FILESYSTEM, false);
                } else {
                    handleAction(CleanAction.FILESYSTEM);
                }
            }
        };
        // The adapter and the divider decoration both receive the same items list, so refilling it
        // in place and calling notifyDataSetChanged updates both.
        adapter = new ServiceNewsAdapter(items, actionListener);
        adapter.setClickable(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setBackgroundColor(activity.getResources().getColor(R.color.background_new_standard));
        recyclerView.addItemDecoration(new DividerItemDecoration2(ScreenUtil.dpToPx(14.0f), true, false, items));
        recyclerView.setAdapter(adapter);
        // Tab results are applied inside runOnUiThread, so the list is only changed on the UI
        // thread. onFailed leaves the current rows as they are.
        portalTabsLoader = new PortalTabsLoader(new PortalTabsLoader.Listener() {
            @Override
            public void onTabsLoaded(List<NewsExtraInfo> list) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is replaced rather than appended to, so repeated fetches do
                            // not duplicate rows. The health-check row is prepended at index 0 of
                            // the mutable list returned by convertNews.
                            items.clear();
                            List<ServiceNewsItem> news = convertNews(list);
                            ServiceNewsItem healthItem = new ServiceNewsItem();
                            healthItem.title = "手机体检";
                            healthItem.url = "https://cdn.example/Both/icons/meitu.png";
                            healthItem.imageUrl = "";
                            healthItem.subtitle = "测测你的手机能打几分";
                            healthItem.linkType = ServiceNewsItem.LinkType.EXAMINATION;
                            news.add(0, healthItem);
                            items.addAll(news);
                            adapter.notifyDataSetChanged();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFailed() {

            }
        });
        // The cleaner is a shared singleton; registering cleanListener lets this controller
        // receive scan sizes and clean results.
        cleaner = RubbishCleaner.getInstance();
        // A missing key reads as 0, so a device that has never finished a clean falls to the else
        // branch.
        long lastCleanOkTime = SharedPrefsSettings.getInstance().getLong("LAST_TIME_CLEAN_OK", 0L);
        // A clean within the last ten minutes counts as healthy
        if (System.currentTimeMillis() - lastCleanOkTime <= 600000) {
            state = ServiceNewsAdapter.CleanState.CleanHealth;
            message = SharedPrefsSettings.getInstance().getString("LAST_TIME_CLEAN_MESSAGE", "");
        } else {
            // Outside the window, the last persisted state is restored; a missing key passes 0 to
            // CleanState.from.
            state = ServiceNewsAdapter.CleanState.from(SharedPrefsSettings.getInstance().getInt("LAST_TIME_CLEAN_STATE", 0));
            message = SharedPrefsSettings.getInstance().getString("LAST_TIME_CLEAN_MESSAGE", "");
        }
        cleaner.addScanListener(cleanListener);
        // Only MileClean tells the caller that cleaning is needed; every other restored state
        // reports no need.
        if (state == ServiceNewsAdapter.CleanState.MileClean) {
            if (callback != null) {
                callback.onNeedClean();
            }
        } else {
            if (callback != null) {
                callback.onNoNeedClean();
            }
        }
    }

    /**
     * Builds a non-cancelable confirm dialog, so it closes only through its buttons. With lite
     * false, the positive button runs handleAction for the given action. With lite true, it jumps
     * to the quick-load clean entry through JumpEntryController and ignores cleanAction.
     */
    private void showConfirmDialog(int title, int msg, final CleanAction cleanAction, final boolean lite) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, BackupManager.class);
        builder.setMessageRes(msg).setTitleRes(title).setPositiveButtonRes(R.string.str_confirm_transmit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!lite) {
                    handleAction(cleanAction);
                } else {
                    JumpEntryController.jumpToCleanQuickLoad(-1, AppContext.context);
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
     * Routes an action by checking installed packages in order. If the companion package is
     * present, it is launched directly. Otherwise, if the second cleaner package is present, a
     * lite confirm dialog is shown. If neither is present, an install page opens for the matching
     * helper.
     */
    private void handleAction(CleanAction cleanAction) {
        if (AppLauncher.isAppInstalled("com.tencent.qqpimsecure")) {
            FileLog.logInfo("garbagereport", "垃圾清理直接打开安全助手");
            switch (cleanAction) {
                // EXAMINATION opens the companion app's launch screen, while GARBAGE and
                // FILESYSTEM open its quick-load activity.
                case EXAMINATION:
                    SoftUseUploadController.reportCount(34551, false);
                    AppLauncher.launchApp("com.tencent.qqpimsecure");
                    break;
                case GARBAGE:
                    SoftUseUploadController.reportCount(33971, false);
                    launchQuickLoadActivity();
                    break;
                case FILESYSTEM:
                    SoftUseUploadController.reportCount(34547, false);
                    // FILESYSTEM falls through to default, which only breaks, so the fall-through
                    // has no further effect.
                    launchQuickLoadActivity();
                default:
                    break;
            }

        } else if (AppLauncher.isAppInstalled("android.lite.clean")) {
            // Whatever action was requested, this dialog is built for FILESYSTEM with lite true,
            // so its positive button takes the JumpEntryController path.
            showConfirmDialog(R.string.str_file_exit_wait_title, R.string.str_cleanmaster_dialog_message, CleanAction.FILESYSTEM, true);
        } else {
            // Each case adds one feature row and opens the install page with its own download link
            // and page id. EXAMINATION uses the companion app's page; the other two use the
            // cleaner's.
            ArrayList<InstallItemInfo> list = new ArrayList<>();
            switch (cleanAction) {
                case EXAMINATION:
                    SoftUseUploadController.reportCount(34560, false);
                    list.add(new InstallItemInfo("http://static.example/gjsmall/public/Android/Image3xxhdpi.png", "实时掌控手机支付环境安全", "提高体检分数，可降低安全风险"));
                    showSecureManagerDialog("安全助手", "提高手机体检分数，降低安全风险", "http://download.example/s?aid=index&p=1&c=102822&vt=1&pf=0", "5000142", list);
                    break;
                case GARBAGE:
                    SoftUseUploadController.reportCount(33977, false);
                    list.add(new InstallItemInfo("http://static.example/gjsmall/public/Android/Image1xxhdpi.png", "检测微信聊天垃圾", "一键清理释放手机空间"));
                    showLiteCleanDialog("清理助手", "检测无用大文件、音视频、微信聊天垃圾", "http://download.example/s?aid=index&p=25&c=102792&vt=1&pf=0", "5000093", list);
                    break;
                case FILESYSTEM:
                    SoftUseUploadController.reportCount(34548, false);
                    list.add(new InstallItemInfo("http://static.example/gjsmall/public/Android/Image2xxhdpi.png", "手机垃圾太多导致卡顿？", "一键清理更干净更爽快"));
                    showLiteCleanDialog("清理助手", "检测无用大文件、音视频、微信聊天垃圾", "http://download.example/s?aid=index&p=25&c=102821&vt=1&pf=0", "5000141", list);
                default:
                    break;
            }
        }
    }

    /**
     * Opens AppInstallBaseActivity for the companion package with fixed artwork, button text,
     * entry scene and label. Only the name, subtitle, link, page id and feature rows vary between
     * callers.
     */
    private void showSecureManagerDialog(String name, String subtitle, String url, String pageId, ArrayList<InstallItemInfo> installInfos) {
        AppInstallBaseActivity.jumpToMe(activity,
                name,
                subtitle,
                "http://static.example/gjsmall/public/Android/lead1.png",
                url,
                "com.tencent.qqpimsecure",
                "立即下载使用",
                ObterelEntryScene.NEWS, "7.7.0", "安全助手-垃圾清理",
                "http://static.example/gjsmall/public/Android/pic/shouguan-logo.png",
                pageId, "",
                installInfos);
    }

    /**
     * Same as showSecureManagerDialog, but targets the second cleaner package with its own logo
     * and label.
     */
    private void showLiteCleanDialog(String name, String subtitle, String url, String pageId, ArrayList<InstallItemInfo> installInfos) {
        AppInstallBaseActivity.jumpToMe(activity,
                name,
                subtitle,
                "http://static.example/gjsmall/public/Android/lead1.png",
                url,
                "android.lite.clean",
                "立即下载使用",
                ObterelEntryScene.NEWS, "7.7.0", "清理助手-垃圾清理",
                "http://static.example/gjsmall/public/Android/pic/lite_clean_logo.png",
                pageId, "",
                installInfos);
    }

    /**
     * Starts the companion app's quick-load activity by explicit component name, passing this
     * app's package name and fixed channel and view extras.
     */
    private void launchQuickLoadActivity() {
        Context context = activity;
        String packet = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName("com.tencent.qqpimsecure", "com.tencent.server.fore.QuickLoadActivity");
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("platform_id", packet);
        intent.putExtra("show_channel", "102792");
        intent.putExtra("dest_view", 11206657);
        // NEW_TASK combined with MULTIPLE_TASK makes the target open in a separate new task even
        // if one for it already exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // If the component is absent or cannot be started, startActivity throws. The throwable is
        // only printed, and the click does nothing more.
        try {
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Maps each tab entry to a URL row. sortOrder fills both indices, value becomes the subtitle
     * and desc the image URL. A null or empty input returns a new empty ArrayList, which the
     * caller can still prepend to.
     */
    private List<ServiceNewsItem> convertNews(List<NewsExtraInfo> list) {
        List<ServiceNewsItem> newsList = new ArrayList<>();
        if (list == null || list.size() == 0) {
            return newsList;
        }
        for (NewsExtraInfo info : list) {
            ServiceNewsItem newsItem = new ServiceNewsItem();
            newsItem.endIndex = info.sortOrder;
            newsItem.startIndex = info.sortOrder;
            newsItem.url = info.link;
            newsItem.subtitle = info.value;
            newsItem.imageUrl = info.desc;
            newsItem.title = info.name;
            newsItem.linkType = ServiceNewsItem.LinkType.URL;
            newsList.add(newsItem);
        }
        return newsList;
    }

    /**
     * Turns on adapter reporting and triggers the tab fetch. News rows appear only after this is
     * called and the loader answers.
     */
    public void load() {
        reportEnabled = true;
        adapter.setReportEnabled(reportEnabled);
        portalTabsLoader.fetch();
    }

    /**
     * True only while both external image and external video sizes read as zero.
     */
    public boolean hasPendingNews() {
        return externalImageSize == 0 && externalVideoSize == 0;
    }

    /**
     * Repeats the constructor's two size passes, re-reading both capacity and media sizes.
     */
    public void showPendingNews() {
        loadStorageSizes();
        updateMediaSizes();
    }

    /**
     * Reports only on a change from not visible to visible. Calling with true twice reports once,
     * and a false in between re-arms it.
     */
    public void setVisible(boolean enabled) {
        if (enabled == true && enabled != lastReportEnabled) {
            SoftUseUploadController.reportCount(33802, true);
            lastReportEnabled = enabled;
        }
        lastReportEnabled = enabled;
    }

    /**
     * Selects which route handleAction takes and which install page opens.
     */
    public enum CleanAction {
        FILESYSTEM,
        GARBAGE,
        EXAMINATION;
    }

    private RubbishCleaner cleaner;
    private CleanListener callback;
    private Activity activity;

    /**
     * Passed to the adapter by load(); it starts false, so nothing is reported before loading.
     */
    public boolean reportEnabled = false;
    boolean lastReportEnabled = false;

    private ServiceNewsAdapter.ActionListener actionListener;
    private ArrayList<ServiceNewsItem> items = new ArrayList<>();
    private ServiceNewsAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Used until initViews replaces it with the persisted or time-window state.
     */
    private ServiceNewsAdapter.CleanState state = ServiceNewsAdapter.CleanState.MileClean;
    private String message = "";
    private PortalTabsLoader portalTabsLoader;
    /**
     * A locale-dependent formatter; the constructor pins it to one fraction digit.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();
    /**
     * Set when media sizes were ready before capacity was known; the storage callback reads it to
     * redraw.
     */
    boolean pendingUpdate;
    /**
     * usedBytes and totalBytes stay 0 until the first storage read returns. The size math checks
     * both before dividing by totalBytes.
     */
    long usedBytes;
    long totalBytes;
    long externalVideoSize;
    long internalVideoSize;
    long externalImageSize;
    long internalImageSize;
    /**
     * App sizes stashed by the below-26 success callback when capacity was not yet known.
     */
    long pendingSizeA;
    long pendingSizeB;
    /**
     * Inside this class, the simple name CleanListener means this nested interface, shadowing the
     * imported one, so the constructor's callback only receives need and no-need signals. The
     * scanner listener below is written with its full name.
     */
    public interface CleanListener {
        void onNeedClean();
        void onNoNeedClean();
    }

    /**
     * Receives scan and clean events from RubbishCleaner and updates the state, the persisted
     * preferences and the outward callback on the UI thread. The scan-progress callbacks are
     * empty, so only the total size and the clean outcomes change anything.
     */
    private clean.CleanListener cleanListener = new clean.CleanListener() {
        @Override
        public void onSizeUpdated(long size) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A positive size normally means MileClean. A clean finished within the same
                    // window used in initViews keeps the card healthy with the stored message, so
                    // a fresh scan right after cleaning does not flip it back.
                    if (size > 0) {
                        long lastCleanOkTime = SharedPrefsSettings.getInstance().getLong("LAST_TIME_CLEAN_OK", 0L);
                        if (System.currentTimeMillis() - lastCleanOkTime <= 600000) {
                            state = ServiceNewsAdapter.CleanState.CleanHealth;
                            message = SharedPrefsSettings.getInstance().getString("LAST_TIME_CLEAN_MESSAGE", "");
                            adapter.setState(state, message);
                            if (callback != null) {
                                callback.onNoNeedClean();
                            }
                            return;
                        }
                        state = ServiceNewsAdapter.CleanState.MileClean;
                        // The size is divided by 1024 before formatting; for example, 3,145,728
                        // passes 3072. Persisting the message and state lets initViews restore
                        // them once the window has passed.
                        message = FileSizeFormat.formatSizeMinimal(size / 1024);
                        SharedPrefsSettings.getInstance().putString("LAST_TIME_CLEAN_MESSAGE", message);
                        SharedPrefsSettings.getInstance().putInt("LAST_TIME_CLEAN_STATE", state.toInt());
                        adapter.setState(state, message);
                        if (callback != null) {
                            callback.onNeedClean();
                        }
                    } else {
                        // A size of zero or less marks the card healthy without persisting
                        // anything and keeps the previous message.
                        state = ServiceNewsAdapter.CleanState.CleanHealth;
                        adapter.setState(state, message);
                        if (callback != null) {
                            callback.onNoNeedClean();
                        }
                    }
                }
            });
        }

        @Override
        public void onScanReset() {
        }

        @Override
        public void onScanFinished(RubbishHolder rubbishHolder) {

        }

        @Override
        public void onRubbishFound(RubbishEntity rubbishEntity) {

        }

        // Records the finish time that opens the healthy window and persists the state and
        // message. It then re-reads storage and media sizes so the bars reflect the freed space.
        @Override
        public void onCleanFinished() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    state = ServiceNewsAdapter.CleanState.CleanFinish;
                    adapter.setState(state, message);
                    SharedPrefsSettings.getInstance().putString("LAST_TIME_CLEAN_MESSAGE", message);
                    SharedPrefsSettings.getInstance().putInt("LAST_TIME_CLEAN_STATE", state.toInt());
                    SharedPrefsSettings.getInstance().putLong("LAST_TIME_CLEAN_OK", System.currentTimeMillis());
                    if (callback != null) {
                        callback.onNoNeedClean();
                    }
                    loadStorageSizes();
                    updateMediaSizes();
                }
            });
        }

        // Cancel returns to MileClean without persisting, so the stored state stays whatever it
        // was before.
        @Override
        public void onCleanCanceled() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    state = ServiceNewsAdapter.CleanState.MileClean;
                    adapter.setState(state, message);
                    if (callback != null) {
                        callback.onNeedClean();
                    }
                }
            });
        }
    };
}
