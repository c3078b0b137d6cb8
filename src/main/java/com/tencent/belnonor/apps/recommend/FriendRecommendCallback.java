package com.tencent.belnonor.apps.recommend;

import android.content.Intent;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.recommend.object.FlatAppInfo;
import com.tencent.belnonor.apps.recommend.object.FlatTopicInfo;
import com.tencent.belnonor.apps.recommend.object.RecommendAppEntry;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.pridano.SoftwareUtils;
import executor.BackgroundExecutor;
import network.NetworkChecker;
import recommend.callback.RecommendCallback;

/**
 * 好友推荐页的操作：加载专题里的应用，执行应用按钮上的动作
 */
class FriendRecommendCallback implements RecommendCallback {

    private final FriendAppRecommendActivity activity;

    FriendRecommendCallback(FriendAppRecommendActivity activity) {
        this.activity = activity;
    }

    /**
     * The apps are the ones of the topic the activity was opened with. Each gets its state from
     * the download center; one not downloaded but on the phone shows as installed.
     */
    @Override
    public void loadData(final DataLoadListener listener, final int start) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FlatTopicInfo topic = activity.getIntent().getParcelableExtra(FriendAppRecommendActivity.EXTRA_TOPIC);
                final List<RecommendAppEntry> entries = new ArrayList<RecommendAppEntry>();
                if (topic != null && topic.apps != null) {
                    for (int i = Math.max(start, 0); i < topic.apps.size(); i++) {
                        FlatAppInfo app = topic.apps.get(i);
                        if (app == null || app.app == null) {
                            continue;
                        }
                        RecommendAppEntry entry = new RecommendAppEntry(app);
                        DownloadInfo info = DownloadCenter.getInstance().getTaskStatus(entry.getFileName());
                        entry.status = info.status;
                        entry.progress = info.attempts;
                        if (entry.status == DownloadStatus.NORMAL
                                && SoftwareUtils.isPackageInstalled(AppContext.context, app.getPackageName())) {
                            entry.status = DownloadStatus.INSTALL_SUCCESS;
                        }
                        entries.add(entry);
                    }
                }
                activity.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDataLoaded(entries);
                    }
                });
            }
        });
    }

    @Override
    public void onEntryClick(RecommendAppEntry entry) {
        if (activity.isFinishing()) {
            return;
        }
        List<String> fileNames = new ArrayList<String>();
        fileNames.add(entry.getFileName());
        switch (entry.status) {
            case WAITING:
            case START:
            case RUNNING:
                DownloadCenter.getInstance().pauseTasks(null, fileNames);
                break;
            case FINISH:
            case INSTALL_FAIL:
            case PRE_DOWNLOADED:
                InstallCenter.install(activity, DownloadCenter.getInstance().getDownloadDir() + File.separator + entry.getFileName());
                break;
            case INSTALLING:
                break;
            case INSTALL_SUCCESS:
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage(entry.getAppInfo().packageName);
                if (launch != null) {
                    activity.startActivity(launch);
                }
                break;
            default:
                // 下载、继续、重试
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    ToastUtil.showToast(activity.getString(R.string.synccontact_network_tips), Toast.LENGTH_SHORT);
                    return;
                }
                DownloadItem item = FriendAppRecommendActivity.createDownloadItem(activity, entry);
                item.wifiOnly = NetworkUtil.getNetworkType() == NetworkType.WIFI;
                List<DownloadItem> items = new ArrayList<DownloadItem>();
                items.add(item);
                try {
                    DownloadCenter.getInstance().retryAddDownloadTasks(items);
                } catch (StorageUnavailableException e) {
                    ToastUtil.showToast(activity.getString(R.string.obterel_not_sdcard), Toast.LENGTH_SHORT);
                } catch (InsufficientSpaceException e) {
                    ToastUtil.showToast(activity.getString(R.string.obterel_storage_not_enough, entry.getAppInfo().name), Toast.LENGTH_SHORT);
                }
                break;
        }
    }
}
