/*
 * Loads the game page's data and maps it onto a flat list of rows for a grid RecyclerView.
 * loadData fetches cards and game packages at once on a background thread and waits for both
 * before reporting whether the page is empty. The row layout is an optional banner row, two
 * package rows when packages are shown, and then, for each topic, a title, a card top, its app
 * items, padding cells up to a multiple of four, and a card bottom. getItemCount, getItem,
 * getItemType, getSpanIndex and updateItem each walk this same layout over the shared state, so a
 * change to one needs the same change in the others.
 */
package app.game.manager;

import android.text.TextUtils;

import app.AppContext;
import executor.BackgroundExecutor;
import app.install3.PackageChecker;
import app.loadcallback.CardListLoader;
import app.loaderimpl.CardListLoaderImpl;
import app.recommend.model.EmptyInfo;
import app.recommend.model.GamePackageList;
import app.recommend.model.ItemListHolder;
import app.recommend.model.PlaceholderInfo;
import app.recommend.model.ReservedInfo;
import app.recommend.model.TopicRecommendation;
import app.obterel.convert.SoftItemConverter;
import prefs.SharedPrefsSettings;

import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CInstalledPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class GameListManager {

    private static final String TAG = "a";

    /**
     * loadData replaces this list as a whole and the layout methods read it; volatile makes the
     * new reference visible to other threads.
     */
    private volatile List<TopicInfo> topics = new ArrayList<>();
    /**
     * The packages the page shows: either the loaded not-installed list or an empty list.
     */
    private List<CPackageGameInfo> shownPackages = new ArrayList<>();
    /**
     * Holds the last non-null not-installed list, so setShowPackages can show packages again
     * without reloading.
     */
    private List<CPackageGameInfo> allPackages = new ArrayList<>();
    private ItemListHolder banner = new ItemListHolder();
    private GamePackageManager packageManager = GamePackageManager.getInstance();
    /**
     * Maps each topic id to display items built from the apps cut to eight; getItem and updateItem
     * read it.
     */
    private Map<String, List<SoftItem>> softItemsByTopic = new HashMap<>();
    /**
     * Maps each topic id to a copy of that topic's full app list, which is handed to the title
     * row.
     */
    private Map<String, List<RcmAppInfo>> recommendByTopic = new HashMap<>();

    public void loadData(final EmptyCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CardListLoader loader = new CardListLoaderImpl();
                // The latch counts down once per source, cards and packages. await below blocks
                // this background thread until both listeners have fired.
                final CountDownLatch latch = new CountDownLatch(2);
                loader.load(0, new CardListLoader.CardLoadListener() {
                    @Override
                    public void onLoaded(CardListLoader.CardLoadResult result, List<BaseItemInfo> banners, List<TopicInfo> topicList, boolean fixedTop, int topicOffsetInContentPage) {
                        switch (result) {
                            case SUCCESS:
                                // A null list leaves the earlier banner items in place. A result
                                // other than SUCCESS changes nothing but still counts down.
                                if (banners != null) {
                                    banner.items = banners;
                                }
                                if (topicList != null) {
                                    // Order matters: cacheRecommendations keeps each full app list
                                    // and cuts apps to eight, then fillSoftItems builds from
                                    // the cut list, so softItemsByTopic matches apps in size.
                                    // The page sees the new topics only once their items exist.
                                    cacheRecommendations(topicList);
                                    fillSoftItems(topicList);
                                    topics = topicList;
                                }
                                break;
                            default:
                                break;
                        }
                        latch.countDown();
                    }
                });
                packageManager.getAvailableGamePackage(new GamePackageManager.AvailablePackageCallback() {
                    @Override
                    public void onAvailablePackages(List<CInstalledPackageGameInfo> normalInstalled, List<CInstalledPackageGameInfo> ignoredInstalled, List<CPackageGameInfo> notInstalled) {
                        // A null list keeps the packages from an earlier load.
                        if (notInstalled != null) {
                            allPackages = notInstalled;
                        }
                        // The setting defaults to true; when it is off, shownPackages keeps its
                        // earlier value.
                        boolean showPackage = SharedPrefsSettings.getInstance().getBoolean("KY_GA_CE_EL", true);
                        if (showPackage && notInstalled != null) {
                            shownPackages = notInstalled;
                        }
                        latch.countDown();
                    }
                });
                // If the wait is interrupted, the callback still runs with whatever data has
                // arrived.
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    // The page counts as empty only when neither shown packages nor topics have
                    // entries; the banner is not considered. The callback runs on the thread that
                    // ran this task.
                    boolean empty = (shownPackages == null || shownPackages.size() == 0) && (topics == null || topics.size() == 0);
                    callback.onResult(empty);
                }
            }
        });
    }

    /**
     * hasPackages also checks the setting, so the package rows appear only when both this flag and
     * the setting allow them.
     */
    public void setShowPackages(boolean showPackages) {
        if (showPackages) {
            shownPackages = allPackages;
        } else {
            shownPackages = new ArrayList<>();
        }
    }

    public List<TopicInfo> getTopics() {
        return topics;
    }

    public ItemListHolder getBanner() {
        return banner;
    }

    /**
     * True only when the banner holds at least one item; it then takes position 0.
     */
    public boolean hasBanner() {
        return banner != null && banner.items != null && banner.items.size() > 0;
    }

    /**
     * Needs both a non-empty shown list and the setting turned on, which it is by default.
     */
    public boolean hasPackages() {
        boolean b = SharedPrefsSettings.getInstance().getBoolean("KY_GA_CE_EL", true);
        return !(shownPackages == null || shownPackages.size() == 0) && b;
    }

    /**
     * Finds the first display item whose uniqueKey or name equals softItem's uniqueKey, or whose
     * appId matches. It copies into it only fields that carry a value: a non-null mode, non-blank
     * text, and numbers other than -1. It returns that item's adapter position so the row can be
     * refreshed, or -1 if no topic holds a match.
     */
    public int updateItem(SoftItem softItem) {
        int i = getTopicIndexOffset();
        for (TopicInfo info : topics) {
            // Skips the topic's title and card top rows. After the items, one more for the card
            // bottom plus topPad for padding cells reaches the next title. Example: a topic at 3
            // with 5 apps puts items at 5 to 9, and the next topic starts at 14.
            i += 2;
            int topPad = getPaddingCount(info.apps.size());
            for (SoftItem item : softItemsByTopic.get(info.topicId)) {
                if (softItem.uniqueKey.equals(item.uniqueKey) || softItem.uniqueKey.equals(item.name)
                        || softItem.appId.equals(item.appId)) {
                    if (softItem.downloadMode != null) {
                        item.downloadMode = softItem.downloadMode;
                    }
                    if (softItem.downloadedSize != -1) {
                        item.downloadedSize = softItem.downloadedSize;
                    }
                    if (softItem.downloadCount != -1) {
                        item.downloadCount = softItem.downloadCount;
                    }
                    if (softItem.position != -1) {
                        item.position = softItem.position;
                    }
                    if (!StringUtil.isBlank(softItem.extraOne)) {
                        item.extraOne = softItem.extraOne;
                    }
                    if (!StringUtil.isBlank(softItem.extraText)) {
                        item.extraText = softItem.extraText;
                    }
                    return i;
                }
                i++;
            }
            i++;
            i += topPad;
        }
        return -1;
    }

    private void fillSoftItems(List<TopicInfo> topicList) {
        // Starts from a copy of the current map so topics missing from this load keep their items.
        // The finished map is assigned in one step, so readers never see it half built.
        Map<String, List<SoftItem>> byTopic = new HashMap<>(softItemsByTopic);
        for (TopicInfo info : topicList) {
            List<SoftItem> softItems = new ArrayList<>();
            // A topic without apps gets an empty list, so later code can call size on info.apps.
            if (info.apps == null) {
                info.apps = new ArrayList<>();
            }
            for (RcmAppInfo appInfo : info.apps) {
                SoftItem item = SoftItemConverter.toSoftItem(appInfo);
                // An installed app is only marked installed. Any other app takes the status,
                // progress, save path, attempts and size of its download task.
                if (isInstalled(appInfo)) {
                    item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                } else {
                    DownloadInfo downloadInfo = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
                    item.savePath = downloadInfo.savePath;
                    item.downloadMode = downloadInfo.status;
                    item.position = downloadInfo.progress;
                    if (downloadInfo.status == DownloadStatus.PAUSE && downloadInfo.progress == 3) {
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                    }
                    // The task's URL and MD5 are used only when the converted item has no extraOne
                    // of its own.
                    if (TextUtils.isEmpty(item.extraOne) && !TextUtils.isEmpty(downloadInfo.url)) {
                        item.extraOne = downloadInfo.url;
                        item.md5 = downloadInfo.md5;
                    }
                    item.downloadCount = downloadInfo.attempts;
                    item.downloadedSize = downloadInfo.sizeBytes;
                }
                softItems.add(item);
            }

            byTopic.put(info.topicId, softItems);
        }
        softItemsByTopic = byTopic;
    }

    /**
     * Example: a banner, packages and one topic of 5 apps give 1 + 2 + (5 + 3 + 3) = 14 rows.
     */
    public int getItemCount() {
        return getBannerCount() + getPackageRowCount() + getTopicTailCount();
    }

    // Empty cells needed to fill up the last row of four.
    private int getPaddingCount(int length) {
        // Example: 9 apps give 4 - 1 = 3 pads, reaching 12; 8 apps give 4, which is reset to 0
        // because the row is already full.
        int pad = 4 - length % 4;
        if (pad == 4) {
            pad = 0;
        }
        return pad;
    }

    /**
     * @return data object at the given position, or null
     */
    public Object getItem(int position) {
        FileLog.logInfo(TAG, "getData position " + position);
        // Positions past the end give null. Each region is then tested in layout order, and every
        // call builds new header and placeholder objects.
        if (position >= getItemCount()) {
            return null;
        }
        int index = 0;
        if (hasBanner()) {
            if (position == getBannerIndex()) {
                FileLog.logInfo(TAG, "getData  BANNER");
                return banner;              //banner
            }
        }
        index = getPackageIndex();
        if (getPackageRowCount() > 0) {
            if (position == index) {
                // The package header has no topic; its position field carries the number of shown
                // packages for the title text.
                TopicRecommendation recommendation = new TopicRecommendation();         //packages header
                recommendation.position = shownPackages.size();
                FileLog.logInfo(TAG, "getData  gameTopicTitleItem");
                return recommendation;
            }
            index++;
            if (position == index) {
                GamePackageList gamePackageList = new GamePackageList();
                gamePackageList.games = shownPackages;              //packages list
                return gamePackageList;
            }
        }
        index = getTopicIndexOffset();
        for (TopicInfo info : topics) {
            List<SoftItem> softItems = softItemsByTopic.get(info.topicId);
            int empty = getPaddingCount(info.apps.size());
            if (position == index) {
                TopicRecommendation recommendation = new TopicRecommendation();     //topic title
                recommendation.topic = info;
                // The title row gets the full, uncut app list, so it can tell whether apps are
                // hidden and open them all.
                recommendation.apps = (ArrayList) recommendByTopic.get(info.topicId);
                FileLog.logInfo(TAG, "getData  gameTopicTitleItem");
                return recommendation;
            }

            index++;
            if (position == index) {
                FileLog.logInfo(TAG, "getData  card Top");
                return new EmptyInfo();         //card top
            }
            index++;
            // Item rows span info.apps, which holds at most eight entries after
            // cacheRecommendations; position - index picks the matching display item.
            if (position >= index && position < index + info.apps.size()) {
                FileLog.logInfo(TAG, "getData  soft Item");
                FileLog.logInfo(TAG, "item : " + softItems.get(position - index).name);
                return softItems.get(position - index);                //soft item
            }
            index = index + info.apps.size();
            if (position >= index && position < index + empty) {
                FileLog.logInfo(TAG, "getData EmptyItem");
                return new ReservedInfo();          //empty
            }
            index = index + empty;
            if (position == index) {
                FileLog.logInfo(TAG, "getData card Bottom");
                return new PlaceholderInfo();           //card bottom
            }
            index++;
        }
        return null;
    }

    /**
     * @return GridLayoutManager span index
     */
    public int getSpanIndex(int position) {
        // For grid cells inside a topic, (position - index - 2) % 4 gives the column, returned as
        // 0 for the first column, 2 for the fourth and 1 for the two middle ones. Example: a topic
        // at 3 puts position 5 in column 0, returning 0, and position 8 in column 3, returning 2.
        // Every other row returns 1.
        if (getItemType(position) == 4 || getItemType(position) == 6
                || getItemType(position) == 7
                || getItemType(position) == 8) {
            int index = getTopicIndexOffset();
            for (TopicInfo info : topics) {
                int pad = getPaddingCount(info.apps.size());
                if (position > index + 1 && position < index + info.apps.size() + 2 + pad) {
                    if ((position - index - 2) % 4 == 0) {
                        FileLog.logInfo(TAG, position + "     LEFT");
                        return 0;
                    } else if ((position - index - 2) % 4 == 3) {
                        FileLog.logInfo(TAG, position + "     RIGHT");
                        return 2;
                    }
                    FileLog.logInfo(TAG, position + "     MIDDLE");
                    return 1;
                }
                // Three fixed rows (title, card top, card bottom) plus the items and padding lead
                // to the next topic.
                index = index + 3 + info.apps.size() + pad;
            }
            FileLog.logInfo(TAG, position + "     MIDDLE");
            return 1;
        }
        FileLog.logInfo(TAG, position + "     MIDDLE");
        return 1;
    }

    /**
     * Codes: 1 is the banner, 2 a header row (package header or topic title), 10 the package list,
     * 9 a card top, 4 an app item, 6 a padding cell and 5 a card bottom. Positions outside every
     * region fall back to 4.
     */
    public int getItemType(int position) {
        if (hasBanner() && position == getBannerIndex()) {
            return 1;
        }
        int index = getPackageIndex();
        if (getPackageRowCount() > 0) {
            if (position == index) {
                return 2;
            }
            if (position == index + 1) {
                return 10;
            }
        }
        index = getTopicIndexOffset();
        for (TopicInfo info : topics) {
            int pad = getPaddingCount(info.apps.size());
            if (position == index) {
                return 2;
            } else if (position == index + 1) {
                return 9;
            } else if (position >= index + 2 && position < index + 2 + info.apps.size()) {
                return 4;
            } else if (position >= index + 2 + info.apps.size() && position < index + 2 + info.apps.size() + pad) {
                return 6;
            } else if (position == index + 2 + info.apps.size() + pad) {
                return 5;
            }else {
                index = index + 3 + info.apps.size() + pad;
            }
        }
        return 4;
    }

    public boolean isInstalled(RcmAppInfo info) {
        return PackageChecker.isPackageInstalled(AppContext.context, info.packageName);
    }

    private int getBannerCount() {
        return hasBanner() ? 1 : 0;
    }

    /**
     * The banner index is fixed at 0, so packages start at 1 when a banner exists and at 0
     * otherwise.
     */
    private int getPackageIndex() {
        return getBannerCount() + getBannerIndex();
    }

    private int getPackageRowCount() {
        return hasPackages() ? 2 : 0;
    }

    /**
     * Topics start after the banner and package rows, at 0 to 3 depending on which are present.
     */
    private int getTopicIndexOffset() {
        return getPackageIndex() + getPackageRowCount();
    }

    private int getTopicTailCount() {
        int count = 0;
        int tailCount = topics.size();
        for (TopicInfo info : topics) {
            int pad = getPaddingCount(info.apps.size());
            count = count + pad + info.apps.size();
        }
        // Each topic adds three fixed rows to its items and padding; when no topic has any app the
        // total is 0.
        return count != 0 ? count + tailCount * 3 : count;
    }

    /**
     * Copies each topic's full app list for the title row, then cuts info.apps in place to a
     * subList of its first eight. Topics with null apps get no entry, and the new map replaces the
     * old one in a single assignment.
     */
    private void cacheRecommendations(List<TopicInfo> topicList) {
        Map<String, List<RcmAppInfo>> byTopic = new HashMap<>(recommendByTopic);
        for (TopicInfo info : topicList) {
            if (info.apps != null) {
                ArrayList<RcmAppInfo> temp = new ArrayList<>();
                temp.addAll(info.apps);
                byTopic.put(info.topicId, temp);
                if (info.apps.size() > 8) {
                    info.apps = info.apps.subList(0, 8);
                }
            }
        }
        recommendByTopic = byTopic;
    }

    private int getBannerIndex() {
        return 0;
    }

    public interface EmptyCallback {
        void onResult(boolean empty);
    }

}
