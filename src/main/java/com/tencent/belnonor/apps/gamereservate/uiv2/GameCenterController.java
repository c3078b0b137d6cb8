/*
 * Drives the game center list: it sets up a 12-span grid, shows a loading animation and loads data
 * through GameListManager. When the result is non-empty it builds a GameListAdapter on the UI
 * thread. Download status changes from SelnoNoManager and package-install broadcasts are turned
 * into partial SoftItems and pushed to the adapter row by row, and scroll-stop events tell the
 * owner whether the last item is visible. The constructor registers a broadcast receiver, so
 * release() must be called when the owner is destroyed. loadData must run before startLoading,
 * because loadData creates the data loader.
 */
package com.tencent.belnonor.apps.gamereservate.uiv2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.game.adapter.GameItemDelegate;
import app.game.manager.GameListManager;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;
import gamecenter.list.GameListAdapter;
import notify.GamePackageNotifier;
import prefs.SharedPrefsSettings;
import obterel.SelnoNoManager;

import java.util.Calendar;
import java.util.List;

/**
 * 游戏中心首页 管理类
 */
public class GameCenterController {
    /**
     * Static, so it lasts for the process rather than for one controller; reportActiveDays uses it
     * to write the reference day only on its first run.
     */
    private static boolean loadingDialogShown = false;
    private RecyclerView recyclerView;        //列表展示容器
    private Activity activity;
    private ImageView loadingView;
    private TextView emptyView;
    private GameListManager dataLoader;
    /**
     * Created lazily in loadData with downloadCallback; release unregisters it.
     */
    private SelnoNoManager newsController;
    private GamePackageNotifier layoutHelper;
    private GameListAdapter adapter;
    private LoadingDialog loadingDialog;
    private LoadMoreListener loadMoreListener; //Activity监听列表滚动

    public GameCenterController(RecyclerView container, ImageView loadingView, TextView emptyView, Activity context) {
        this.recyclerView = container;
        this.activity = context;
        this.loadingView = loadingView;
        this.emptyView = emptyView;

        // Layout and animation are set up before anything loads, so the spinner is visible at
        // once.
        initLayout();

        layoutHelper = new GamePackageNotifier();
        //注册应用安装监听器
        registerInstallReceiver();

    }

