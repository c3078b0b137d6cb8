/*
 * Loads the game page's data on a background thread and lays it out as one flat list of positions
 * for a grid adapter. loadData fills the banner items, the topics with their apps and the
 * recommended package games. getItemCount, getItem, getItemType, getItemOrientation and
 * findItemPosition all walk the same layout: an optional banner (1 slot), an optional package
 * section (title plus scroll list, 2 slots), then, for each topic, a title, a card top, its apps,
 * empty slots padding the apps to a multiple of four, and a card end. Each topic shows at most
 * eight apps, and its download state lives in topicSoftItems, keyed by topicId. Until loadData
 * finishes, every list is empty and the count is zero.
 */
package com.tencent.belnonor.apps.gamereservate.uiv2.data.accessor;

import android.text.TextUtils;

import com.tencent.belnonor.apps.gamereservate.gamepackage.AutoDetectViewModel;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CInstalledPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadState;
import com.tencent.belnonor.apps.obterel.download.object.PerReqViewModel;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import dataloader.DataBindable;

import gameitem.CardTopItem;
import gameitem.HeadBindable;

/**
 * 数据加载与访问
 */
public class GamePageDataAccessor {

    /**
     * Item Type
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ITEM_TYPE {
        int BANNER = 1;
        int TITLE = 2;

        //普通游戏item类型
        int CARD_TOP = 9;
        /**
         * Example: with a banner, package games and one topic of 5 apps, positions 5 to 9 are
         * GAME_NORMAL, 10 to 12 are GAME_NORMAL_EMPTY_ITEM and 13 is CARD_END.
         */
        int GAME_NORMAL = 4;
        int CARD_END = 5;

        int GAME_NORMAL_EMPTY_ITEM = 6;

        int GAME_GIFT_ITEM = 7;

        int GAME_GIFT_EMPTY_ITEM = 8;

