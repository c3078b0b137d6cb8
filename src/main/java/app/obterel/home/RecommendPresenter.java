/*
 * Drives a recommendation list screen by connecting a RecommendDataAccessor, a RecyclerView with
 * its RecommendListAdapter, and a SelnoNoManager that handles downloads. The constructor starts
 * the loading spinner and registers a package-install receiver, but the caller must call loadData
 * to fetch anything. Results come back through loadListener, which switches the screen between the
 * list and the empty/retry state on the UI thread. The adapter reports user actions through
 * RecommendActions: downloads behind permission requests, navigation, and gold-score install
 * tasks. Download status changes and package installs are fed back into the adapter as single-item
 * refreshes, and onPause detaches the listener, the receiver and the bar animation messages.
 */
package app.obterel.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.goldscore.GoldScoreItem;
import com.tencent.belnonor.apps.goldscore.GoldScoreItemStore;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.v2.recommend.data.item.card.RecommendTopicItem;
import com.tencent.belnonor.apps.obterel.v2.recommend.ui.SoftwareListActivity;
import com.tencent.belnonor.apps.obterel.v2.softbackup.ui.SoftBackUpActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import belvinix.GoldManager;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import obterel.SelnoNoManager;
import obterel.recommend.RecommendDataAccessor;
import recommend.ui2.RecommendListAdapter;
import app.AppContext;
import app.obterel.item.GoldAppItem;
import app.obterel.item.ListItem;
import app.obterel.item.ScoreHeaderItem;
import app.util4.MainThread2;
import norberia.NorbeRiaGate;
import network.NetworkChecker;
import executor.BackgroundExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐页面mvp模式中的p层，数据请求以及与p相关的ui事件由这里统一处理
 */
public class RecommendPresenter {
    /**
     * Log tag used by every FileLog call in this class; the permission callbacks append a suffix
     * to it so their entries can be told apart.
     */
    private static final String TAG = "";
    /**
     * Source of the list data: it loads the list, refreshes it after a package install, and
     * supplies the display items whose score header is patched after a gold task.
     */
    private RecommendDataAccessor recommendManager;
    private RecyclerView recyclerView;
    private Activity activity;
    private RecommendListAdapter adapter;
    /**
     * Created in the constructor with gameListener, so every download status change it reports
     * comes back here as an updateItem call.
     */
    private SelnoNoManager downloadManager;
    /**
     * Blocking dialog shown during the gold-app install check; it is null when no dialog is held,
     * and showLoadingDialog relies on that to avoid stacking a second dialog.
     */
    private Dialog loadingDialog;
    /**
     * Optional outside callback that setDownloadListener forwards to downloadManager; this class
     * never reads it otherwise.
     */
    private SelnoNoManager.DownloadStateCallback downloadListener;

    private ImageView loadingImage;
    private TextView emptyText;
    private TextView retryText;
    /**
     * Passed to adapter.loadItems as the already-shown flag: false on the first updateRecoverBar
     * run, true on every later one.
     */
    private boolean recoverShown = false;
    private ImageView animImage;
    /**
     * Runs the repeating wobble of animImage through message 1; onPause removes pending messages
     * to stop the loop.
     */
    private BarAnimHandler animHandler;
    private ImageView recoverBarImage;

