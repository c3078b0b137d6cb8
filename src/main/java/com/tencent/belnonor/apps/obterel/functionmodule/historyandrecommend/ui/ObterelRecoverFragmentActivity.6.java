package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.AppCategory;
import com.tencent.belnonor.apps.recommend.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.ObterelYyEntry;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview.RecyclerViewHelper;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import common.display.ScreenUtil;
import feature.flag.SystemFeatures;
import app.obterel.recommend.ObterelRecoverLogic;
import app.valrorex.HistoryRecommendAdapter;
import app.valrorex.SoftItemAdapter;
import app.util4.FileSizeFormat;

public class ObterelRecoverFragmentActivity extends PimBaseActivity {
    private static final String TAG;

    private HistoryRecommendAdapter recoverAdapter;

    private RecyclerView recyclerView;
    private SoftItemAdapter adapter;
    private RecyclerView.RecycledViewPool recycledViewPool;


    public RelativeLayout mBanner;
    public ScrollViewPager mBannerViewPager;
    public ImageView mBg;
    private List<BaseItemInfo> bannerInfos = new ArrayList<BaseItemInfo>();

    private ObterelYyEntry bannerInfo;


    private RelativeLayout bannerContainer;
    private LinearLayout headerContainer;

    protected long lastRefreshTime = 0;

    protected boolean isFilter = false;

    /**
     * Set from the top bar icons after the banner is laid out. These are static, so they are
     * shared by every instance.
     */
    private static float bannerAlphaMax;

    private static float bannerAlphaMin;
    private View topView;
    private View loadingView;
    private static float bannerMarginTop;
    private static float bannerMarginBottom;

    private static float bannerScrollDistance;
    private int bannerTopOffset = 0;
    private List<CardView> bannerCards = new ArrayList<CardView>();
    private int pageIndex = 0;
    private int bannerBottom;
    private VisibleItemReporter exposeHandleThread;

    private int bannerLocationY = 0;
    private int mostUseCount = 0;
    private InstallCenter installHelper;
    private boolean hasRecommendedItems;
    private boolean hasPendingUpdate = false;
    private ObterelViewMostUsedView mostUsedView;

    private ArrayList<RecoverSoftItem> recoverItems = new ArrayList<RecoverSoftItem>();
    private ObterelRecoverLogic recoverManager = null;
    // 已安装的数据
    private List<BaseItemInfo> allItems = new ArrayList<BaseItemInfo>();
    private List<BaseItemInfo> allItems2 = new ArrayList<BaseItemInfo>();
    private List<BaseItemInfo> baseItems = new ArrayList<BaseItemInfo>();
    private List<BaseItemInfo> categoryItems = new ArrayList<BaseItemInfo>();
    private List<BaseItemInfo> newsList = new ArrayList<BaseItemInfo>();
    private List<BaseItemInfo> otherItems = new ArrayList<BaseItemInfo>();
    private ArrayList<RecoverSoftItem> downloadableItems = new ArrayList<RecoverSoftItem>();
    private ArrayList<RecoverSoftItem> allMostUsedItems = new ArrayList<RecoverSoftItem>();