    //初始化页面展示
    private void initLayout() {
        //设置列表布局
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 12, RecyclerView.VERTICAL, false));
        // The loading image stays visible and animated until loadData's result clears the
        // animation.
        loadingView.setVisibility(View.VISIBLE);
        //加载页面动画
        Animation loadingViewAnim = AnimationUtils.loadAnimation(AppContext.context, R.anim.news_loading_animation);
        loadingView.startAnimation(loadingViewAnim);
    }

    private void showLoading() {
        // Every call creates a new dialog and keeps only the latest, so hideLoading dismisses just
        // that one.
        loadingDialog = (LoadingDialog) new DialogManager.DialogBuilder(this.activity, GameCenterActivity.class).create(3);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * dataLoader is only created in loadData, so loadData must have run at least once before this.
     * It then switches packages on or off, shows the blocking dialog and reloads.
     */
    public void startLoading(boolean showPackage) {
        dataLoader.setShowPackages(showPackage);
        FileLog.logInfo("GameCenterContainerController", "showLoading");
        showLoading();
        loadData();
    }

    /**
     * Can be called repeatedly: the loader and download manager are created once, and each call
     * starts a fresh load whose result is handled on the UI thread.
     */
    public void loadData() {
        emptyView.setVisibility(View.INVISIBLE);

        // 创建数据加载器
        if (dataLoader == null) dataLoader = new GameListManager();

        if (newsController == null) newsController = new SelnoNoManager(activity, downloadCallback);

        // The callback only reports whether the list is empty, and the adapter reads the rows from
        // dataLoader itself. On a non-empty result, the time elapsed since
        // GameCenterActivity.startTime is reported under id 36359.
        dataLoader.loadData(new GameListManager.EmptyCallback() {
            @Override
            public void onResult(final boolean empty) {
                //UI线程
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileLog.logInfo("GameCenterContainerController", "onDataPrepared hideLoading");
                        // Whatever the result, the spinner animation and any loading dialog are
                        // stopped first.
                        loadingView.clearAnimation();
                        hideLoading();

                        // 填充数据
                        if (!empty) {
                            //创建适配器
                            adapter = new GameListAdapter(activity, dataLoader);
                            // Each non-empty result replaces the adapter with a new one built over
                            // the same dataLoader.
                            refreshAdapter();
                            //为列表布局设置适配器
                            recyclerView.setAdapter(adapter);
                            //设置点击事件
                            adapter.setItemClickListener(itemClickListener);
                            //页面不显示loading + 游戏列表
                            loadingView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.INVISIBLE);
                            //添加列表滚动监听
                            addScrollListener();
                            //游戏中心启动耗时上报
                            SoftUseUploadController.reportStringParams(36359, false,
                                    new String[]{String.valueOf(System.currentTimeMillis() - GameCenterActivity.startTime)});
                        } else {
                            // On an empty result the loading image view shows the no-content
                            // picture and the empty text is revealed.
                            loadingView.setImageResource(R.drawable.search_news_none);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * 添加滚动监听器
     */
    private void addScrollListener() {
        //设置RecyclerView滚动监听器
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //当屏幕滚动且用户使用的触碰或手指还在屏幕上，newState==1
                //newState==0,表示已经停止滚动
                if (newState == 0) {
                    // The end check is made only when scrolling stops. With 20 items, last visible
                    // position 19 equals 20 - 1, so onLoadMore(true); position 15 gives false.
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        //找到最后显示的数据项所在的位置
                        int lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                        if (loadMoreListener != null)
                            loadMoreListener.onLoadMore(lastVisibleItemPosition == recyclerView.getLayoutManager().getItemCount() - 1);
                    }
                } else {
                    // Any moving state reports not-at-end, so the owner shows its floater while
                    // the list scrolls.
                    loadMoreListener.onLoadMore(false);
                }
            }
        });
    }


    private GameItemDelegate.ItemClickListener itemClickListener = new GameItemDelegate.ItemClickListener() {
        @Override
        public void onItemClick(final SoftItem item) {
            // The clicked item is copied with SoftItem's copy constructor, and the copy goes to
            // the detail page.
            final SoftItem obterelItem = new SoftItem(item);
            //礼包列表点击某一游戏子项时监听
            SoftUseUploadController.reportCount(34742, false);
            //需要进入详情页面的逻辑，所以要跳转
            ObterelSoftwareDetailActivity.jumpToMe(activity, obterelItem, ObterelEntryScene.GAME_TOPIC, 0);

        }
    };

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    private SelnoNoManager.DownloadStatusListener downloadCallback = new SelnoNoManager.DownloadStatusListener() {

        @Override
        public void onStatusChanged(String pkgName, DownloadStatus status, int downloadNumber,
                                    long releaseDate, int appSize, String md5URL,
                                    String updateContent) {
            FileLog.logInfo("GameCenterContainerController", pkgName);
            // Only uniqueKey is always set. A null status, -1 numbers and blank strings mean no
            // new value and leave the item's default in place. App size goes into rank, md5URL
            // into language and updateContent into extraThree.
            final SoftItem item = new SoftItem();
            item.uniqueKey = pkgName;
            if (status != null) {
                item.downloadMode = status;
            }
            if (downloadNumber != -1) {
                item.downloadCount = downloadNumber;
            }
            if (releaseDate != -1) {
                item.publishTime = releaseDate;
            }
            if (appSize != -1) {
                item.rank = appSize;
            }
            if (!StringUtil.isBlank(md5URL)) {
                item.language = md5URL;
            }
            if (!StringUtil.isBlank(updateContent)) {
                item.extraThree = updateContent;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addItem(item);
                }
            });

        }
    };

    /**
     * Does nothing before the first non-empty load, since no adapter exists yet; updates from that
     * time are dropped, not queued.
     */
    private void addItem(SoftItem item) {
        if (adapter != null) {
            adapter.refreshItemState(item);
        }

    }


    /**
     * Stops download updates, pauses the adapter and unregisters the install receiver; the
     * registered flag keeps a second call from unregistering twice.
     */
    public void release() {
        if (newsController != null) {
            newsController.unregisterListener();
        }
        if (adapter != null) {
            adapter.onPause();
        }

        unregisterInstallReceiver();
    }

    public void onPause() {
        if (adapter != null) {
            adapter.onPause();
        }
    }

    public void onResume() {
        if (adapter != null) {
            adapter.onResume();
        }
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Tracks registration so that Context.unregisterReceiver, which throws for a receiver that is
     * not registered, is called at most once.
     */
    boolean receiverRegistered = false;
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also accepts PACKAGE_REPLACED, but only PACKAGE_ADDED is handled here.
            if (intent != null && intent.getAction() != null
                    && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The data string has the form package:<name>, and the prefix is stripped; for
                // example package:com.example.game becomes com.example.game.
                String packageName = intent.getDataString();
                if (packageName != null && packageName.startsWith("package:")) {
                    packageName = packageName.substring("package:".length());
                }
                FileLog.logInfo("GameCenterContainerController", "onReceive : " + packageName);
                // Ignored until loadData has created the loader. Otherwise the package's row is
                // marked INSTALL_SUCCESS and the package is passed to
                // SoftBackupManager.selectPackage.
                if (dataLoader != null) {
                    final SoftItem item = new SoftItem();
                    item.name = packageName;
                    item.packageName = packageName;
                    item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                    addItem(item);
                    SoftBackupManager.getInstance().selectPackage(packageName);

                }
            }
        }

    };

    private void registerInstallReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // The package data scheme lets the filter match package broadcasts, whose intents carry a
        // package: data URI.
        filter.addDataScheme("package");
        activity.registerReceiver(installReceiver, filter);
        receiverRegistered = true;
    }

    public void unregisterInstallReceiver() {
        if (installReceiver != null && activity != null) {
            if (receiverRegistered) {
                activity.unregisterReceiver(installReceiver);
                receiverRegistered = false;
            }
        }
    }

    /**
     * end is true only when scrolling stopped with the last adapter position visible.
     */
    public interface LoadMoreListener {
        void onLoadMore(boolean end);
    }

    public void reportActiveDays() {
        // The day of year is taken before the asynchronous callback, so the comparison uses the
        // day the call was made.
        final int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        GamePackageManager.getInstance().getInstalledGamePackages(new GamePackageManager.InstalledPackageListCallback() {
            @Override
            public void onPackageList(List<CPackageGameInfo> list) {
                if (list.size() >= 0) {
                    // The first call in the process stores today. Later calls send command 4177
                    // only when the stored day plus one equals today, for example stored 100 and
                    // today 101. The stored day is not rewritten afterwards, and day 365 followed
                    // by day 1 does not match.
                    if (!loadingDialogShown) {
                        loadingDialogShown = true;
                        SharedPrefsSettings.getInstance().putLong("K_G_P_N_F_T", (long) dayOfYear);
                    } else if (SharedPrefsSettings.getInstance().getLong("K_G_P_N_F_T", 0L) + 1L == dayOfYear) {
                        BgCmdAccessor.sendCommandWithParam(4177, (Parcelable) null);
                    }
                }
            }
        });


    }

}