    /**
     * Passed to both recommendManager.load and recommendManager.refresh. Because load runs on the
     * background executor, every UI change here is posted to the main thread, and each change is
     * skipped once the activity is finishing.
     */
    private RecommendDataAccessor.Callback loadListener = new RecommendDataAccessor.Callback() {
        @Override
        public void onResult(boolean state) {
            // A false result is the success path: it stops the spinner, hides the empty and retry
            // views, and attaches the layout manager and adapter. It then checks the recover bar.
            if (!state) {
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> {
                        loadingImage.clearAnimation();
                        loadingImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        retryText.setVisibility(View.GONE);
                        // The vertical grid has 12 spans and is not reversed; a new layout manager
                        // and the same adapter are set again on each successful result.
                        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 12, RecyclerView.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        updateRecoverVisibility();
                    });
                }
            } else {
                // A true result shows the empty state. The loading image stays visible but stops
                // animating and shows the "none" drawable, which is why the retry handler sets the
                // loading drawable back.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> {
                        loadingImage.clearAnimation();
                        loadingImage.setImageResource(R.drawable.search_news_none);
                        emptyText.setVisibility(View.VISIBLE);
                        retryText.setVisibility(View.VISIBLE);
                    });
                }
            }

        }


        // Backup progress stages are forwarded to adapter.refreshBackup on the UI thread.
        @Override
        public void onStage(int stage) {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> {
                    if (adapter != null) {
                        updateItemProgress(stage);
                    }
                });
            }
        }

        // No data only re-binds the adapter; visibility is left as it was, so the spinner keeps
        // whatever state it had.
        @Override
        public void onNoData() {
            MainThread2.runOnMainThread(() -> {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };
    /**
     * Handed to the adapter in the constructor; the adapter calls these methods when the user taps
     * rows, buttons and cards.
     */
    private RecommendActions actionListener = new RecommendActions() {
        @Override
        public void onItemDownload(SoftItem item) {
            FileLog.logInfo(TAG, "onAppClickDownload : item STATE : " + item.downloadMode);
            ModulePermissionReportUtil.expose(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_TOPIC);
            // Below API 29 the phone-state permission is requested as well, and the rationale
            // string chosen after the callback follows the same API split so the text matches what
            // is asked.
            String[] permissions = Build.VERSION.SDK_INT < 29 ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE} :
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            new PermissionRequest.PermissionRequestBuilder().with(activity).permissions(permissions)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            ModulePermissionReportUtil.allow(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_TOPIC);
                            FileLog.logInfo(TAG + "    PERMISSION", "onAllowed");
                            // Only items in NORMAL download mode bump the report counter, but the
                            // download starts whatever the mode.
                            if (item.downloadMode == DownloadStatus.NORMAL) {
                                SoftUseUploadController.reportCount(34525, false);
                            }
                            downloadManager.downloadItem(item);
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            ModulePermissionReportUtil.deny(ModulePermissionReportUtil.ModuleName.OBTEREL_MAIN_PAGE_TOPIC, permissions);
                            FileLog.logInfo(TAG + "    PERMISSION", "onDenied : " + permissions);
                            MainThread2.runOnMainThread(() -> Toast.makeText(activity, R.string.str_permission_denied, Toast.LENGTH_SHORT).show());
                        }
                    }).rationaleTips(Build.VERSION.SDK_INT < 29 ? R.string.str_obterel_download_permission_rationale : R.string.str_obterel_download_permission_rationale_without_imei).build().request();

        }

        @Override
        public void onItemDetail(SoftItem item) {
            // The detail screen gets a new SoftItem built from the list item rather than the
            // list's own instance.
            SoftItem detailItem = new SoftItem(item);
            ObterelSoftwareDetailActivity.jumpToMe(activity, detailItem, ObterelEntryScene.NEW_SOFTWARE_BOX, 0);
        }

        @Override
        public void onTopicClick(RecommendTopicItem listItem) {
            // Null topics are ignored. The topic travels as the "LIST_DATA" extra, so
            // RecommendTopicItem has to be a type that Intent extras accept.
            if (listItem == null) {
                return;
            }
            Intent intent = new Intent(activity, SoftwareListActivity.class);
            intent.putExtra("LIST_DATA", listItem);
            activity.startActivity(intent);
        }

        @Override
        public void onBatchDownload(List<SoftItem> items, boolean isRecover) {
            String[] permissions = Build.VERSION.SDK_INT < 29 ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            new PermissionRequest.PermissionRequestBuilder().with(activity).permissions(permissions)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            FileLog.logInfo(TAG + "    PERMISSION", "onAllowed");
                            for (SoftItem item : items) {
                                if (item.downloadMode == DownloadStatus.NORMAL) {
                                    SoftUseUploadController.reportCount(34528, false);
                                    SoftUseUploadController.reportCount(34525, false);
                                }
                            }
                            downloadManager.downloadItemsWithSource(items, isRecover ? DownloadScene.OBTEREL_RECOVER : DownloadScene.OBTEREL_RECOMMEND);
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            FileLog.logInfo(TAG + "    PERMISSION", "onDenied : " + permissions);
                            MainThread2.runOnMainThread(() -> Toast.makeText(activity, R.string.str_permission_denied, Toast.LENGTH_SHORT).show());
                        }
                    }).rationaleTips(Build.VERSION.SDK_INT < 29 ? R.string.str_obterel_download_permission_rationale : R.string.str_obterel_download_permission_rationale_without_imei).build().request();
            // This preference write runs as soon as the permission request is issued. It does not
            // wait for the outcome, so it happens whether the user allows or denies.
            if (!isRecover) {
                SharedPrefsSettings.getInstance().putBoolean("", true);
            }
        }

        @Override
        public void onRecoverClick() {
            // Records the click, then opens the backup/restore screen.
            SoftUseUploadController.reportCount(34517, false);
            Intent intent = new Intent(activity, SoftBackUpActivity.class);
            activity.startActivity(intent);
        }

        @Override
        public void onBackupClick() {
            TransferCenterJumpUtils.start(activity, ObterelEntryScene.NEW_SOFTWARE_BOX);
        }

        @Override
        public void onOpenCenter() {
            GoldScoreManager.getInstance().openExchangePage();
        }


        @Override
        public void onGameInstall(GoldAppItem goldItem) {
            try {
                showLoadingDialog();
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        //校验？没安装就取消缓存
                        if (!GoldScoreManager.getInstance().verifyInstalledApk(goldItem.softItem.name, goldItem.softItem.uniqueKey, goldItem.softItem.channel)) {
                            try {
                                GoldScoreItemStore.saveBinding(goldItem.info.value, goldItem.softItem.name, goldItem.softItem.summary, goldItem.softItem.packageName, GoldScoreItemStore.BoundItem.BindStatus.NORMAL, goldItem.softItem.uniqueKey, goldItem.info.reportedCount, goldItem.softItem.authorName, goldItem.softItem.authorUrl);
                                //删除缓存文件
                                new File(goldItem.softItem.channel).delete();
                                List<String> ids = new ArrayList<String>();
                                ids.add(goldItem.softItem.uniqueKey);
                                // The task to cancel is selected by an id list holding only this
                                // item's uniqueKey.
                                DownloadCenter.getInstance().cancelTasks(null,
                                        ids);
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        dismissLoadingDialog();
                                        Toast.makeText(AppContext.context, AppContext.context.getString(R.string.gold_score_install_not_my_app), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        } else {//可以完成任务去
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    dismissLoadingDialog();
                                    try {
                                        // softItem.name is used as the package to launch. If no
                                        // launch intent exists, startActivity throws and the catch
                                        // swallows it, so task reporting below still runs.
                                        Intent intent = activity.getPackageManager()
                                                .getLaunchIntentForPackage(goldItem.softItem.name);
                                        activity.startActivity(intent);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }

                                    // Without a network only a retry toast is shown; the dialog
                                    // has already been dismissed above.
                                    if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                                        GoldScoreManager.getInstance().finishTask(goldItem.info.value, goldItem.info.reportedCount, "",
                                                new GoldManager.AccomplishCallback() {
                                                    @Override
                                                    public void onAccomplishResult(int reason, boolean succ) {
                                                        // On success the binding is saved as RECEIVR before
                                                        // the UI is updated, so the stored state does not
                                                        // depend on the activity still being alive.
                                                        if (succ) {
                                                            //保存
                                                            GoldScoreItemStore.saveBinding(goldItem.info.value, goldItem.softItem.name, goldItem.softItem.summary, goldItem.softItem.packageName, GoldScoreItemStore.BoundItem.BindStatus.RECEIVR, goldItem.softItem.uniqueKey, goldItem.info.reportedCount, goldItem.softItem.authorName, goldItem.softItem.authorUrl);
                                                            if (activity != null && !activity.isFinishing()) {
                                                                activity.runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        // Example: totalCount 3 becomes 2, then fillSoftItem
                                                                        // decides the next step. If it returns false the
                                                                        // item is FINISH; otherwise recommendManager swaps
                                                                        // in the refilled softItem under the name read after
                                                                        // filling. With totalCount 1 the count is left alone
                                                                        // and the item is FINISH.
                                                                        if (goldItem.info.totalCount > 1) {//小于等于1是不需要跟新数据
                                                                            goldItem.info.totalCount--;
                                                                            boolean expiredInstall = GoldScoreManager.getInstance().fillSoftItem(goldItem);
                                                                            String name = goldItem.softItem.name;
                                                                            if (!expiredInstall) {
                                                                                goldItem.state = GoldScoreItem.ItemStatus.FINISH;
                                                                            } else {
                                                                                recommendManager.updateGoldItem(name, goldItem.softItem);
                                                                            }
                                                                        } else {
                                                                            //只有一个，更新后就结束
                                                                            goldItem.state = GoldScoreItem.ItemStatus.FINISH;
                                                                        }

                                                                        // The new state is pushed to GoldScoreManager before
                                                                        // the header score is read back, so getTotalScore
                                                                        // reflects this task.
                                                                        GoldScoreManager.getInstance().updateTask(goldItem);
                                                                        Toast.makeText(activity, activity.getString(R.string.gold_socre_receive_success), Toast.LENGTH_SHORT).show();
                                                                        //重新刷新，把积分更新掉
                                                                        List<ListItem> items = recommendManager.getDisplayItems();
                                                                        if (items != null) {
                                                                            for (ListItem item : items) {
                                                                                if (item instanceof ScoreHeaderItem) {
                                                                                    ((ScoreHeaderItem) item).score = GoldScoreManager.getInstance().getTotalScore();
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                        reloadRecommend();
                                                                    }
                                                                });
                                                            }
                                                        } else {
                                                            if (activity != null && !activity.isFinishing()) {
                                                                activity.runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        Toast.makeText(activity, activity.getString(R.string.gold_socre_receive_fail), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                });
                                    } else {
                                        Toast.makeText(activity, activity.getString(R.string.retry_to_load_news_data_tips), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onGameFinished(GoldAppItem goldItem) {
            // An already finished task only shows a toast, posted to the UI thread when an
            // activity is held.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(R.string.gold_had_finish_tips), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
    };

    /**
     * 下载状态变化时刷新对应条目
     */
    private SelnoNoManager.DownloadStatusListener gameListener = new SelnoNoManager.DownloadStatusListener() {

        @Override
        public void onStatusChanged(String uniqueKey, DownloadStatus downloadStatus, int downloadCount,
                                    long publishTime, int rank, String language, String extraThree) {
            SoftItem entity = new SoftItem();
            FileLog.logInfo(TAG, "onGameItemChanged : " + uniqueKey + " " + downloadStatus.name() + "  " + downloadCount + "   " + publishTime);
            entity.uniqueKey = uniqueKey;
            if (downloadStatus != null) {
                entity.downloadMode = downloadStatus;
            }
            entity.downloadCount = downloadCount;
            entity.publishTime = publishTime;
            if (rank != -1) {
                entity.rank = rank;
            }
            if (!StringUtil.isBlank(language)) {
                entity.language = language;
            }
            if (!StringUtil.isBlank(extraThree)) {
                entity.extraThree = extraThree;
            }
            // The listener may be called off the main thread, so the adapter refresh is posted to
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateItem(entity);
                }
            });
        }
    };
    /**
     * Set by registerPackageReceiver and cleared by unregisterPackageReceiver, so the receiver is
     * unregistered only once per registration.
     */
    boolean registered = false;

    public RecommendPresenter(RecommendDataAccessor dataManager, RecyclerView recyclerView,
                              Activity activity, ImageView loadingImage, TextView emptyTextView, TextView retryTextView, ImageView animImage, ImageView recoverBarImage) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.recommendManager = dataManager;
        this.adapter = new RecommendListAdapter(this.activity, this.recommendManager, actionListener);
        this.downloadManager = new SelnoNoManager(this.activity,
                gameListener);

        this.loadingImage = loadingImage;
        this.emptyText = emptyTextView;
        this.retryText = retryTextView;
        //--------图标------
        this.animImage = animImage;

        this.recoverBarImage = recoverBarImage;

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // A zero remove duration makes removed rows vanish at once instead of fading out.
        itemAnimator.setRemoveDuration(0);
        recyclerView.setItemAnimator(itemAnimator);
        loadingImage.setVisibility(View.VISIBLE);
        // The same Animation instance is reused by the retry handler below.
        Animation loadingAnimation = AnimationUtils.loadAnimation(AppContext.context,
                R.anim.news_loading_animation);
        loadingImage.startAnimation(loadingAnimation);
        animHandler = new BarAnimHandler(this);
        registerPackageReceiver();
        recoverShown = false;
        // Retry undoes the empty state: it restores the loading drawable the failure path
        // replaced, restarts the spinner, hides the empty and retry views, and loads again.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingImage.setImageResource(R.drawable.pimui_loading1);
                loadingImage.setVisibility(View.VISIBLE);
                loadingImage.startAnimation(loadingAnimation);
                emptyText.setVisibility(View.GONE);
                retryText.setVisibility(View.GONE);
                loadData();
            }
        });

    }

    /**
     * Stored and also handed to downloadManager; the latest call replaces the earlier callback.
     */
    public void setDownloadListener(SelnoNoManager.DownloadStateCallback listener) {
        this.downloadListener = listener;
        this.downloadManager.setStateCallback(this.downloadListener);
    }

    public void loadData() {
        // Loading runs on the background executor, and the outcome arrives only through
        // loadListener.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                recommendManager.load(loadListener);
            }
        });
    }


    private void updateRecoverVisibility() {
        // The recover bar image is shown only while NorbeRiaGate reports the click as expired, and
        // hidden otherwise; it is checked after each successful load.
        if (NorbeRiaGate.isNorbeRiaClickExpired()) {
            recoverBarImage.setVisibility(View.VISIBLE);
        } else {
            recoverBarImage.setVisibility(View.GONE);
        }
    }

    /**
     * 更新备份恢复进度
     */
    public void updateRecoverBar(int stage) {
        // The adapter reloads on the main thread with the current recoverShown. The flag is then
        // set, so the first call passes false and later calls pass true.
        Log.i("updateRecoverBarTest", "updateRecoverBar: ");
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.loadItems(recoverShown, stage);
                    recoverShown = true;
                }
            }
        });
    }

    private void showLoadingDialog() {
        // Does nothing while a dialog is held. The dialog built here cannot be cancelled and shows
        // the gold-checking message.
        if (loadingDialog == null) {
            DialogManager.DialogBuilder iBuilder = new DialogManager.DialogBuilder(
                    activity, activity.getClass());
            iBuilder.setCancelable(false);
            iBuilder.setSecondaryMessageRes(R.string.gold_checking);
            loadingDialog = iBuilder
                    .create(3);
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        // Dismisses only while the dialog is showing and the activity is alive. In any other case
        // the reference is kept, so a later showLoadingDialog will not create a new dialog.
        if (loadingDialog != null && activity != null
                && !activity.isFinishing() && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    private void updateItem(SoftItem item) {
        // Adapter null checks here and in updateItemProgress guard every refresh path that reaches
        // the adapter.
        if (adapter != null) {
            adapter.refreshItem(item);
        }
    }

    private void updateItemProgress(int stage) {
        if (adapter != null) {
            adapter.refreshBackup(stage);
        }
    }

    public void onPause() {
        // The receiver is unregistered only inside the downloadManager check; removing message 1
        // stops the bar animation from re-posting itself.
        if (downloadManager != null) {
            downloadManager.unregisterListener();
            unregisterPackageReceiver();
        }
        animHandler.removeMessages(1);
    }

    public void reloadRecommend() {
        // Install states are refreshed through the accessor, and once it reports a change the
        // whole list is re-bound on the UI thread.
        if (recommendManager != null) {
            recommendManager.refreshInstallState(new DataListener() {
                @Override
                public void onDataChanged() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Holds the presenter weakly, so delayed messages waiting in the queue do not keep it
     * reachable. Only message 1 is handled, and only while the activity is alive.
     */
    private static class BarAnimHandler extends Handler {
        private final WeakReference<RecommendPresenter> activityRef;

        public BarAnimHandler(RecommendPresenter activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendPresenter activity = activityRef.get();
            if (activity.activity != null && !activity.activity.isFinishing()) {
                if (msg.what == 1) {
                    boolean expired = NorbeRiaGate.isNorbeRiaClickExpired();
                    // While expired, the red image swings from -20 to 20 degrees around its center
                    // for 150 ms per pass, reversing 3 times (4 passes, 600 ms). The handler then
                    // re-posts itself every 4000 ms. Once not expired, the plain image is set and
                    // the loop ends, because nothing re-posts.
                    if (expired) {//播放红色
                        activity.animImage.setImageResource(R.drawable.gifs_red);
                        RotateAnimation ra = new RotateAnimation(-20, 20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        ra.setDuration(150);
                        ra.setRepeatMode(Animation.REVERSE);
                        ra.setRepeatCount(3);
                        activity.animImage.startAnimation(ra);

                        //无尽循环
                        sendEmptyMessageDelayed(1, 4000);

                    } else {
                        activity.animImage.setImageResource(R.drawable.gifsxxhdpi);
                    }
                }
            }
        }

    }

    /**
     * Callback that recommendManager.refreshInstallState calls when install states have changed.
     */
    public interface DataListener {
        void onDataChanged();

    }

    /**
     * Refreshes one entry after a package install. The filter also admits PACKAGE_REPLACED, but
     * only ADDED is acted on, so replaced intents are dropped here.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The data string has the form "package:a.b", which is trimmed to "a.b" before
                // use.
                String packageName = intent.getDataString();
                if (packageName != null && packageName.startsWith("package:")) {
                    packageName = packageName.substring("package:".length(), packageName.length());
                }

                FileLog.logInfo(TAG, "onReceive : " + packageName);
                if (recommendManager != null) {
                    // Reuses loadListener, so a refresh result toggles the same list and
                    // empty-state views as a full load. The package is also passed to
                    // SoftBackupManager.
                    recommendManager.refresh(packageName, loadListener);
                    SoftBackupManager.getInstance().selectPackage(packageName);
                }
            }
        }
    };

    private void registerPackageReceiver() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and an IntentFilter with actions but no
        // matching data scheme would not receive them.
        packageFilter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, packageFilter);
        registered = true;
    }

    private void unregisterPackageReceiver() {
        // The registered flag keeps a repeated call from unregistering twice, which Android
        // rejects with an exception.
        if (packageReceiver != null && activity != null && registered) {
            activity.unregisterReceiver(packageReceiver);
            registered = false;
        }
    }

    /**
     * Implemented by actionListener and passed to RecommendListAdapter; each method matches one
     * kind of user action raised by the list.
     */
    public interface RecommendActions {

        void onItemDownload(SoftItem item);

        void onItemDetail(SoftItem item);

        void onTopicClick(RecommendTopicItem listItem);

        void onBatchDownload(List<SoftItem> items, boolean isRecover);

        void onRecoverClick();

        void onBackupClick();

        void onOpenCenter();

        void onGameInstall(GoldAppItem goldItem);

        void onGameFinished(GoldAppItem goldItem);
    }
}