    /**
     * Inflates the banner header and adds it to the list. Sizes and positions are taken once,
     * after the first layout pass.
     */
    private void initBannerView() {
        View bannerView = getLayoutInflater().inflate(R.layout.obterel_item_banner, null);
        mBanner = bannerView.findViewById(R.id.obterel_history_banner);
        mBannerViewPager = bannerView.findViewById(R.id.obterel_historyandrecommend_viewpager);
        headerContainer = bannerView.findViewById(R.id.obterel_history_banner_point_group);
        mBg = bannerView.findViewById(R.id.search_bg);
        // Reset so a rebuild starts with no cards and on the first page.
        bannerCards.clear();
        pageIndex = 0;
        // With no banner data, the banner is hidden and the search background gets a fixed color
        // instead.
        if (bannerInfos.size() <= 0) {
            mBanner.setVisibility(View.GONE);
            mBg.setBackgroundColor(getResources().getColor(R.color.topbar_custome_not_selected));
        } else if (bannerInfos.size() > 0) {
            setupBanner();
        }


        // The banner is added as a list header. Sizes are read in the layout listener below
        // because they are zero until the first layout.
        RecyclerViewHelper.addHeaderView(recyclerView, bannerView);

        bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBanner
                        .getLayoutParams();
                int[] bannerLocation = new int[2];
                mBanner.getLocationOnScreen(bannerLocation);
                // The same array receives each location in turn, so only the values from the most
                // recent call are read below.
                findViewById(R.id.topbar_right_layout).getLocationOnScreen(bannerLocation);
                // 通过右侧的图标计算，得到限制的宽度
                bannerAlphaMax = recyclerView.getWidth() - (bannerLocation[0]);
                findViewById(R.id.obterel_recover_topbar_left).getLocationOnScreen(bannerLocation);
                // 通过左侧的图标的宽度，得到限制的宽度
                bannerAlphaMin = findViewById(R.id.obterel_recover_topbar_left).getWidth();
                RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
                // 通过banner总高度和菜单高度，计算出可变的高度; 这个值就是banner跟随滑动移动的距离
                bannerScrollDistance = bannerView.getHeight() - topParams.height - ScreenUtil.dpToPx((float) 7.5);
                bannerTopOffset = (int) bannerScrollDistance;
                evaluate(1, (int) bannerAlphaMin, ScreenUtil.dpToPx(bannerMarginTop));
                evaluate(1, (int) bannerAlphaMax, ScreenUtil.dpToPx(bannerMarginBottom));

                bannerContainer.setVisibility(View.VISIBLE);

                bannerContainer.getLocationOnScreen(bannerLocation);
                // banner在这个屏幕的y轴位置
                bannerLocationY = bannerLocation[1];
                // The recycler's height is used as the viewport bottom for exposure reporting.
                bannerBottom = recyclerView.getHeight();
                exposeHandleThread.setViewportBottom(bannerBottom);

                // The listener runs only once. removeOnGlobalLayoutListener exists from API 16;
                // older releases only have removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= 16) {
                    bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bannerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }


    /**
     * Linear interpolation: fraction 0 gives startInt and 1 gives endInt. With 0.5, 10 and 30 the
     * result is 20. The result is truncated toward zero, and a null argument throws on unboxing.
     */
    public static int evaluate(float fraction, Integer startInt, Integer endInt) {
        int startValue = startInt;
        int endValue = endInt;
        int value = (int) (startValue + fraction * (endValue - startValue));
        return value;
    }

    private void handleTopicCards(List<BaseItemInfo> topicCards) {
        List<BaseItemInfo> insertFailedCards = new ArrayList<BaseItemInfo>();
        // 判断是不是有活动卡片:
        for (BaseItemInfo base : topicCards) {
            TopicInfo info = (TopicInfo) base;
            String topicTitle = getTopicTitle(info);
            // 第一步就是对活动卡片的插入
            if ((recoverItems != null) && (recoverItems.size() > 0)) {

                int i = 0;
                boolean hasFound = false;
                // If the inner scan finds no match, it leaves i at recoverItems.size(). The card
                // is then added to insertFailedCards exactly once and the while loop ends.
                while (i < recoverItems.size()) {
                    // 通过遍历查找要插入的index的位置
                    for (; i < recoverItems.size(); i++) {
                        RecoverSoftItem currentInfo = recoverItems.get(i);
                        if (currentInfo.viewType == RecoverSoftItem.RecoverViewType.TOPIC_TITLE && currentInfo.category2 == RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND
                                && currentInfo.topicKey.equals(topicTitle)) {
                            hasFound = true;
                            break;
                        }
                    }
                    // 如果查找到了
                    if (hasFound) {
                        // 插入到这个位置
                        List<RecoverSoftItem> lowTagPriority = new ArrayList<RecoverSoftItem>();
                        for (RcmAppInfo rcmAppInfo : info.apps) {
                            RecoverSoftItem recoverItem = buildRecoverItem(rcmAppInfo, DownloadScene.OBTEREL_TOPIC_CARD, RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND);
                            lowTagPriority.add(recoverItem);
                        }
                        insertGroupItems(i, lowTagPriority);

                        for (BaseItemInfo bf : newsList) {
                            TopicInfo topicInfo = ((TopicInfo) bf);
                            if (getTopicTitle(topicInfo).equals(topicTitle)) {
                                topicInfo.apps.addAll(info.apps);
                                break;
                            }
                        }
                        // Only the first matching title is used; later titles with the same key
                        // are not considered.
                        break;
                    } else {
                        insertFailedCards.add(base);
                    }
                }
            } else {
                insertFailedCards.add(base);
            }
        }

        if (insertFailedCards.size() > 0) {
            newsList.addAll(insertFailedCards);
            // Cards without a matching title, or every card when recoverItems is empty, are kept
            // in newsList and dispatched together in one call.
            dispatchCards(RecoverSoftItem.RecoverCategory.TOPIC_RECOMMEND, DownloadScene.OBTEREL_TOPIC_CARD, insertFailedCards, true, false);
        }
    }


