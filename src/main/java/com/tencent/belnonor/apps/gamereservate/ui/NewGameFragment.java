package com.tencent.belnonor.apps.gamereservate.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.ui.object.GameNewItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.gamelist.GameNewManager;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.report2.SoftInstallReportHelper;
import app.ui.util.SettingsLauncher;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.util4.ServiceStarter;
import network.NetworkChecker;

/**
 * 新游戏列表页（GameActivity 的“新游”标签）：GameNewManager 拉取新游戏列表并转发下载中心的回调，
 * GameNewAdapter 显示每一项，点击按钮下载、暂停或安装，点击详情打开软件详情页，点击横幅看大图。
 */
public class NewGameFragment extends GameBaseFragment {
    private static final String TAG = "NewGameFragment";
    private List<GameNewItem> items = new ArrayList<>();
    private GameNewAdapter adapter;
    private boolean dataShown;
    private ListView listView;
    private GameNewManager downloadController;
    private Activity activity;
    private ImageView loadingImage;
    private Runnable loadingRunnable;
    private Handler handler;
    private InstallBroadcastReceiver installReceiver;

    // 标记下载项来源
    private ObterelEntryScene sourceType = ObterelEntryScene.SYNC_RESULT;

    /**
     * Callbacks may arrive off the main thread; list changes and redraws are posted to the UI
     * thread. Download events are matched to rows by uniqueKey (the task key).
     */
    private GameNewManager.GameNewListener callback = new GameNewManager.GameNewListener() {
        @Override
        public void onGameListLoaded(final List<GameNewItem> newItems) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (newItems != null && newItems.size() > 0) {
                        items.addAll(newItems);
                        adapter.notifyDataSetChanged();
                    }
                    hideLoading();
                }
            });
        }

        @Override
        public void onFailed() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }

        @Override
        public void onDownloadStarted(String pkgId) {
            int position = 0;
            for (GameNewItem item : items) {
                if (item.uniqueKey.equals(pkgId)) {
                    item.downloadMode = DownloadStatus.RUNNING;
                    refreshItem(position, item);
                    break;
                }
                position++;
            }
        }

        @Override
        public void onDownloadProgress(String pkgId, int percent, long speed) {
            int position = 0;
            for (GameNewItem item : items) {
                if (item.uniqueKey.equals(pkgId)) {
                    item.downloadMode = DownloadStatus.RUNNING;
                    item.downloadCount = percent;
                    item.speed = speed;
                    refreshItem(position, item);
                    break;
                }
                position++;
            }
        }

        @Override
        public void onDownloadSucceeded(String pkgId, String filePath) {
            int position = 0;
            for (GameNewItem item : items) {
                if (item.uniqueKey.equals(pkgId)) {
                    // The apk path is kept in channel for installPackage, as in the reservation tab.
                    item.channel = filePath;
                    item.downloadMode = DownloadStatus.FINISH;
                    refreshItem(position, item);
                    break;
                }
                position++;
            }
        }

        @Override
        public void onDownloadFailed(String pkgId, int errorCode, String errorMsg) {
            int position = 0;
            for (GameNewItem item : items) {
                if (item.uniqueKey.equals(pkgId)) {
                    item.downloadMode = DownloadStatus.FAIL;
                    item.downloadCount = 0;
                    refreshItem(position, item);
                    break;
                }
                position++;
            }
        }

        @Override
        public void onDownloadStateChanged(String pkgId, boolean isPause) {
            int position = 0;
            for (GameNewItem item : items) {
                if (item.uniqueKey.equals(pkgId)) {
                    // rank 0: the user stopped the task, so it shows paused. rank 3: the task waits
                    // for Wi-Fi unless this change is a pause.
                    if (item.rank == 0) {
                        item.downloadMode = DownloadStatus.PAUSE;
                    } else {
                        if (isPause) {
                            item.downloadMode = DownloadStatus.PAUSE;
                            item.rank = 0;
                        } else {
                            item.downloadMode = DownloadStatus.WIFI_WAITING;
                        }
                    }
                    refreshItem(position, item);
                    break;
                }
                position++;
            }
        }

        @Override
        public void onDownloadInfoUpdated(String pkgId, String version, String size) {
            for (GameNewItem item : items) {
                if (item.uniqueKey.equals(pkgId)) {
                    item.language = version;
                    item.extraThree = size;
                    break;
                }
            }
        }

        @Override
        public void onDownloadsRemoved(List<String> pkgIds) {
            for (String id : pkgIds) {
                int position = 0;
                for (GameNewItem item : items) {
                    if (item.uniqueKey.equals(id)) {
                        item.downloadMode = DownloadStatus.NORMAL;
                        item.downloadCount = 0;
                        item.speed = 0;
                        refreshItem(position, item);
                    }
                    position++;
                }
            }
        }

        @Override
        public void onDownloadCanceled(String pkgId) {
            int position = 0;
            for (GameNewItem item : items) {
                if (item.uniqueKey.equals(pkgId)) {
                    item.rank = 3;
                    item.downloadMode = DownloadStatus.WIFI_WAITING;
                    refreshItem(position, item);
                    break;
                }
                position++;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
        downloadController = new GameNewManager(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerInstallReceiver();
    }

    private void registerInstallReceiver() {
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        activity.registerReceiver(installReceiver, intentFilter);
    }

    private void unregisterInstallReceiver() {
        if (installReceiver != null) {
            activity.unregisterReceiver(installReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_new_game_download, container, false);
        loadingImage = (ImageView) view.findViewById(R.id.dialog_loading_image);
        listView = (ListView) view.findViewById(R.id.listview_new_game);
        adapter = new GameNewAdapter(items, activity, itemListener);
        listView.setAdapter(adapter);

        loadingRunnable = new Runnable() {
            @Override
            public void run() {
                if (loadingImage != null) {
                    RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(2000);
                    rotate.setRepeatMode(Animation.RESTART);
                    rotate.setRepeatCount(-1);
                    rotate.setInterpolator(new LinearInterpolator());
                    loadingImage.startAnimation(rotate);
                }
            }
        };
        rootView = view;
        return view;
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        if (visible) {
            loadOnce();
        }
    }

    /**
     * The list is loaded the first time the tab becomes visible; onGameListLoaded appends, so a
     * second load would repeat every row.
     */
    private void loadOnce() {
        if (!dataShown) {
            dataShown = true;
            showLoading();
            downloadController.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterInstallReceiver();
        downloadController.destroy();
    }

    private long lastClickTime;

    private void handleItemAction(int position) {
        // 防止短时间内重复点击
        synchronized (NewGameFragment.class) {
            if (Math.abs(System.currentTimeMillis() - lastClickTime) < 200) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
        }
        if (position < 0 || position >= items.size()) {
            return;
        }
        GameNewItem item = items.get(position);
        NetworkType networkType = NetworkUtil.getNetworkType();
        // 网络可用且非WiFi，且下载项大小大于100KB：先问用户是否等待WiFi
        if (item.sizeBytes > 102400 && networkType != NetworkType.WIFI && networkType != NetworkType.UNAVAILABLE) {
            if (item.downloadMode == DownloadStatus.FAIL || item.downloadMode == DownloadStatus.PAUSE || item.downloadMode == DownloadStatus.NORMAL || item.downloadMode == DownloadStatus.PRE_DOWNLOADED || item.downloadMode == DownloadStatus.WIFI_WAITING) {
                showSmartDownloadDialog(item, position);
                return;
            }
        }
        performItemAction(position);
    }

    private void performItemAction(final int position) {
        if (position >= items.size()) {
            return;
        }
        final GameNewItem item = items.get(position);
        switch (item.downloadMode) {
            case NORMAL:
            case PAUSE:
            case FAIL:
            case WIFI_WAITING:
            case PRE_DOWNLOADED:
                if (TextUtils.isEmpty(item.versionName)) {
                    return;
                }
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    showNetErrorDialog();
                    return;
                }
                boolean forceUseGprs = false;
                if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                    // Remaining bytes from the percent already downloaded, shown in KB.
                    long size = item.sizeBytes * (100 - item.downloadCount) / 100;
                    String sizeHint = FileSizeFormat.formatSizeMinimal(size / 1024L);
                    Toast.makeText(activity, getString(R.string.obterel_download_under_gprs_wording, sizeHint), Toast.LENGTH_SHORT).show();
                    forceUseGprs = true;
                }
                if (ConfigFacade.isGooglePlay()) {
                    MarketLauncher.launchMarketSearch(activity, item.name);
                } else {
                    item.downloadMode = DownloadStatus.WAITING;
                    List<DownloadItem> downloadItems = new ArrayList<>();
                    downloadItems.add(DownloadItemConverter.toDownloadItem(item, sourceType, forceUseGprs, position));
                    try {
                        downloadController.addDownloads(downloadItems);
                    } catch (StorageUnavailableException e) {
                        showNoSdcardDialog();
                        item.downloadMode = DownloadStatus.NORMAL;
                    } catch (InsufficientSpaceException e) {
                        Toast.makeText(activity, getString(R.string.obterel_storage_not_enough, item.name), Toast.LENGTH_SHORT).show();
                        item.downloadMode = DownloadStatus.FAIL;
                    } finally {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case WAITING:
            case RUNNING:
            case START:
                List<String> ids = new ArrayList<>();
                ids.add(item.uniqueKey);
                // rank 0 makes the following state change resolve to PAUSE.
                item.rank = 0;
                downloadController.cancelDownloads(ids);
                break;
            case FINISH:
                installPackage(item, position);
                break;
            case INSTALL_SUCCESS:
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(getActivity(), NewGameFragment.class);
                        dialogBuilder.setMessageRes(R.string.soft_download_reminder_title).setSecondaryMessage(AppContext.context.getString(R.string.str_opp_third_app, item.name)).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(item.packageName); // 找到指定包名的应用程序
                                    startActivity(intent);
                                } catch (Exception e) {
                                    // 应用已被卸载时恢复为可下载状态
                                    e.printStackTrace();
                                    PackageInfo pi = null;
                                    try {
                                        pi = activity.getPackageManager().getPackageInfo(item.packageName, 0);
                                    } catch (PackageManager.NameNotFoundException ex) {
                                        ex.printStackTrace();
                                    }
                                    if (pi == null) {
                                        item.downloadMode = DownloadStatus.NORMAL;
                                        item.downloadCount = 0;
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.setCancelable(true);
                        Dialog dialog = dialogBuilder.create(2);
                        dialog.show();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void installPackage(GameNewItem item, int position) {
        int isUpdateSoft = item.hasUpdate ? 1 : 0;
        // channel holds the apk path onDownloadSucceeded delivered.
        File tgtFile = new File(item.channel);
        if (!tgtFile.exists()) {
            Toast.makeText(activity, getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT).show();
            item.downloadMode = DownloadStatus.NORMAL;
            item.downloadCount = 0;
            refreshItem(position, item);
            return;
        }
        SoftInstallReportHelper.reportInstallBegin(item.packageName, item.name, item.versionCode, item.versionName, DownloadScene.NEW_GAME, isUpdateSoft, 0,
                position, RcmReportItem.DisplayStyle.GRID, sourceType, "", item.recommendId, item.traceId, item.trackExtra, item.reportInfo);
        SoftInstallReportHelper.startInstallActivity(item.packageName, item.channel);
    }

    private void showSmartDownloadDialog(final GameNewItem item, final int position) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getClass());
        builder.setSecondaryMessageRes(R.string.obterel_smart_download_message).setMessageRes(R.string.str_warmtip_title).setCancelable(false)
                .setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Queued as a wait-for-WiFi task (rank and position 3).
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                        item.rank = 3;
                        List<DownloadItem> downloadItems = new ArrayList<>();
                        DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(item, sourceType, false, position);
                        downloadItem.position = 3;
                        downloadItems.add(downloadItem);
                        try {
                            downloadController.addDownloads(downloadItems);
                        } catch (StorageUnavailableException e) {
                            showNoSdcardDialog();
                            item.downloadMode = DownloadStatus.NORMAL;
                        } catch (InsufficientSpaceException e) {
                            Toast.makeText(AppContext.context, getString(R.string.obterel_storage_not_enough, item.name), Toast.LENGTH_SHORT).show();
                            item.downloadMode = DownloadStatus.FAIL;
                        } finally {
                            refreshItem(position, item);
                        }
                    }
                }).setNegativeButton(getString(R.string.obterel_smart_download_immediately, FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                performItemAction(position);
            }
        });
        Dialog dialog = builder.create(2);
        dialog.show();
    }

    /**
     * 列表项的按钮、详情与横幅点击
     */
    private GameNewAdapter.OnGameNewActionListener itemListener = new GameNewAdapter.OnGameNewActionListener() {
        @Override
        public void onItemBound(SoftItem item, int position) {
            Intent intent = new Intent(getActivity(), ReportIntentService.class);
            intent.putExtra("position", position);
            intent.putExtra("sourcefrom", sourceType.toInt());
            intent.putExtra("softboxitem", (Parcelable) item);
            intent.putExtra("fromwhich", item.downloadSource.toInt());
            ServiceStarter.startServiceSafely(getActivity(), intent);
        }

        @Override
        public void onBannerClick(String bannerImage) {
            if (!TextUtils.isEmpty(bannerImage)) {
                BigPicureDialogActivity.jumpToMe(getActivity(), bannerImage);
            }
        }

        @Override
        public void onItemClick(int position) {
            FileLog.logInfo(TAG, "itemClick:" + position);
            handleItemAction(position);
        }

        @Override
        public void onDetailClick(int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }
            ObterelSoftwareDetailActivity.jumpToMe(getActivity(), items.get(position), sourceType, position);
        }
    };

    private void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        handler.post(loadingRunnable);
    }

    private void hideLoading() {
        loadingImage.setVisibility(View.GONE);
        handler.removeCallbacks(loadingRunnable);
        loadingImage.clearAnimation();
    }

    /**
     * Redraws the row at position if it is on screen; other rows pick up the change when they are
     * bound again.
     */
    private void refreshItem(final int position, final GameNewItem item) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int pivot = listView.getFirstVisiblePosition();
                    int last = listView.getLastVisiblePosition();
                    if (position >= pivot && position <= last) {
                        Object tag = listView.getChildAt(position - pivot).getTag();
                        if (tag instanceof GameNewAdapter.GameNewViewHolder) {
                            adapter.bindItem((GameNewAdapter.GameNewViewHolder) tag, item);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    private void showNoSdcardDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getClass());
        builder.setSecondaryMessageRes(R.string.obterel_not_sdcard).setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.str_OK, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(1).show();
    }

    private void showNetErrorDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getClass());
        builder.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.str_view_net_setting, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(getActivity());
                    }
                });
        builder.create(1).show();
    }

    /**
     * Marks a row installed when its package is added.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                String packageHead = "package:";
                String packageName = intent.getDataString();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                if (packageName.startsWith(packageHead)) {
                    packageName = packageName.substring(packageHead.length());
                }
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                int index = 0;
                for (GameNewItem tmpItem : items) {
                    if (packageName.equals(tmpItem.packageName)) {
                        tmpItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                        refreshItem(index, tmpItem);
                        break;
                    }
                    index++;
                }
            }
        }
    }
}