        int PACKAGE_SCROLL_LIST = 10;
    }

    /**
     * Item Orientation
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ITEM_ORIENTATION {
        int LEFT = 0;
        int MIDDLE = 1;
        int RIGHT = 2;
    }

    /**
     * Item Span
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ITEM_TYPE_SPAN {
        int BANNER_SPAN = 12;
        int TITLE_SPAN = 12;
        int DEFAULT_SPAN = 12;

        /**
         * Against the full-width 12, a span of 3 puts four game items in a row, the same four used
         * by getEmptySlotCount and getItemOrientation.
         */
        int GAME_NORMAL_SPAN = 3;
        int GAME_GIFT_SPAN = 3;

        int CARD_END_SPAN = 12;
    }

    /**
     * 回调数据
     */
    public interface DataLoadListener {
        void onDataLoaded(boolean empty);
    }

    private static final String TAG = "GamePageDataAccessor";

    /**
     * The only volatile field; loadData assigns it last, after topicSoftItems has been rebuilt, so
     * a reader that sees the new topics also sees their converted items.
     */
    private volatile List<TopicInfo> topics = new ArrayList<>();
    /**
     * The topics currently being prepared; trimTopicApps and convertTopicApps read this list
     * rather than topics.
     */
    private List<TopicInfo> loadingTopics = new ArrayList<>();
    /**
     * The package games that are actually shown; getPackageCount and getItem use this list, while
     * packageGames keeps the last loaded list so that setPackageGamesShown(true) can restore it.
     */
    private List<CPackageGameInfo> displayedPackageGames = new ArrayList<>();
    private List<CPackageGameInfo> packageGames = new ArrayList<>();//未被隐藏

    private gameitem.BannerData bannerData = new gameitem.BannerData();
    private AutoDetectViewModel packageManager = AutoDetectViewModel.getInstance();

    //key  ---- SoftItem
    private Map<String, List<SoftItem>> topicSoftItems = new HashMap<>();
    /**
     * The full, untrimmed app list of each topic, handed to the topic title item; the grid itself
     * shows at most eight apps.
     */
    private Map<String, List<RcmAppInfo>> topicRecommendItems = new HashMap<>();

    /**
     * 异步加载数据
     * 通过 DataLoadListener listener 通知调用
     */
    public void loadData(final DataLoadListener listener) {
        threadpool.TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final datasource.TopicDataSource repository = new DataBindable();
                // Counts down once in each of the two callbacks below, so the listener runs only
                // after both the topic load and the package load have reported.
                final CountDownLatch asyncWait = new CountDownLatch(2);
                repository.load(0, new datasource.TopicDataSource.Callback() {
                    @Override
                    public void onLoaded(datasource.TopicDataSource.Status status, List<BaseItemInfo> bannerItemInfos, List<TopicInfo> topicInfos, boolean hasMore, int editionType) {
                        // Any status other than SUCCESS leaves the banner and topics from the
                        // previous load in place, and still counts down.
                        switch (status) {
                            case SUCCESS:
                                if (bannerItemInfos != null) {
                                    bannerData.items = bannerItemInfos;
                                }
                                if (topicInfos != null) {
                                    loadingTopics = topicInfos;
                                    // The order matters: the trim caps each topic at eight apps
                                    // before conversion, so at most eight SoftItems are made per
                                    // topic.
                                    trimTopicApps();
                                    convertTopicApps();
                                    topics = topicInfos;
                                }
                                break;
                            default:
                                break;
                        }
                        asyncWait.countDown();
                    }
                });

                packageManager.loadPackageGames(new AutoDetectViewModel.PackageGamesListener() {
                    @Override
                    public void onPackageGamesLoaded(List<CInstalledPackageGameInfo> packageInfoes, List<CInstalledPackageGameInfo> showRedupGames, List<CPackageGameInfo> recommendGames) {
                        if (recommendGames != null) {
                            packageGames = recommendGames;
                        }

                        /**
                         * 远程控制包游戏入口
                         */
                        boolean entranceLabel = prefs.SharedPrefsSettings.getInstance().getBoolean("KY_GA_CE_EL", true);
                        // When the remote switch is off, packageGames is still updated but the
                        // shown list is not, and hasPackageGames also reports false while the
                        // switch is off.
                        if (entranceLabel && recommendGames != null) {
                            displayedPackageGames = recommendGames;
                        }
                        asyncWait.countDown();
                    }
                });

                try {
                    // If the wait is interrupted, the stack trace is printed and the listener is
                    // still notified with whatever data is present.
                    asyncWait.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    // The page counts as empty only when neither package games nor topics are
                    // shown; the banner is not considered. The callback runs on the task runner
                    // thread, not the caller's.
                    boolean empty = (displayedPackageGames == null || displayedPackageGames.size() == 0) &&
                            (topics == null || topics.size() == 0);
                    listener.onDataLoaded(empty);
                }
            }
        });
    }

    public void setPackageGamesShown(boolean shown) {
        if (shown) {
            displayedPackageGames = packageGames;
        } else {
            // Hiding replaces the list with a new empty one, so the two package slots disappear
            // from the layout.
            displayedPackageGames = new ArrayList<>();
        }
    }

    public List<TopicInfo> getTopics() {
        return topics;
    }

    public gameitem.BannerData getBannerData() {
        return bannerData;
    }

    /**
     * 是否有Banner
     */
    public boolean hasBanner() {
        return bannerData != null && (bannerData.items != null && bannerData.items.size() > 0);
    }

    /**
     * 是否有游戏包卡片数据
     */
    public boolean hasPackageGames() {
        boolean entranceLabel = prefs.SharedPrefsSettings.getInstance().getBoolean("KY_GA_CE_EL", true);
        return displayedPackageGames != null && displayedPackageGames.size() != 0 && entranceLabel;
    }

    /**
     * Merges a download update into the cached SoftItem that matches it and returns that item's
     * adapter position, or -1 when no topic holds it. A match is the same uniqueKey, a uniqueKey
     * equal to the cached item's name, or the same appId. Update fields holding -1, null or an
     * invalid string leave the cached value unchanged.
     */
    public int findItemPosition(SoftItem softItem) {

        int topicSectionStart = getTopicSectionStart();
        int reserveItemCount = 2;//标题+TOP
        int effectivePos = topicSectionStart;
        for (TopicInfo topic : topics) {
            // Skips the topic's title and card top, so the first app of a topic at start S sits at
            // S+2.
            effectivePos += reserveItemCount;//matched header item
            int emptyItemCount = getEmptySlotCount(topic.apps.size());

            for (SoftItem itemInPool : topicSoftItems.get(topic.topicId)) {
                boolean isEqual = softItem.uniqueKey.equals(itemInPool.uniqueKey)
                        || softItem.uniqueKey.equals(itemInPool.name)
                        || softItem.appId.equals(itemInPool.appId);
                if (isEqual) {

                    //status changed
                    if (softItem.downloadMode != null) {
                        itemInPool.downloadMode = softItem.downloadMode;
                    }
                    //download speed
                    if (softItem.speed != -1) {
                        itemInPool.speed = softItem.speed;
                    }

                    //download progress
                    if (softItem.downloadCount != -1) {
                        itemInPool.downloadCount = softItem.downloadCount;
                    }

                    if (softItem.position != -1) {
                        itemInPool.position = softItem.position;
                    }
                    //修改下载连接
                    if (StringUtil.isValid(softItem.extraOne)) {
                        itemInPool.extraOne = softItem.extraOne;
                    }

                    if (StringUtil.isValid(softItem.extraText)) {
                        itemInPool.extraText = softItem.extraText;
                    }

                    // Example: for the third app of the first topic, with a banner and package
                    // games shown, this returns 3 + 2 + 2 = 7.
                    return effectivePos;
                } else {
                    effectivePos++;
                }
            }

            // Moves past the card end and the padding slots, which lands exactly on the next
            // topic's title position.
            effectivePos++;
            effectivePos += emptyItemCount;

        }
        return -1;
    }

    /**
     * 将AppInfo转换为SoftItem
     */
    private void convertTopicApps() {

        // Starts from a copy of the existing map, so topics from earlier loads keep their entries,
        // and the result is swapped in as one assignment.
        Map<String, List<SoftItem>> convertedItems = new HashMap<>(topicSoftItems);
        for (TopicInfo topicInfo : loadingTopics) {
            List<SoftItem> softItems = new ArrayList<SoftItem>();
            if (topicInfo.apps == null) {
                // A null app list becomes empty, so later size() calls in the layout code work for
                // this topic.
                topicInfo.apps = new ArrayList<>();
            }
            for (RcmAppInfo appInfo : topicInfo.apps) {
                SoftItem softItem = converter.SoftItemConverter.convert(appInfo);

                // Installed apps are marked INSTALL_SUCCESS, and the download center is not
                // queried for them.
                if (isAppInstalled(appInfo)) {
                    softItem.downloadMode = DownloadState.INSTALL_SUCCESS;
                } else {
                    PerReqViewModel pi = DownloadCenter.getInstance().getDownloadInfo(softItem.uniqueKey);
                    // Also stores the pause reason in position, which findItemPosition later
                    // overwrites from updates.
                    softItem.language = pi.localPath;
                    softItem.downloadMode = pi.downloadState;
                    softItem.position = pi.pauseReason;
                    // Wifi wait
                    if (pi.downloadState == DownloadState.PAUSE && pi.pauseReason == 3) {
                        softItem.downloadMode = DownloadState.WIFI_WAITING;
                    }
                    // The download center's URL and tag are used only when the converted item has
                    // no URL of its own.
                    if (TextUtils.isEmpty(softItem.extraOne) && !TextUtils.isEmpty(pi.downloadUrl)) {
                        softItem.extraOne = pi.downloadUrl;
                        softItem.downloadUrlTag = pi.downloadUrlTag;
                    }
                    softItem.downloadCount = pi.downloadProgress;
                    softItem.speed = pi.downloadSpeed;
                }
                softItems.add(softItem);
            }
            convertedItems.put(topicInfo.topicId, softItems);
        }
        topicSoftItems = convertedItems;
    }

    /**
     * Item Count
     */
    public int getItemCount() {
        // Example: a banner, package games and one topic of 5 apps give 1 + 2 + (5 + 3 + 3) = 14.
        return getBannerCount() + getPackageCount() + getTopicItemTotal();
    }

    /**
     * Returns the data object shown at the given position
     */
    public Object getItem(int relativePosition) {
        Logger.i(TAG, "getData position " + relativePosition);
        //no data
        if (relativePosition >= getItemCount()) {
            // Positions past the end, and positions that match no section below, return null.
            return null;
        }

        if (hasBanner() && relativePosition == getFirstOffset()) {
            Logger.i(TAG, "getData  BANNER");
            return bannerData;
        }
        int counter = getPackageSectionStart();

        if (getPackageCount() > 0) {
            /**
             * Package title
             */
            if (relativePosition == counter) {
                gameitem.TitleItem titleItemInfo = new gameitem.TitleItem();
                // The title carries only the count; the list itself goes into the next slot's
                // HeadBindable.
                titleItemInfo.packageGameCount = displayedPackageGames.size();
                Logger.i(TAG, "getData  gameTopicTitleItem");
                return titleItemInfo;
            } else {
                counter++;
            }

            /**
             * Data
             */
            if (relativePosition == counter) {
                HeadBindable item = new HeadBindable();
                item.packageGames = displayedPackageGames;
                return item;
            }
        }

        int dataStart = getTopicSectionStart();
        for (TopicInfo topicInfo : topics) {
            List<SoftItem> softItems = topicSoftItems.get(topicInfo.topicId);
            int emptyItems = getEmptySlotCount(topicInfo.apps.size());
            counter = dataStart;
            if (relativePosition == counter) {
                /**
                 * Title
                 */
                gameitem.TitleItem titleItemInfo = new gameitem.TitleItem();
                titleItemInfo.topic = topicInfo;
                // Gets the full, untrimmed list saved by trimTopicApps, which always stores an
                // ArrayList, so the cast matches.
                titleItemInfo.allApps = (ArrayList<RcmAppInfo>) topicRecommendItems.get(topicInfo.topicId);
                Logger.i(TAG, "getData  gameTopicTitleItem");
                return titleItemInfo;
            }
            counter++;
            if (relativePosition == counter) {
                //topic view header
                Logger.i(TAG, "getData  card Top");
                return new CardTopItem();
            }
            counter++;
            if (relativePosition >= counter && relativePosition < counter + topicInfo.apps.size()) {
                //App data
                Logger.i(TAG, "getData  soft Item");
                // The offset of 2 skips the title and the card top; for example, position 9 with
                // dataStart 3 gives index 4, the fifth app.
                int index = relativePosition - dataStart - 2;
                Logger.i(TAG, "item : " + softItems.get(index).name);
                return softItems.get(index);
            }
            counter += topicInfo.apps.size();
            if (relativePosition >= counter && relativePosition < counter + emptyItems) {
                //EmptyItem
                Logger.i(TAG, "getData EmptyItem");
                return new gameitem.EmptyItem();
            }
            counter += emptyItems;
            if (relativePosition == counter) {
                //topic view bottom
                Logger.i(TAG, "getData card Bottom");
                return new gameitem.CardBottomItem();
            }
            // Adds the title, card top and card end (3 slots) plus the apps and the padding, which
            // reaches the next topic's title.
            dataStart += 3;
            dataStart += softItems.size() + emptyItems;
        }

        return null;
    }

    /**
     * Returns how many blank slots fill the last row of four: 5 apps gives 1 and then 3, 8 apps
     * gives 0 and then 0, and 0 apps gives 0.
     */
    private int getEmptySlotCount(int itemCount) {
        int remainder = itemCount % 4;
        if (remainder == 0) {
            remainder = 4;
        }
        return 4 - remainder;
    }


    /**
     * Get item orientation for GridLayoutManager
     */
    public int getItemOrientation(int relativePosition) {

        // Only grid cells get LEFT or RIGHT; every other item type falls through to MIDDLE at the
        // end.
        if (getItemType(relativePosition) == ITEM_TYPE.GAME_NORMAL
                || getItemType(relativePosition) == ITEM_TYPE.GAME_NORMAL_EMPTY_ITEM
                || getItemType(relativePosition) == ITEM_TYPE.GAME_GIFT_ITEM
                || getItemType(relativePosition) == ITEM_TYPE.GAME_GIFT_EMPTY_ITEM) {

            int dataStart = getTopicSectionStart();
            for (TopicInfo topicInfo : topics) {
                int emptyItems = getEmptySlotCount(topicInfo.apps.size());
                int startItemOfTopic = dataStart;

                // The range covers both the apps and the padding slots of this topic, so empty
                // cells get a column too.
                if (relativePosition > startItemOfTopic + 1 && relativePosition < startItemOfTopic + 2 + topicInfo.apps.size() + emptyItems) {
                    //App data
                    int mainIndex = relativePosition - startItemOfTopic - 2;
                    // The column within the row of four: with a topic at 3, position 9 gives 4 % 4
                    // = 0 (LEFT), and position 12 gives 7 % 4 = 3 (RIGHT).
                    int realIndex = mainIndex % 4;
                    if (realIndex == 0) {
                        Logger.i(TAG, relativePosition + "     LEFT");
                        return ITEM_ORIENTATION.LEFT;
                    } else if (realIndex == 3) {
                        Logger.i(TAG, relativePosition + "     RIGHT");
                        return ITEM_ORIENTATION.RIGHT;
                    } else
                        Logger.i(TAG, relativePosition + "     MIDDLE");
                    return ITEM_ORIENTATION.MIDDLE;
                }
                dataStart += 3;
                dataStart += topicInfo.apps.size() + emptyItems;
            }
        }

        Logger.i(TAG, relativePosition + "     MIDDLE");
        return ITEM_ORIENTATION.MIDDLE;
    }

    /**
     * Get item type
     */
    public int getItemType(int relativePosition) {
        //banner
        if (hasBanner() && relativePosition == getFirstOffset()) {
            return ITEM_TYPE.BANNER;
        }
        int counter = getPackageSectionStart();

        /**
         * Package title
         */
        if (getPackageCount() > 0) {
            if (relativePosition == counter) {
                return ITEM_TYPE.TITLE;
            }
            counter++;

            if (relativePosition == counter) {
                return ITEM_TYPE.PACKAGE_SCROLL_LIST;
            }
            counter++;
        }

        // Starts after the package slots, which have already been counted into counter, so this
        // equals getTopicSectionStart().
        int dataStart = counter;
        for (TopicInfo topicInfo : topics) {
            int topicItems = topicInfo.apps.size();
            int emptyItemCount = getEmptySlotCount(topicItems);
            if (relativePosition == dataStart) {
                return ITEM_TYPE.TITLE;
            }
            //topic video pic.Top
            counter = dataStart + 1;
            if (relativePosition == counter) {
                return ITEM_TYPE.CARD_TOP;
            }

            //general game item
            counter++;
            if (relativePosition >= counter && relativePosition < counter + topicItems) {
                return ITEM_TYPE.GAME_NORMAL;
            }

            //EmptyItem
            counter += topicItems;
            if (relativePosition >= counter && relativePosition < counter + emptyItemCount) {
                return ITEM_TYPE.GAME_NORMAL_EMPTY_ITEM;
            }
            //topic view bottom
            counter += emptyItemCount;
            if (relativePosition == counter) {
                return ITEM_TYPE.CARD_END;
            }
            //offset
            dataStart = counter + 1;
        }

        // Positions outside every section also report GAME_NORMAL.
        return ITEM_TYPE.GAME_NORMAL;
    }

    public boolean isAppInstalled(RcmAppInfo appInfo) {
        return apputil.AppInstallChecker.isInstalled(bratetec.AppContextHolder.context, appInfo.packageName);
    }

    /**
     * Calculate real index of data
     */

    private int getBannerCount() {
        return hasBanner() ? 1 : 0;
    }

    private int getPackageSectionStart() {
        return getFirstOffset() + getBannerCount();
    }

    private int getPackageCount() {
        // The package section takes two slots, a title and a horizontal list, or none at all.
        return hasPackageGames() ? 2 : 0;
    }


    private int getTopicSectionStart() {
        return getPackageSectionStart() + getPackageCount();
    }

    private int getTopicItemTotal() {
        // Each topic reserves three extra slots: the title, the card top and the card end.
        int reserveSlotsForHeadTail = topics.size();
        int total = 0;
        for (TopicInfo topicInfo : topics) {
            int emptyItemCount = getEmptySlotCount(topicInfo.apps.size());
            total += topicInfo.apps.size() + emptyItemCount;
        }
        // When every topic has no apps, the topic section counts as zero slots, headers included.
        if (total != 0) {
            total += reserveSlotsForHeadTail * 3;
        }
        return total;
    }

    private void trimTopicApps() {
        Map<String, List<RcmAppInfo>> recommendItems = new HashMap<>(topicRecommendItems);
        for (TopicInfo topicInfo : loadingTopics) {
            if (topicInfo.apps != null) {
                ArrayList<RcmAppInfo> all = new ArrayList<>();
                all.addAll(topicInfo.apps);
                // The full list is copied before the cap, so the title item can still offer every
                // app of the topic.
                recommendItems.put(topicInfo.topicId, all);
                if (topicInfo.apps.size() > 8) {
                    // subList returns a view of the first eight apps: with 11 apps the grid shows
                    // two full rows and no padding.
                    topicInfo.apps = topicInfo.apps.subList(0, 8);
                }
            }
        }
        topicRecommendItems = recommendItems;
    }

    private int getFirstOffset() {
        // Every position computation starts here, so the banner, when present, is at position 0.
        return 0;
    }
}