    private void handleClassifyCards(List<BaseItemInfo> classifyCards) {
        FileLog.logInfo(TAG, "\u5f00\u59cb\u5904\u7406\u5206\u7c7b\u5361\u7247");

        List<BaseItemInfo> insertFailedCards = new ArrayList<BaseItemInfo>();
        for (BaseItemInfo base : classifyCards) {
            TopicInfo info = (TopicInfo) base;
            AppCategory category = getTopicType(info);
            if ((recoverItems != null) && (recoverItems.size() > 0)) {
                int currentPos = 0;
                boolean hasFound = false;
                if ((recoverItems.size() > 0)) {
                    for (int i = 0; i < recoverItems.size(); i++) {
                        RecoverSoftItem currentInfo = recoverItems.get(i);
                        if (currentInfo.viewType == RecoverSoftItem.RecoverViewType.TOPIC_TITLE &&
                                currentInfo.category2 == RecoverSoftItem.RecoverCategory.CLASSIFY) {

                            // 取下一个，看取到什么东西
                            RecoverSoftItem nextItem = recoverItems.get(i + 1);
                            if (nextItem.category == category) {
                                currentPos = i;
                                hasFound = true;
                                break;
                            }
                        }
                    }
                    FileLog.logInfo(TAG, "\u5f00\u59cb\u5904\u7406\u5206\u7c7b\u5361\u7247_\u627e\u5230\u4e86\uff1f" + hasFound);
                    // 如果找到了，就插入
                    if (hasFound) {
                        List<RecoverSoftItem> lowTagPriority = new ArrayList<RecoverSoftItem>();
                        for (RcmAppInfo rcmAppInfo : info.apps) {
                            RecoverSoftItem recoverItem = buildRecoverItem(rcmAppInfo, DownloadScene.OBTEREL_SOFT_LIST, RecoverSoftItem.RecoverCategory.CLASSIFY);
                            lowTagPriority.add(recoverItem);
                        }
                        // currentPos is the index of the matching TOPIC_TITLE row.
                        insertGroupItems(currentPos, lowTagPriority);

                        for (BaseItemInfo bf : baseItems) {
                            TopicInfo topicInfo = ((TopicInfo) bf);

                            AppCategory type = getTopicType(topicInfo);
                            if (isSameTopicType(type, category)) {
                                topicInfo.apps.addAll(info.apps);
                                break;
                            }
                        }
                    } else {
                        insertFailedCards.add(base);
                    }
                }
            } else {
                insertFailedCards.add(base);
            }

        }

        if (insertFailedCards.size() > 0) {
            // Unmatched classify cards are kept in baseItems before being dispatched, like the
            // topic cards above.
            baseItems.addAll(insertFailedCards);
            dispatchCards(RecoverSoftItem.RecoverCategory.CLASSIFY, DownloadScene.OBTEREL_SOFT_LIST, insertFailedCards, false, true);
        }
        FileLog.logInfo(TAG, "\u5904\u7406\u5206\u7c7b\u5361\u7247\u5b8c\u6bd5");
    }

