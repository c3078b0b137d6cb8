package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.AppContext;
import common.display.ScreenUtil;
import app.util4.FileSizeFormat;
import login.LoginHelper;
import network.NetworkChecker;
import postlogin.FinishOkTask;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;
import app.valrorex.BannerPagerAdapter;
import app.valrorex.SoftItemAdapter;
import app.obterel.recommend.RecommendCache;
import app.obterel.recommend.ObterelRecoverLogic;
import app.ui.util.ImageLoader;
import app.ui.util.SettingsLauncher;
import app.ui.util.UiTaskManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.AppCategory;
import com.tencent.belnonor.apps.recommend.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.FlatAppInfo;
import com.tencent.belnonor.apps.recommend.object.FlatTopicInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.ObterelYyEntry;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.PlatformLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 软件备份恢复界面
 */
public class ObterelRecoverFragmentActivity extends PimBaseActivity {
    // 日志TAG
    private static final String TAG = ObterelRecoverFragmentActivity.class.getSimpleName();

    // 备份恢复管理类对象
    private ObterelRecoverLogic recoverManager = null;
    // 已安装软件列表
    private List<BaseItemInfo> allItems = new ArrayList<BaseItemInfo>();

    private int loadState = 0;

    private List<CardView> bannerCards = new ArrayList<>();
    // 轮播图适配器
    private BannerPagerAdapter bannerHelper;

    private RecoverSoftItem selectedItem;
    private int pendingPosition = RecyclerView.NO_POSITION;
    private int currentItemIndex = RecyclerView.NO_POSITION;

    private SoftItemAdapter adapter;

    public RelativeLayout mBanner;
    public ImageView mBg;
    public ScrollViewPager mBannerViewPager;

    private ObterelViewMostUsedView mostUsedView;

    private int pageIndex = 0;

    private int mostUseCount = 0;

    /**
     * UI线程更新handler
     */
    private RecoverHandler handler2;

    /**
     * 获取推荐软件接口的结果状态
     */
    public enum ResultState {
        SUCCESS,
        FAIL,
        UNKNOW;
    }

    public enum ListType {
        /**
         * 我常用的软件
         */
        MOST_USE,
        /**
         * 游戏配置
         */
        GAME_CONFIG,
    }

    private View contentView;

    private ImageView backIcon;

    private View bottomBarView;

    private View loadingView;

    private View emptyView;

    private RecyclerView recyclerView;

    private View headerView;

    //弹窗
    private Dialog confirmDialog;
    // 软件备份恢复软件列表
    private ArrayList<RecoverSoftItem> recoverItems = new ArrayList<>();

    ///轮播图
    private List<BaseItemInfo> bannerInfo = new ArrayList<>();
    //轮播图指示器
    private LinearLayout headerContainer;

    private List<BaseItemInfo> baseItems = new ArrayList<BaseItemInfo>();
    private List<BaseItemInfo> categoryItems = new ArrayList<BaseItemInfo>();
    private List<BaseItemInfo> newsList = new ArrayList<BaseItemInfo>();
    private List<BaseItemInfo> gameCardItems = new ArrayList<BaseItemInfo>();
    private List<BaseItemInfo> gameItems = new ArrayList<BaseItemInfo>();
    private List<BaseItemInfo> bannerItems = new ArrayList<BaseItemInfo>();
    private List<BaseItemInfo> classifySoftItems = new ArrayList<BaseItemInfo>();
    private List<BaseItemInfo> cloudList = new ArrayList<BaseItemInfo>();
    private List<BaseItemInfo> pendingRankItems = new ArrayList<BaseItemInfo>();
    // 等待添加的话题卡片
    private List<BaseItemInfo> pendingTopicItems = new ArrayList<BaseItemInfo>();

    private int spanCount = 0;
    private int pendingSectionType = 0;

    /**
     * A message held back while the intro animation plays; it is sent and set to null once content
     * is shown.
     */
    private Message pendingMessage;

    /**
     * Set to false while the intro animation is pending and back to true when content is shown.
     */
    private AtomicBoolean isFirstLoad = new AtomicBoolean(true);

    private boolean hasExposed = false;

    protected long lastRefreshTime = 0L;

    protected boolean refreshFlag = false;

    private ObterelYyEntry recommendTopic;//好友推荐