    // 取得最新的状态
    private RecoverSoftItem buildRecoverItem(BaseItemInfo baseItemInfo, DownloadScene downloadScene, RecoverSoftItem.RecoverCategory category) {
        RecoverSoftItem item = recoverManager.toRecoverItem(baseItemInfo);
        item.downloadScene = downloadScene;
        item.category2 = category;
        item.viewType = RecoverSoftItem.RecoverViewType.DATA;
        // 在已安装列表中，应该直接显示已安装
        if (allItems.contains(baseItemInfo)) {

            item.downloadStatus = DownloadStatus.INSTALL_SUCCESS;
        } else {

            DownloadInfo taskStatus = DownloadCenter.getInstance()
                    .getTaskStatus(item.packageName);
            // 设置item的信息为当前的下载任务信息
            item.savePath = taskStatus.savePath;
            item.downloadStatus = taskStatus.status;
            item.progress = taskStatus.progress;
            // A paused task whose progress equals 3 is shown as WIFI_WAITING instead of PAUSE.
            if (taskStatus.status == DownloadStatus.PAUSE
                    && taskStatus.progress == 3) {
                item.downloadStatus = DownloadStatus.WIFI_WAITING;
            }
            item.attempts = taskStatus.attempts;
            item.sizeBytes = taskStatus.sizeBytes;
            // The formatter receives fileSize / 1024, so a fileSize of 3072 passes 3. This text is
            // overwritten below when the item has a download button.
            item.sizeText = FileSizeFormat.formatSizeMinimal(item.fileSize / 1024);

            // 这里也需要进行处理，要不然在一些情况下，这里的下载链接仍然是空的
            if (TextUtils.isEmpty(item.downloadUrl) && !TextUtils.isEmpty(taskStatus.url)) {
                item.downloadUrl = taskStatus.url;
                item.md5 = taskStatus.md5;
            }

            if (!item.hasDownloadButton) {
                mostUseCount++;
            }


            if (item.hasDownloadButton) {
                item.buttonText = getString(R.string.obterel_download);
                item.sizeText = getString(R.string.obterel_mainui_classify_recommend);
            }


            recoverManager.putItem(baseItemInfo.packageName, item);
        }
        // 如果取到了tag的话, 需要设置下
        if (!TextUtils.isEmpty(baseItemInfo.subtitle)) {
            item.buttonText = baseItemInfo.subtitle;
        }

        return item;
    }


    private void handleSingleCards(List<BaseItemInfo> singleCards) {
        // An empty list changes nothing.
        if (singleCards.size() == 0) {
            return;
        }
        // 没有任何的分类信息的Card
        List<BaseItemInfo> categoryItems2 = mergeTopicsByKey(singleCards, categoryItems);
        categoryItems.addAll(categoryItems2);

        List<RecoverSoftItem> newRecover = toRecoverItems(singleCards);
        if (categoryItems2.size() > 0) {
            recoverItems.addAll(newRecover);
        }
    }

    private List<RecoverSoftItem> toRecoverItems(List<BaseItemInfo> singleCards) {
        List<RecoverSoftItem> recoverSoftItems = new ArrayList<RecoverSoftItem>();
        for (BaseItemInfo base : singleCards) {
            RecoverSoftItem item = recoverManager.toRecoverItem(base);
            // 设置为是单卡的数据类型
            item.viewType = RecoverSoftItem.RecoverViewType.SINGLE_CARD;
            item.downloadScene = DownloadScene.OBTEREL_SINGLE_CARD;
            // Only RcmAppInfo entries get download state here; other entries keep what
            // toRecoverItem set.
            if (base instanceof RcmAppInfo) {
                RcmAppInfo rcmAppInfo = (RcmAppInfo) base;
                // 直接使用RcmAppInfo
                item.sizeText = rcmAppInfo.brief;
                // The first screenshot becomes the card image; defaultIcon is used when there are
                // none.
                if (rcmAppInfo.screenshotUrls != null && rcmAppInfo.screenshotUrls.size() > 0) {
                    item.iconUrl = rcmAppInfo.screenshotUrls.get(0);
                } else {
                    item.iconUrl = item.defaultIcon;
                }

                // 在已安装列表中，应该直接显示已安装
                if (allItems.contains(base)) {

                    item.downloadStatus = DownloadStatus.INSTALL_SUCCESS;
                } else {

                    DownloadInfo taskStatus = DownloadCenter.getInstance()
                            .getTaskStatus(item.packageName);
                    // 设置item的信息为当前的下载任务信息
                    item.savePath = taskStatus.savePath;
                    item.downloadStatus = taskStatus.status;
                    item.progress = taskStatus.progress;
                    if (taskStatus.status == DownloadStatus.PAUSE
                            && taskStatus.progress == 3) {
                        item.downloadStatus = DownloadStatus.WIFI_WAITING;
                    }
                    item.attempts = taskStatus.attempts;
                    item.sizeBytes = taskStatus.sizeBytes;
                    // 这里也需要进行处理，要不然在一些情况下，这里的下载链接仍然是空的
                    if (TextUtils.isEmpty(item.downloadUrl) && !TextUtils.isEmpty(taskStatus.url)) {
                        item.downloadUrl = taskStatus.url;
                        item.md5 = taskStatus.md5;
                    }
                }

            }
            // Each single card keeps its source entry in items.
            item.items.add(base);
            recoverSoftItems.add(item);
        }
        return recoverSoftItems;
    }

    /**
     * Converts all of categoryItems, including entries merged earlier by handleSingleCards. An
     * empty list adds nothing.
     */
    private void flushSingleCards() {
        List<RecoverSoftItem> item = toRecoverItems(categoryItems);
        if (categoryItems.size() > 0) {
            if (item.size() > 0) {
                recoverItems.addAll(item);
            }
        }
    }


    private void addMostUsedItems(List<BaseItemInfo> baseItemInfos) {
        if (baseItemInfos.size() > 0) {
            processMostUsedItems(baseItemInfos);
            // This must run after processMostUsedItems, which may remove installed entries from
            // baseItemInfos when the feature check reports unsupported.
            allItems2.addAll(baseItemInfos);
            recoverAdapter.notifyDataSetChanged();
        }
    }


    public enum ListType {
        MOST_USE,
        GAME_CONFIG,
    }

    /**
     * Builds most-used items and sorts them into downloadableItems and allMostUsedItems, then sets
     * the section's title and visibility. These lists and the two flags are fields that this
     * method never clears, so repeated calls accumulate.
     */
    private void processMostUsedItems(List<BaseItemInfo> baseItemInfos) {


        // 判断是否需要展示立即下载
        if (baseItemInfos != null && baseItemInfos.size() > 0) {
            Iterator<BaseItemInfo> iterator = baseItemInfos.iterator();
            while (iterator.hasNext()) {
                BaseItemInfo baseItemInfo = iterator.next();
                // 对于所有的数据集进行判断
                if (baseItemInfo instanceof RcmAppInfo) {

                    RecoverSoftItem item = recoverManager.toRecoverItem(baseItemInfo);
                    item.priority = ((RcmAppInfo) baseItemInfo).priority;

                    // 最有用的软件卡片需要这样处理
                    item.downloadScene = DownloadScene.OBTEREL_MOST_USEFUL_RECOVER;

                    DownloadInfo taskStatus = DownloadCenter.getInstance()
                            .getTaskStatus(item.packageName);
                    // 设置item的信息为当前的下载任务信息
                    item.savePath = taskStatus.savePath;
                    item.downloadStatus = taskStatus.status;
                    item.progress = taskStatus.progress;
                    if (taskStatus.status == DownloadStatus.PAUSE
                            && taskStatus.progress == 3) {
                        item.downloadStatus = DownloadStatus.WIFI_WAITING;
                    }

                    // 这里也需要进行处理，要不然在一些情况下，这里的下载链接仍然是空的
                    if (TextUtils.isEmpty(item.downloadUrl) && !TextUtils.isEmpty(taskStatus.url)) {
                        item.downloadUrl = taskStatus.url;
                        item.md5 = taskStatus.md5;
                    }
                    item.attempts = taskStatus.attempts;
                    item.sizeBytes = taskStatus.sizeBytes;
                    // Tasks in these statuses count toward downloadableItems; WAITING, START,
                    // RUNNING and INSTALL_SUCCESS do not.
                    if ((taskStatus.status == DownloadStatus.PRE_DOWNLOADED)
                            || (taskStatus.status == DownloadStatus.NORMAL)
                            || (taskStatus.status == DownloadStatus.FAIL)
                            || (taskStatus.status == DownloadStatus.PAUSE)
                            || (taskStatus.status == DownloadStatus.FINISH)
                            || (taskStatus.status == DownloadStatus.INSTALL_FAIL)) {
                        // 则添加为可任务
                        downloadableItems.add(item);
                    }
                    allMostUsedItems.add(item);
                    // Not installed: needsDownload is set. Entries without a download button set
                    // both flags and count toward mostUseCount.
                    if (!allItems.contains(baseItemInfo)) {
                        // 修改文案为立即下载
                        if (item.hasDownloadButton) {
                            item.buttonText = getString(R.string.obterel_download);
                        }

                        item.needsDownload = true;
                        if (!item.hasDownloadButton) {
                            hasRecommendedItems = true;
                            hasPendingUpdate = true;
                        } else {
                            item.sizeText = FileSizeFormat.formatSizeMinimal(item.fileSize / 1024);
                        }
                        if (!item.hasDownloadButton) {
                            mostUseCount++;
                        }

                    } else {

                        // On unsupported systems, installed apps are dropped from both lists and
                        // the input instead of being offered as updates.
                        if (SystemFeatures.isUnsupported()) {
                            downloadableItems.remove(item);
                            allMostUsedItems.remove(item);
                            // Removing through the iterator also drops the entry from the caller's
                            // list, so addMostUsedItems stores only the remaining entries in
                            // allItems2.
                            iterator.remove();
                            continue;
                        }
                        // 将场景修改为mostUsedUpdate
                        item.downloadScene = DownloadScene.OBTEREL_MOST_USEFUL_UPDATE;
                        item.buttonText = getString(R.string.obterel_download_update);
                        hasRecommendedItems = true;
                        hasPendingUpdate = true;
                        item.needsDownload = false;
                    }

                }
            }

            if (downloadableItems.size() > 0) {
                mostUsedView.getMostUseLayout().setVisibility(View.VISIBLE);
                // Once any entry has set hasRecommendedItems, entries with a download button show
                // the hot-soft text instead of their size.
                if (hasRecommendedItems) {
                    for (RecoverSoftItem item : downloadableItems) {
                        if (item.hasDownloadButton) {
                            item.sizeText = getString(R.string.obterel_most_use_hot_soft);
                        }
                    }

                    for (RecoverSoftItem item : allMostUsedItems) {
                        if (item.hasDownloadButton) {
                            item.sizeText = getString(R.string.obterel_most_use_hot_soft);
                        }
                    }
                    mostUsedView.setTitle(getString(R.string.obterel_most_use_download_num));
                } else {
                    // Otherwise every downloadable item gets the OBTEREL_PHONE_NEED scene, and the
                    // title shows how many there are.
                    for (RecoverSoftItem item : downloadableItems) {
                        item.downloadScene = DownloadScene.OBTEREL_PHONE_NEED;
                    }
                    mostUsedView.setTitle(getString(R.string.obterel_most_use_download_num_recommend, downloadableItems.size()));
                }
            } else {
                // The height is set to 0 as well as GONE so the section takes no space.
                mostUsedView.getMostUseLayout().getLayoutParams().height = 0;
                mostUsedView.getMostUseLayout().requestLayout();
                mostUsedView.getMostUseLayout().setVisibility(View.GONE);


                int recoveringNumber = 0;

                for (RecoverSoftItem recoverSoftItem : downloadableItems) {
                    boolean isRecoveringItem = recoverSoftItem.downloadStatus == DownloadStatus.WAITING
                            || recoverSoftItem.downloadStatus == DownloadStatus.START
                            || recoverSoftItem.downloadStatus == DownloadStatus.RUNNING;
                    if (isRecoveringItem) {
                        recoveringNumber += 1;
                    }
                }

                if (recoveringNumber > 0) {
                    mostUsedView.setTitle(getString(R.string.obterel_manage_most_recovering, recoveringNumber));
                } else {
                    mostUsedView.setTitle(getString(R.string.obterel_mainui_most_use_all_recover));

                }
            }


        } else if (downloadableItems.size() == 0) {
            // Reached when baseItemInfos is null or empty and no earlier call left downloadable
            // items. If downloadableItems is non-empty from an earlier call, the view is left
            // unchanged.
            mostUsedView.getMostUseLayout().setVisibility(View.GONE);
            mostUsedView.setTitle(getString(R.string.obterel_mainui_most_use_all_recover));
        }
    }
}