    private ObterelYyEntry obterelEntry;

    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * 检查是否登录和网络状态是否可用
     */
    private void checkAndLoad() {
        lastRefreshTime = System.currentTimeMillis();
        // Drops any message parked by an earlier load so a stale result is not replayed after the
        // animation.
        pendingMessage = null;
        if (NetworkChecker.isAvailable(AppContext.context)) {
            AccountInfoApi account = AccountApiProvider.getAccount();
            if (null != account && account.isLogined()) {
                // showIntroAnimation sets this same key to true, so only the first visit takes the
                // intro branch; later visits show the wait dialog instead. startRecover runs in
                // both branches.
                boolean hasShowBanner = SharedPrefsSettings.getInstance().getBoolean("HAVE_SHOW_OBTEREL_ANIMATION_BEFORE", false);
                if (!hasShowBanner) {
                    bottomBarView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    isFirstLoad.set(false);
                    showIntroAnimation();
                } else {
                    isFirstLoad.set(true);
                    if (bottomBarView != null) {
                        bottomBarView.setVisibility(View.GONE);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    showLoadingDialog(getString(R.string.dialog_please_wait));
                }
                recoverManager.startRecover();
            } else {
                startLogin();
            }
        } else {
            showNetworkError();
        }
    }

    /**
     * 展示开宝箱动画
     */
    private void showIntroAnimation() {
        SoftUseUploadController.reportCount(31564, false);
        // The flag is written before the animation starts, so the intro plays at most once even if
        // it fails or the screen is left midway.
        SharedPrefsSettings.getInstance().putBoolean("HAVE_SHOW_OBTEREL_ANIMATION_BEFORE", true);//显示过动画
        recyclerView.setVisibility(View.GONE);
        isFirstLoad.set(false);
        OpenBoxAnimator openBoxAnimator = new OpenBoxAnimator(this, new OpenBoxAnimator.OnBoxAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // isFirstLoad is false only while the intro is pending, so showContent runs once
                // from here. A message parked during the animation is sent afterwards and cleared
                // so it is not delivered twice.
                synchronized (RecommendCache.class) {
                    if (!isFirstLoad.get()) {
                        isFirstLoad.set(true);
                        showContent();
                    }
                    if (pendingMessage != null) {
                        handler2.sendMessage(pendingMessage);
                        pendingMessage = null;
                    }
                }
            }
        });
        // An OutOfMemoryError while starting the animation is swallowed and the animation is not
        // played.
        try {
            openBoxAnimator.start();
        } catch (OutOfMemoryError e) {
            // 内存不足时不播放动画
        }
    }

    private void showContent() {
        // Nothing is reported unless loadState is 3; which counter is reported depends on whether
        // any app counted towards mostUseCount.
        if (loadState == 3) {
            if (mostUseCount > 0) {//常用app
                SoftUseUploadController.reportCount(31511, false);
            } else {
                SoftUseUploadController.reportCount(31513, false);
            }
        }
        loadingView.setVisibility(View.VISIBLE);
        isFirstLoad.set(true);
        bottomBarView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        emptyView.startAnimation(animation);
        // Sends any message parked during loading and clears it so it is delivered once.
        synchronized (ObterelRecoverFragmentActivity.class) {
            if (pendingMessage != null) {
                handler2.sendMessage(pendingMessage);
                pendingMessage = null;
            }
        }
        // When loadState is not 3, a loading dialog is shown.
        if (loadState != 3) {
            showLoadingDialog(getString(R.string.loading));
        }
    }

    /**
     * 开始登录
     */
    private void startLogin() {
        // The same task code 24 goes to UiTaskManager and to the login call.
        UiTaskManager.setTask(24);
        LoginHelper.getInstance().login(this, 24, new FinishOkTask());
    }

    private void showLoadingDialog(String secondaryMessage) {
        // No dialog is shown once the activity is finishing, and a second one is not stacked on a
        // dialog already showing. The user cannot cancel it.
        if (!isFinishing()) {
            if (confirmDialog != null && confirmDialog.isShowing()) {
                return;
            }
            DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, getClass());
            dialogBuilder.setSecondaryMessage(secondaryMessage).setCancelable(false);
            confirmDialog = dialogBuilder.create(3);
            confirmDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        // Dismiss may throw if the window is already gone; any Throwable is logged so closing the
        // dialog never crashes the screen. confirmDialog is set to null only after a dismiss that
        // went through.
        try {
            if (confirmDialog != null && confirmDialog.isShowing() && !isFinishing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * 显示出错信息
     */
    private void showSdcardError() {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, getClass());
        dialogBuilder.setSecondaryMessageRes(R.string.obterel_not_sdcard).setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog d = dialogBuilder.create(1);
        d.show();
    }


    /**
     * 显示出错信息
     */
    private void showNetworkError() {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, getClass());
        dialogBuilder.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(ObterelRecoverFragmentActivity.this);
                    }
                });
        Dialog d = dialogBuilder.create(1);
        d.show();
    }


    private void refreshTopicCard() {
        // With no pending topic cards, the selected item is removed from the list and nothing else
        // is added.
        if (pendingTopicItems == null || pendingTopicItems.size() <= 0) {
            if (recoverItems.contains(selectedItem)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recoverItems.remove(selectedItem);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            return;
        }
        // Topic cards are added only after hasExposed is set and while pendingSectionType is 0;
        // otherwise they stay pending for a later call.
        if (!hasExposed) {
            return;
        }
        if (pendingSectionType != 0) {
            return;
        }
        // The list and adapter change on the UI thread. The pending list is cleared after adding
        // so the same cards are not added twice.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recoverItems.contains(selectedItem)) {
                    recoverItems.remove(selectedItem);
                }
                addTopicGroup(RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND, DownloadScene.OBTEREL_TOPIC_CARD,
                        pendingTopicItems, true, false);
                pendingTopicItems.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 添加好友推荐
     *
     * @param entry 好友推荐
     */
    private void addRecommendGroup(ObterelYyEntry entry) {
        if (null == entry) {
            return;
        }
        if (null == recommendTopic) {
            recommendTopic = entry;
            applyRecommendGroup();
        } else {
            // Only an entry with the same downloadUrl as the one already held is merged, by
            // appending its items. An entry with a different downloadUrl is ignored, and appended
            // items do not run applyRecommendGroup again.
            if (recommendTopic.downloadUrl.equals(entry.downloadUrl)) {
                for (RecoverSoftItem item : entry.items) {
                    RcmAppInfo flatApp = new RcmAppInfo();
                    flatApp.packageName = item.packageName;
                    // The probe carries only packageName, so the match depends on how equals
                    // compares these objects.
                    if (!allItems.contains(flatApp)) {
                        //判断是否已有下载任务
                        DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(item.taskKey);
                        item.savePath = downloadInfo.savePath;
                        item.downloadStatus = downloadInfo.status;
                        item.progress = downloadInfo.progress;
                        // A paused task whose progress equals 3 is shown as WIFI_WAITING. The same
                        // rule is repeated wherever download state is copied and should stay
                        // identical across those places.
                        if ((downloadInfo.status == DownloadStatus.PAUSE)
                                && (downloadInfo.progress == 3)) {
                            item.downloadStatus = DownloadStatus.WIFI_WAITING;
                        }
                        // url and md5 are copied together, and only when the item has no URL of
                        // its own, so the pair always comes from the same source.
                        if (TextUtils.isEmpty(item.url) && !TextUtils.isEmpty(downloadInfo.url)) {
                            item.url = downloadInfo.url;
                            item.md5 = downloadInfo.md5;
                        }
                        item.attempts = downloadInfo.attempts;
                        item.sizeBytes = downloadInfo.sizeBytes;
                    } else {
                        item.downloadStatus = DownloadStatus.INSTALL_SUCCESS;
                    }
                    recommendTopic.items.add(item);
                }
            }
        }
    }

    /**
     * 应用好友推荐
     */
    private void applyRecommendGroup() {
        // Download state is refreshed for each app, with installed apps marked INSTALL_SUCCESS.
        // The content view is shown and the count reported even when items is null.
        if (null != recommendTopic) {
            if (null != recommendTopic.items) {
                for (RecoverSoftItem item : recommendTopic.items) {
                    RcmAppInfo flatApp = new RcmAppInfo();
                    flatApp.packageName = item.packageName;
                    if (!allItems.contains(flatApp)) {
                        DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(item.taskKey);
                        item.savePath = downloadInfo.savePath;
                        item.downloadStatus = downloadInfo.status;
                        item.progress = downloadInfo.progress;
                        if ((downloadInfo.status == DownloadStatus.PAUSE)
                                && (downloadInfo.progress == 3)) {
                            item.downloadStatus = DownloadStatus.WIFI_WAITING;
                        }
                        if (TextUtils.isEmpty(item.url) && !TextUtils.isEmpty(downloadInfo.url)) {
                            item.url = downloadInfo.url;
                            item.md5 = downloadInfo.md5;
                        }
                        item.attempts = downloadInfo.attempts;
                        item.sizeBytes = downloadInfo.sizeBytes;
                    } else {
                        item.downloadStatus = DownloadStatus.INSTALL_SUCCESS;
                    }
                }
            }
            contentView.setVisibility(View.VISIBLE);
            // The image is requested at backIcon's measured size, which is 0 until the view has
            // been laid out.
            ImageLoader.getInstance(AppContext.context).display(backIcon, recommendTopic.h5Url, backIcon.getMeasuredWidth(), backIcon.getMeasuredHeight());
            SoftUseUploadController.reportCount(31784, false);
        }
    }

    private void updateMostUsedView() {
        if (null != mostUsedView) {
            mostUsedView.updateBackupNum(pendingPosition, currentItemIndex);
        }
    }


    /**
     * 构建好友推荐信息
     */
    private void buildFriendRecommend() {
        if (gameCardItems == null || gameCardItems.size() <= 0) {
            return;
        }
        // Only the first entry of gameCardItems is used, and it must be a FlatTopicInfo or the
        // cast throws.
        FlatTopicInfo game = (FlatTopicInfo) gameCardItems.get(0);
        List<CharSequence> etl_list = new ArrayList<>();
        if (game.apps == null || game.apps.size() <= 0) {
            return;
        }
        RecoverSoftItem recommendItem = new RecoverSoftItem();
        recommendItem.viewType = RecoverSoftItem.RecoverViewType.TOPIC_TITLE;//好友推荐头标题
        recommendItem.title = getResources().getString(R.string.friend_rcmd_title);
        boolean hasTopicHead = false;
        int appCount = 0;
        for (FlatAppInfo app : game.apps) {//添加好友推荐元素
            RecoverSoftItem _item = recoverManager.toRecoverItem(app.app);
            _item.category = AppCategory.UNKNOWN;
            _item.viewType = RecoverSoftItem.RecoverViewType.DATA;
            _item.scene = DownloadScene.FRIEND_RCMD;//好友推荐类型
            _item.recommended = true;// 始终是推荐
            //计算图标下方右侧文字
            if (app.friends != null && app.friends.size() > 0) {
                _item.subtitle = getString(R.string.friend_rcmd_app_default_text, app.friends.size());
            } else {
                // Without friends the subtitle is the raw size value as text.
                _item.subtitle = _item.size + "";
            }
            if (!allItems.contains(app)) {
                DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(_item.taskKey);
                _item.savePath = downloadInfo.savePath;
                _item.downloadStatus = downloadInfo.status;
                _item.progress = downloadInfo.progress;
                if ((downloadInfo.status == DownloadStatus.PAUSE)
                        && (downloadInfo.progress == 3)) {
                    _item.downloadStatus = DownloadStatus.WIFI_WAITING;
                }
                if (TextUtils.isEmpty(_item.url) && !TextUtils.isEmpty(downloadInfo.url)) {
                    _item.url = downloadInfo.url;
                    _item.md5 = downloadInfo.md5;
                }
                _item.attempts = downloadInfo.attempts;
                _item.sizeBytes = downloadInfo.sizeBytes;
                // The header goes in just before the first app that is not installed. Installed
                // apps are left out entirely, so a topic whose apps are all installed adds no
                // header and no rows.
                if(!hasTopicHead){
                    recoverItems.add(recommendItem);//如果有第一个有效添加头标题
                    hasTopicHead = true;
                }
                appCount ++;
                recoverItems.add(_item);
            }
        }

        // spanCount must be above zero before this runs, since the modulo throws
        // ArithmeticException on zero. This pads the last row: with spanCount 4 and 6 apps, 6 % 4
        // = 2, so 2 hidden placeholders fill the row.
        if(appCount %spanCount != 0){
            addPlaceholderItems(spanCount - appCount %spanCount);
        }
    }

    /**
     * 添加不可见的占位项，补齐一行
     */
    private void addPlaceholderItems(int count) {
        for (int i = 0; i < count; i++) {
            RecoverSoftItem item = new RecoverSoftItem();
            item.viewType = RecoverSoftItem.RecoverViewType.DATA;
            item.visible = false;
            recoverItems.add(item);
        }
    }

    private String getTopicTitle(TopicInfo topic) {
        return TextUtils.isEmpty(topic.name) ? getString(R.string.obterel_topiccard_default_title) : topic.name;
    }

    /***
     * 添加话题卡片，每个TopicInfo生成一个标题、一组软件和一个分割项
     *
     * @param field    标号
     * @param scene    场景
     * @param items    基础数据
     * @param hasTitle 是否含有头标题
     * @param classify 是否分类
     */
    private void addTopicGroup(RecoverSoftItem.RecoverCategory field, DownloadScene scene, List<BaseItemInfo> items,
                               boolean hasTitle, boolean classify) {
        if (items == null || items.size() <= 0) {
            return;
        }
        for (BaseItemInfo item : items) {
            // Items that are not TopicInfo are skipped without adding anything.
            if (!(item instanceof TopicInfo)) {
                continue;
            }
             RecoverSoftItem topicItem = new RecoverSoftItem();
             topicItem.viewType = RecoverSoftItem.RecoverViewType.TOPIC_TITLE;//头标题
             topicItem.category2 = field;//标签
             if (hasTitle) {
                 topicItem.title = getTopicTitle((TopicInfo) item);
             }
             recoverItems.add(topicItem);
             TopicInfo data = (TopicInfo) item;
             List<CharSequence> etl_list = new ArrayList<>();
             String title = "";//标题
             int appCount = 0;
             for (RcmAppInfo app : data.apps) {
                 RecoverSoftItem _item = recoverManager.toRecoverItem(app);
                 _item.scene = scene;
                 _item.category2 = field;
                 _item.viewType = RecoverSoftItem.RecoverViewType.DATA;
                 // Unlike the friend recommendations, installed apps stay in the list marked
                 // INSTALL_SUCCESS; they skip the download lookup and do not count towards
                 // mostUseCount.
                 if (allItems.contains(app)) {
                     _item.downloadStatus = DownloadStatus.INSTALL_SUCCESS;
                 } else {
                     DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(_item.taskKey);
                     _item.savePath = downloadInfo.savePath;
                     _item.downloadStatus = downloadInfo.status;
                     _item.progress = downloadInfo.progress;
                     if ((downloadInfo.status == DownloadStatus.PAUSE)
                             && (downloadInfo.progress == 3)) {
                         _item.downloadStatus = DownloadStatus.WIFI_WAITING;
                     }
                     _item.attempts = downloadInfo.attempts;
                     _item.sizeBytes = downloadInfo.sizeBytes;
                     // The size is divided by 1024 before formatting; 5,242,880 becomes 5120.
                     _item.subtitle = FileSizeFormat.formatSizeMinimal(_item.size / 1024L);

                     if (TextUtils.isEmpty(_item.url) && !TextUtils.isEmpty(downloadInfo.url)) {
                         _item.url = downloadInfo.url;
                         _item.md5 = downloadInfo.md5;
                     }
                     if (!_item.recommended) {
                         mostUseCount++;
                     }
                     if (_item.recommended) {
                         _item.buttonText = getString(R.string.obterel_download);
                         if (classify) {
                             _item.subtitle = this.getString(R.string.obterel_mainui_classify_recommend);
                         }
                     }
                     recoverManager.setClassify(item.classify, _item);
                 }
                 appCount ++;
                 // A non-empty label overrides the button text for every app in the topic,
                 // installed or not, replacing the download text set above.
                 if (!TextUtils.isEmpty(item.label)) {
                     _item.buttonText = item.label;
                 }
                 // The title comes from the first app with a non-blank classify title and is used
                 // for the header only when hasTitle is false.
                 if (StringUtil.isBlank(title)) {
                     title = recoverManager.getClassifyTitle(_item.category);
                 }
                 recoverItems.add(_item);
             }
             if (!hasTitle) {
                 topicItem.title = title;
             }
             // Same row padding per topic, so the divider after it starts on a fresh row; e.g. 5
             // apps with spanCount 3 adds 1 placeholder.
             if(appCount %spanCount != 0){
                 addPlaceholderItems(spanCount - appCount %spanCount);
             }
             //添加分割线
            RecoverSoftItem dividerItem = new RecoverSoftItem();
            // The hidden footer ends each topic's group.
            dividerItem.viewType = RecoverSoftItem.RecoverViewType.FOOTER;
            dividerItem.visible = false;
            recoverItems.add(dividerItem);
         }
    }

    /**
     * 从接口请求结果更新轮播图
     *
     * @param retsults 轮播图数据
     */
    private void updateBanner(List<BaseItemInfo> retsults) {
        // An empty result leaves the banner as it is.
        if (retsults.size() == 0) {
            return;
        }
        // The first non-empty batch builds the banner from scratch; later batches only add cards
        // and indicators for the items returned by mergeItemsByCode.
        if (bannerInfo.size() <= 0) {
            bannerInfo.addAll(retsults);
            setupBanner();
        } else {
            List<BaseItemInfo> items = mergeItemsByCode(retsults, bannerInfo);
            if (items.size() > 0) {
                bannerInfo.addAll(items);
                for (BaseItemInfo item : items) {//剩余的都放到新的item上
                    //设置cartView
                    CardView cardView = new CardView(this);
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(params);
                    imageView.setImageResource(R.drawable.banner_blank);
                    cardView.addView(imageView);
                    bannerCards.add(cardView);
                    //创建指示器
                    View mView = new View(this);
                    mView.setBackgroundResource(R.drawable.rect_indicator_background);
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ScreenUtil.designWidthToPx(14.0f), ScreenUtil.designWidthToPx(1.5f));
                    params2.leftMargin = ScreenUtil.designWidthToPx(4.0f);
                    mView.setLayoutParams(params2);
                    mView.setEnabled(false);
                    headerContainer.addView(mView);
                }

            }
        }
    }

    /**
     * 初始化轮播图
     */
    private void setupBanner() {
        mBannerViewPager.setVisibility(View.VISIBLE);
        mBanner.setVisibility(View.VISIBLE);
        headerContainer.setVisibility(View.VISIBLE);
        mBg.setVisibility(View.GONE);
        // With more than one banner, two cards beyond the banner count are created; 3 banners give
        // 5 cards. A single banner gets exactly one card and no indicators.
        int bannerItemCount = 1;
        if (bannerInfo.size() > 1) {
            bannerItemCount = bannerInfo.size() + 2;
        }
        //设置轮播的CartView
        for (int i = 0; i < bannerItemCount; i++) {
            CardView cardView = new CardView(this);
            ImageView imageView = new ImageView(this);
            cardView.setRadius(ScreenUtil.designWidthToPx(8.0f));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setImageResource(R.drawable.banner_blank);
            cardView.addView(imageView);
            bannerCards.add(cardView);
        }


        //设置指示器
        headerContainer.setVisibility(View.VISIBLE);
        if (bannerInfo.size() > 1) {
            for (int i = 0; i < bannerInfo.size(); i++) {
                View mView = new View(this);
                mView.setBackgroundResource(R.drawable.rect_indicator_background);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.designWidthToPx(14.0f), ScreenUtil.designWidthToPx(1.5f));
                params.leftMargin = ScreenUtil.designWidthToPx(4.0f);
                params.gravity = Gravity.CENTER_VERTICAL;
                mView.setLayoutParams(params);
                mView.setEnabled(false);
                headerContainer.addView(mView);
            }
            // pageIndex must be below bannerInfo.size(), since getChildAt returns null for an
            // out-of-range index and setEnabled would then throw.
            headerContainer.getChildAt(pageIndex).setEnabled(true);
        }
        int singleCardWidth = getWindowManager().getDefaultDisplay().getWidth();//屏幕宽度
        // Math.floor has no effect here because the operands are ints; the card width is the
        // screen width minus one side margin on each side.
        int realCardWidth = (int) Math.floor(singleCardWidth - (ScreenUtil.designWidthToPx(10.0f) * 2));

        //修改高度与宽度
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mBannerViewPager.getLayoutParams();
        // Height follows the card width at a fixed ratio; a card width of 1040 px gives a height
        // of 455 px. The pager itself keeps the full screen width, and the padding and page margin
        // below set the card inside it.
        param.height = (int) (realCardWidth / 2.2837837837837838);
        param.width = singleCardWidth;
        PlatformLog.i(TAG + "BANNER", "height : " + param.height + "width : " + param.width);
        mBannerViewPager.setLayoutParams(param);

        bannerHelper = new BannerPagerAdapter(this, bannerCards, bannerInfo, bannerClickListener);
        mBannerViewPager.setClipToPadding(false);
        mBannerViewPager.setPageMargin(ScreenUtil.designWidthToPx(10.0f));
        mBannerViewPager.setPadding(ScreenUtil.designWidthToPx(10.0f), 0, ScreenUtil.designWidthToPx(10.0f), 0);

        mBannerViewPager.setAdapter(bannerHelper);//加载适配器

        mBannerViewPager.setOnPageChangeListener(pageChangeListener);

        // Starts on page 1 rather than 0, which pairs with the two extra cards built when there is
        // more than one banner.
        mBannerViewPager.setCurrentItem(1, false);
        mBannerViewPager.startAutoScroll();
    }

}
