/*
 * Builds and maintains the flat list of display rows for a recommendation screen, combining loaded
 * topic batches, two backup item lists and gold score items into cards and then into rows. load
 * starts a fetch whose callback methods store the raw lists in fields and call applyData.
 * applyData rebuilds topic items, backup counts and gold state, then reloadAll clears and
 * regenerates cards and displayItems in a fixed order. During layout the class records where the
 * download block and the bottom block start inside displayItems and how many rows each has; the
 * remove and insert methods read and adjust these offsets, so callers that edit the list from
 * getDisplayItems directly leave the offsets unadjusted. refresh re-runs applyData with the stored
 * lists after a package is added to the installed set, while refreshInstallState only re-evaluates
 * download state on rows already present.
 */
package obterel.recommend;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.goldscore.GoldScoreItem;
import com.tencent.belnonor.apps.goldscore.GoldScoreItemStore;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.v2.SoftwareBoxActivity;
import com.tencent.belnonor.apps.obterel.v2.recommend.data.item.card.RecommendCardData;
import com.tencent.belnonor.apps.obterel.v2.recommend.data.item.card.RecommendTopicItem;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.belnonor.ui.syncinit.soft.categoryrcmd.RcmdCategory;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.backup.DataHandleUtils;
import app.backup.SelectableItem;
import app.obterel.card.CardData;
import app.obterel.card.GoldScoreCard;
import app.obterel.card.ObteRelCard;
import app.obterel.card.TopicCard;
import app.obterel.convert.SoftItemConverter;
import app.obterel.helper.InstallPromoLauncher;
import app.obterel.helper.IntPairParser;
import app.obterel.item.AppGridItem;
import app.obterel.item.AppRowItem;
import app.obterel.item.CardHeaderItem;
import app.obterel.item.GoldAppItem;
import app.obterel.item.ListItem;
import app.obterel.item.PaddingItem;
import app.obterel.item.ScoreHeaderItem;
import app.obterel.item.TextItem;
import app.obterel.item.TitleSubtitleItem;
import app.prilelia.ConfigFileBatch;
import app.prilelia.ConfigFileResponse;
import recommend.data.RecommendDataManager;
import app.pelnevio.PelneVioUtil;
import prefs.SharedPrefsSettings;
import app.obterel.home.RecommendPresenter;
import app.report2.SoftUseUploadController;
import app.util4.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecommendDataAccessor {
    private static final String TAG = "a";
    /**
     * Gold list last handed to markInstalledGold; addGoldCard builds the gold card from this
     * field, not from goldItems.
     */
    private List<GoldScoreItem> goldItemList;
    /**
     * Raw lists from the loader, kept so refresh can reapply them; filterBackup works on these
     * same list objects, so entries can be moved from backupItems into backupExtraItems in place.
     */
    List<SelectableItem> backupExtraItems;
    List<SelectableItem> backupItems;
    /**
     * Gold list as delivered by the loader; refresh passes it back to applyData and updateGoldItem
     * edits it.
     */
    List<GoldScoreItem> goldItems;
    /**
     * Only grows: loadInstalledPackages and refresh add to it and nothing removes entries, so a
     * package stays "installed" for the lifetime of this object.
     */
    private HashSet<String> installedPackages = new HashSet<String>();
    /**
     * Both counts are -1 after resetBackup (no backup data at all), which addBackupSection turns
     * into a recover card; 0 means data arrived but was empty.
     */
    private int backupCount = 0;
    /**
     * Backup entries left after filterBackup drops the refreshed package; used as the top items of
     * a type 16 card and returned by removeBottomBlockItems.
     */
    private List<SoftItem> backupSoftItems;
    private int extraBackupCount = 0;
    /**
     * At most four entries taken from the extra backup list, built only when the main backup list
     * is null or empty.
     */
    private List<SoftItem> backupSoftPreview;
    /**
     * Names already accepted during one buildTopics call, so an app shows in at most one topic and
     * the earliest batch wins.
     */
    private HashSet<String> seenNames;
    /**
     * Start index and row count of the download block and of the bottom block inside displayItems,
     * set by layoutCards and shifted by the insert and remove methods.
     */
    int downloadBlockStart = 0;
    int downloadBlockCount = 0;
    int bottomBlockStart = 0;
    int bottomBlockCount = 0;
    /**
     * Rows of the type 19 card, copied during layout; getRecoverItemCount reports their number.
     */
    private List<ListItem> recoverItems;

    List<ConfigFileBatch> topics;
    /**
     * Set to false only by onRecommendNoBackup; every other callback path sets it back to true.
     */
    private boolean recommendReady = true;

    private RecommendDataManager loader;
    private List<RecommendTopicItem> topicItems;
    private List<ListItem> displayItems;
    /**
     * Copy-on-write list, so the for-each loops in layoutCards and insertBackupCards iterate a
     * snapshot that cards.add cannot disturb.
     */
    private CopyOnWriteArrayList<CardData> cards;
    private LocalAppScanner appScanner;

    public RecommendDataAccessor() {
        Log.i(TAG, "RecommendDataAccessor onCreate");
        this.loader = new RecommendDataManager();
        this.topicItems = new ArrayList<RecommendTopicItem>();
        this.displayItems = new ArrayList<ListItem>();
        this.cards = new CopyOnWriteArrayList<CardData>();
        this.appScanner = new LocalAppScanner(AppContext.context);
    }

    /**
     * Removes rows at positions downloadBlockStart through downloadBlockStart + count - 1 and
     * returns the apps of any AppGridItem among them; with start 5 and count 3 rows 5, 6 and 7 go.
     * n counts original positions, including removed ones, so removals do not shift the range. The
     * offsets are not updated here.
     */
    public List<SoftItem> removeDownloadBlock() {
        List<SoftItem> softItemList = new ArrayList<>();
        Iterator<ListItem> iterator = displayItems.iterator();
        // Starts at -1 so the first element is position 0 after the increment.
        int n = -1;
        while (iterator.hasNext()) {
            n++;
            ListItem listItem = iterator.next();
            if (n >= downloadBlockStart && n < downloadBlockStart + getDownloadBlockCount()) {
                Log.i(TAG, "remove : " + String.valueOf(n));
                if (listItem instanceof AppGridItem) {
                    softItemList.add(((AppGridItem) listItem).app);
                }
                iterator.remove();
            }
        }
        return softItemList;
    }
    /**
     * Removes rows strictly after bottomBlockStart and below start + count, so the row at
     * bottomBlockStart itself stays; with start 2 and count 4 rows 3, 4 and 5 are removed. The
     * returned list is the backup items, not the removed rows.
     */
    public List<SoftItem> removeBottomBlockItems() {
        List<SoftItem> softItemList = new ArrayList<>();
        Iterator<ListItem> iterator = displayItems.iterator();
        int n = -1;
        while (iterator.hasNext()) {
            n++;
            ListItem listItem = iterator.next();
            if (n > bottomBlockStart && n < bottomBlockStart + getBottomBlockCount()) {
                Log.i(TAG, "remove : " + String.valueOf(n));
                iterator.remove();
            }
        }
        if (backupSoftItems != null) {
            softItemList.addAll(backupSoftItems);
        }
        // Shifts the download block by the count - 1 rows the loop removes: start 10 with a bottom
        // count of 4 becomes 7. The shift is applied without checking where the download block
        // lies.
        downloadBlockStart = downloadBlockStart - bottomBlockCount + 1;
        return softItemList;
    }
    /**
     * Same removal range as removeBottomBlockItems, but with no return value and no offset change;
     * returns early when the bottom block is empty. Called from the fetch callback's onNoResult.
     */
    public void removeBottomBlock() {
        if (getBottomBlockCount() == 0) {
            return;
        }
        Iterator<ListItem> iterator = displayItems.iterator();
        int n = -1;
        while (iterator.hasNext()) {
            n++;
            ListItem listItem = iterator.next();
            if (n > bottomBlockStart && n < bottomBlockStart + getBottomBlockCount()) {
                Log.i(TAG, "remove : " + String.valueOf(n));
                iterator.remove();
            }
        }
    }
    /**
     * Changes only a CardHeaderItem at selectedPosition: the title is formatted with count, passed
     * through Html.fromHtml and kept as plain text, so any markup in the resource is dropped. The
     * position is returned unchanged, and an index outside the list throws from List.get.
     */
    public int markDownloading(int count, int selectedPosition) {
        ListItem listItem = displayItems.get(selectedPosition);
        if (listItem instanceof CardHeaderItem) {
            CardHeaderItem cardHeaderItem = (CardHeaderItem) listItem;
            cardHeaderItem.title = Html.fromHtml(AppContext.context.getString(R.string.recommend_app_is_downloading, count)).toString();
            listItem.cornerType = 7;
            cardHeaderItem.highlighted = true;
        }
        return selectedPosition;
    }

    /**
     * Returns the live list, not a copy; edits by the caller bypass the block offsets.
     */
    public List<ListItem> getDisplayItems() {
        return displayItems;
    }

    /**
     * Null only when the list is empty; on a non-empty list an index outside it throws from
     * List.get.
     */
    public ListItem getItem(int i) {
        if (CollectionUtils.isCollectionEmpty(displayItems)) {
            return null;
        }
        return displayItems.get(i);
    }

    /**
     * Linear search over the topics built by buildTopics, whose ids are the batch times as
     * strings; a blank id returns null without searching.
     */
    public RecommendTopicItem findTopic(String targetTopicId) {
        if (StringUtil.isBlank(targetTopicId)) {
            return null;
        }
        for (RecommendTopicItem topic : this.topicItems) {
            if (targetTopicId.equals(topic.topicId)) {
                return topic;
            }
        }
        return null;
    }

    /**
     * Only starts the fetch; results reach the caller through the Callback methods, not through a
     * return value.
     */
    public void load(Callback callback) {
        fetchRecommend(callback);
    }

    /**
     * The order fixes the row order: backup section card first, then the gold card, then topic
     * cards, all laid out into rows, and the bottom card appended last. Offsets are not reset
     * here, so a block type missing from this build keeps its earlier offset values.
     */
    private void reloadAll(Callback callback) {
        this.displayItems.clear();
        this.cards.clear();
        this.addBackupSection();
        this.addGoldCard();
        this.addTopicCards();
        this.layoutCards();
        this.addBottomCard();

        if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * No gold card when markInstalledGold received a null list.
     */
    private void addGoldCard() {
        if (goldItemList != null) {
            GoldScoreCard goldCard = new GoldScoreCard(goldItemList);
            cards.add(goldCard);
        }
    }

    /**
     * One topic id, chosen by the offline flag, gets a TopicCard built with 1 and 1 and is left
     * out entirely when the stored preference flag is true; every other topic gets 2 and its own
     * sortOrder. Cards follow the order of topicItems.
     */
    private void addTopicCards() {
        final String offlinePackage = "5000121";
        String noBackupPackage = "5000107";

        String noBackup;
        if (PelneVioUtil.isOfflineEnabled()) {
            noBackup = offlinePackage;
        } else {
            noBackup = noBackupPackage;
        }

        for (int i = 0; i < topicItems.size(); i++) {
            if (topicItems.get(i).topicId.toString().equals(noBackup)) {
                if (!SharedPrefsSettings.getInstance().getBoolean("S_B_N_R_H_D", false)) {
                    cards.add(new TopicCard(topicItems.get(i), 1, 1, topicItems.get(i).displayType));
                }
            } else {
                cards.add(new TopicCard(topicItems.get(i), 2,
                        topicItems.get(i).sortOrder, topicItems.get(i).displayType));
            }
        }
    }

    /**
     * Turns cards into rows, adding each group header at most once, before the first card of its
     * group. For types 16, 17 and 18 the bottom block starts at the row after that header; type 19
     * only sets the count and copies its rows into recoverItems. Example: empty list, a type 16
     * card with 3 rows gives header at 0, bottomBlockStart 1, count 3; a following type 1 card
     * with 4 rows gives the gold header at 4 and downloadBlockStart 5.
     */
    private void layoutCards() {
        TextItem headerItemBackup = null;
        TextItem headerItemDownload = null;

        for (CardData cardData : cards) {
            boolean isDownload = (cardData.getType() == 16
                    || cardData.getType() == 17
                    || cardData.getType() == 18
                    || cardData.getType() == 19);
            if (isDownload) {
                if (headerItemBackup == null) {
                    headerItemBackup = createBackupHeader();
                    if (headerItemBackup != null) {
                        displayItems.add(headerItemBackup);
                    }
                }
                if (cardData.getType() != 19) {
                    bottomBlockStart = displayItems.size();
                    bottomBlockCount = cardData.getItemCount();
                } else {
                    bottomBlockCount = cardData.getItemCount();
                    recoverItems = new ArrayList<ListItem>();
                    recoverItems.addAll(cardData.getItems());
                }
            }
            boolean isGold = (cardData.getType() == 1 ||
                    cardData.getType() == 2);
            if (isGold) {
                if (headerItemDownload == null) {
                    headerItemDownload = createGoldHeader();
                    if (headerItemDownload != null) {
                        displayItems.add(headerItemDownload);
                    }
                }
                if (cardData.getType() == 1) {
                    downloadBlockStart = displayItems.size();
                    downloadBlockCount = cardData.getItemCount();
                }
            }
            // Every card's rows are appended, including cards of types that get no header or
            // offset.
            displayItems.addAll(cardData.getItems());
        }
    }

    /**
     * Both counts are -1 only after resetBackup, that is when both backup lists were null; that
     * case yields an empty recover card of type 19.
     */
    private void addBackupSection() {
        if (this.backupCount == -1 && this.extraBackupCount == -1) {
            addRecoverCard();
        } else {
            addBackupCard();
        }
    }

    private void addRecoverCard() {
        RecommendCardData recoverCardData = new RecommendCardData();
        ObteRelCard backupCard = new ObteRelCard(recoverCardData, 19);
        cards.add(backupCard);
    }

    /**
     * Chooses the backup card: both counts 0 only reports and adds no card; a non-zero main count
     * gives type 16, or type 18 counting active recover downloads when there are any; otherwise
     * type 17 with the preview. Example: backupCount 0 and extraBackupCount 6 give type 17, count
     * 6 and up to four preview items.
     */
    private void addBackupCard() {
        if (backupCount == 0 && extraBackupCount == 0) {
            SoftUseUploadController.reportCount(34516, false);
        } else {
            RecommendCardData backupCardData = new RecommendCardData();
            int type = 17;
            if (backupCount != 0) {
                type = 16;
            }
            if (type == 16) {
                SoftUseUploadController.reportCount(34514, false);
                int recoverItemCount = this.countRecoverItems();
                if (recoverItemCount > 0) {
                    type = 18;
                    backupCardData.count = recoverItemCount;
                } else {
                    backupCardData.topSoftItems = this.backupSoftItems;
                    backupCardData.count = this.backupCount;
                }
            } else {
                SoftUseUploadController.reportCount(34515, false);
                backupCardData.softItems = this.backupSoftPreview;
                backupCardData.count = extraBackupCount;
            }
            ObteRelCard backupCard = new ObteRelCard(backupCardData, type);
            cards.add(backupCard);
        }
    }

    /**
     * These offsets index displayItems as of the last layout and the later shifts made by this
     * class.
     */
    public int getDownloadBlockStart() {
        return downloadBlockStart;
    }

    public int getDownloadBlockCount() {
        return downloadBlockCount;
    }

    public int getBottomBlockStart() {
        return bottomBlockStart;
    }

    public int getBottomBlockCount() {
        return bottomBlockCount;
    }

    /**
     * Finds every row of layout type 2, 3 or 13 whose app matches by name, or whose package name
     * or unique key equals the query's unique key, and returns their indices in ascending order.
     * Matching rows take over the query's fields that carry a value; null, -1 and blank count as
     * no value. The casts rely on each layout type always belonging to the listed row class.
     */
    public List<Integer> findSoftPositions(SoftItem softItem) {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < displayItems.size(); i++) {
            if (displayItems.get(i) != null) {
                SoftItem item;
                if (displayItems.get(i).layoutType == 2) {
                    item = ((AppGridItem) displayItems.get(i)).app;
                } else if (displayItems.get(i).layoutType == 3) {
                    item = ((AppRowItem) displayItems.get(i)).app;
                } else if (displayItems.get(i).layoutType == 13) {
                    item = ((GoldAppItem) displayItems.get(i)).softItem;
                } else {
                    continue;
                }
                // Three alternative matches; any one is enough, so a single query can update
                // several rows.
                if (softItem.name.equals(item.name) || softItem.uniqueKey.equals(item.packageName) || softItem.uniqueKey.equals(item.uniqueKey)) {
                    if (softItem.downloadMode != null) item.downloadMode = softItem.downloadMode;
                    if (softItem.downloadCount != -1) item.downloadCount = softItem.downloadCount;
                    if (softItem.publishTime != -1) item.publishTime = softItem.publishTime;
                    if (softItem.rank != -1) item.rank = softItem.rank;
                    if (!StringUtil.isBlank(softItem.language)) item.language = softItem.language;
                    if (!StringUtil.isBlank(softItem.extraThree))
                        item.extraThree = softItem.extraThree;
                    indexes.add(i);
                }
            }
        }
        return indexes;
    }

    /**
     * Stays 0 until a type 19 card has been laid out.
     */
    public int getRecoverItemCount() {
        return recoverItems == null ? 0 : recoverItems.size();
    }

    /**
     * Wires the loader's five outcomes: full data, topics without backup, backup only, no result
     * and error, each storing data or notifying the callback.
     */
    private void fetchRecommend(Callback callback) {
        loader.loadRecommendData(new RecommendDataManager.RecommendDataCallback() {
            @Override
            public void onAllLoaded(List<ConfigFileBatch> configFileBatchList, List<SelectableItem> selectableItemList, List<SelectableItem> extraBackup, List<GoldScoreItem> goldItems, int errorCode) {
                Log.i(TAG, "onSuccess: ");
                // No backup lists at all, or no topics, counts as a failed load: onResult(true) is
                // sent and nothing is stored.
                if (((extraBackup == null && selectableItemList == null) || configFileBatchList == null || configFileBatchList.size() == 0)) {
                    callback.onResult(true);
                } else {
                    RecommendDataAccessor.this.topics = configFileBatchList;
                    RecommendDataAccessor.this.backupItems = selectableItemList;
                    RecommendDataAccessor.this.backupExtraItems = extraBackup;
                    RecommendDataAccessor.this.goldItems = goldItems;
                    loadInstalledPackages();
                    applyData(configFileBatchList, selectableItemList, extraBackup, callback, "", goldItems);
                }
                // Checked independently of the branch above, so even after a successful build
                // empty backup lists lead to onNoResult, which here is the callback's own method,
                // not the loader's.
                if (CollectionUtils.isCollectionEmpty(extraBackup) && CollectionUtils.isCollectionEmpty(selectableItemList)) {
                    onNoResult();
                }
                RecommendDataAccessor.this.recommendReady = true;
                // Elapsed time since SoftwareBoxActivity.startTime, reported as a string
                // parameter.
                long recommendUseTime = System.currentTimeMillis() - SoftwareBoxActivity.startTime;
                SoftUseUploadController.reportStringParams(36358, false, new String[]{String.valueOf(recommendUseTime)});
            }

            @Override
            public void onRecommendNoBackup(List<ConfigFileBatch> topics, List<GoldScoreItem> goldItemList, int errorCode) {
                Log.i(TAG, "onRecommendSuccessButBackupLoading: ");
                if (topics != null) {
                    RecommendDataAccessor.this.topics = topics;
                    RecommendDataAccessor.this.recommendReady = false;

                    loadInstalledPackages();
                    applyData(topics, null, null, callback, "", goldItemList);
                }
            }

            @Override
            public void onBackupOnly(List<SelectableItem> selectableItemList, List<SelectableItem> extraBackup) {
                Log.i(TAG, "onBackupDataGot: ");
                if (selectableItemList != null || extraBackup != null) {
                    RecommendDataAccessor.this.recommendReady = true;

                    RecommendDataAccessor.this.backupItems = selectableItemList;
                    RecommendDataAccessor.this.backupExtraItems = extraBackup;

                    loadInstalledPackages();
                    insertBackupCards(selectableItemList, extraBackup);
                    callback.onStage(3);
                }
            }

            @Override
            public void onNoResult() {
                Log.i(TAG, "onListEmpty: ");
                RecommendDataAccessor.this.recommendReady = true;
                removeBottomBlock();
                callback.onNoData();
            }

            @Override
            public void onError() {
                RecommendDataAccessor.this.recommendReady = true;
                Log.i(TAG, "fetchRecommendData : onFail");
                callback.onResult(true);
            }
        });
    }

    /**
     * Order matters: buildTopics uses the installed set and packageName to filter, the backup and
     * gold steps set the fields reloadAll reads, and insertFeaturedCard runs last on the finished
     * rows. The callback can get onResult(false) twice, once from reloadAll and once when the
     * featured data loads.
     */
    private void applyData(List<ConfigFileBatch> topics, List<SelectableItem> selectableItemList, List<SelectableItem> extraBackup, Callback callback, String packageName, List<GoldScoreItem> goldItemList) {
        buildTopics(topics, packageName);
        updateBackupLists(selectableItemList, extraBackup, packageName);
        markInstalledGold(goldItemList, packageName);
        reloadAll(callback);
        insertFeaturedCard(callback);
    }

    /**
     * The loaded categories are not used; the load only triggers a second pass that adds one
     * PaddingItem after the first TextItem with the fixed header text, and only if no PaddingItem
     * exists yet. onEmpty does nothing, so in that case no second onResult is sent.
     */
    private void insertFeaturedCard(Callback callback) {
        SoftBackupManager.getInstance().fetchData(new SoftBackupManager.SoftBackupCallback() {
            @Override
            public void onLoaded(List<RcmdCategory> categories) {
                boolean paddingFound = false;
                // padding item already present
                for (ListItem listItem : displayItems) {
                    if (listItem instanceof PaddingItem) {
                        paddingFound = true;
                        break;
                    }
                }
                for (int i = 0; i < displayItems.size(); i++) {
                    ListItem listItem = displayItems.get(i);
                    if (!paddingFound && listItem instanceof TextItem && "发现精品应用".equals(((TextItem) listItem).text)) {
                        displayItems.add(i + 1, new PaddingItem());
                        // The new row sits before the download block when that header precedes it,
                        // so the block start moves by one.
                        downloadBlockStart += 1;
                        break;
                    }
                }
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    /**
     * Always stores the list; with a non-empty package name, each gold item whose app name equals
     * it ignoring case is marked installed and its unique key is cleared from the failed set. An
     * empty name stores the list unchanged.
     */
    private void markInstalledGold(List<GoldScoreItem> goldItemList, String packageName) {
        this.goldItemList = goldItemList;
        if (this.goldItemList != null && !TextUtils.isEmpty(packageName)) {
            for (GoldScoreItem item : this.goldItemList) {
                if (item.softItem != null && item.softItem.name.equalsIgnoreCase(packageName)) {
                    item.softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                    GoldScoreManager.getInstance().clearFailedPackage(item.softItem.uniqueKey);
                }
            }
        }
    }

    /**
     * Runs only when rows already exist. Backup lists are recomputed with an empty package name,
     * and the card count falls back to downloadBlockCount when the main backup count is not
     * positive.
     */
    private void insertBackupCards(List<SelectableItem> selectableItemList, List<SelectableItem> extraBackup) {
        if (displayItems != null && displayItems.size() > 0) {
            updateBackupLists(selectableItemList, extraBackup, "");
            final RecommendCardData backupCardData = new RecommendCardData();
            backupCardData.softItems = backupSoftPreview;
            backupCardData.topSoftItems = backupSoftItems;
            if (backupCount > 0) {
                backupCardData.count = backupCount;
            } else {
                backupCardData.count = downloadBlockCount;
            }
            backupCardData.title = "5000005";
            for (CardData cardData : cards) {
                if (cardData instanceof ObteRelCard) {
                    // Every ObteRelCard in cards gets its refreshed button, if any, inserted at index 3.
                    // Block starts at or after that index move by one.
                    ListItem item = ((ObteRelCard) cardData).updateCard(backupCardData, backupCount > 0 ?
                            16 : 17);
                    if (item != null) {
                        displayItems.add(3, item);
                        if (downloadBlockStart >= 3) {
                            downloadBlockStart += 1;
                        }
                        if (bottomBlockStart >= 3) {
                            bottomBlockStart += 1;
                        }
                    }
                }
            }
            // A checked TextItem at row 0 is a backup header, since only createBackupHeader sets
            // checked; a new header with the current counts is built and passed with that row to
            // TextItem.copy, while the list itself keeps the same row object.
            if (displayItems.get(0) != null && displayItems.get(0) instanceof TextItem && ((TextItem) displayItems.get(0)).checked) {
                TextItem textItem = createBackupHeader();
                TextItem.copy((TextItem) displayItems.get(0), textItem);
            }
        }
    }

    /**
     * Rebuilds topicItems from the batches. Empty batches are skipped, a topic id is the batch
     * time, and each response becomes a SoftItem unless conversion fails. Apps already seen,
     * already installed or equal to packageName are dropped; the rest get score, download count as
     * text in authorUrl, and supported and hasUpdate as opposites. A topic with no apps left is
     * dropped, otherwise it is sorted and added.
     */
    private void buildTopics(List<ConfigFileBatch> configFileBatchs, String packageName) {
        topicItems.clear();
        seenNames = new HashSet<String>();

        if (configFileBatchs != null) {
            for (ConfigFileBatch batch : configFileBatchs) {
                if (batch.batchItems == null || batch.batchItems.size() == 0) {
                    continue;
                }
                RecommendTopicItem topicItem = new RecommendTopicItem();
                topicItem.topicId = Long.toString(batch.batchTime);
                List<SoftItem> items = new ArrayList<SoftItem>();
                for (ConfigFileResponse configFileResponse : batch.batchItems) {
                    RcmAppInfo rcmAppInfo = SoftItemConverter.toRcmAppInfo(configFileResponse);
                    if (rcmAppInfo == null) {
                        continue;
                    }
                    SoftItem softItem = SoftItemConverter.toSoftItem(rcmAppInfo);
                    DataHandleUtils.fillDownloadState(softItem);

                    if (seenNames.contains(softItem.name) ||
                            isInstalled(softItem.name) ||
                            StringUtil.nullToEmpty(packageName).equals(softItem.name) ||
                            softItem == null) {
                    } else {
                        softItem.score = configFileResponse.score / configFileResponse.timestamp;
                        // The download count stored here as text is the ordering key that
                        // sortSoftItems parses back to an int.
                        softItem.authorUrl = String.valueOf(configFileResponse.request.downloadCount);
                        softItem.supported = configFileResponse.visible;
                        softItem.authorName = configFileResponse.request.authorName;
                        softItem.hasUpdate = !softItem.supported;
                        seenNames.add(softItem.name);
                        softItem.downloadSource = DownloadScene.OBTEREL_RECOMMEND;
                        items.add(softItem);
                    }
                }

                if (batch.batchStatus != null) {
                    // A blank batch title falls back to the resource string; with no batch status
                    // the title is left unset.
                    topicItem.title = StringUtil.isBlank(batch.batchStatus.title) ? AppContext.context.getString(R.string.recommend_necessary) : batch.batchStatus.title;
                }
                topicItem.softItems = items;
                if (batch.batchStatus != null) {
                    // The layout string is parsed into a pair: the first value becomes sortOrder,
                    // the second displayType.
                    topicItem.sortOrder = IntPairParser.parseIntPair(batch.batchStatus.layout)[0];
                    topicItem.displayType = IntPairParser.parseIntPair(batch.batchStatus.layout)[1];
                }
                if (topicItem.softItems.size() == 0) {
                    continue;
                }
                sortSoftItems(topicItem.softItems);
                topicItems.add(topicItem);
            }
        }
    }

    /**
     * Both lists null means no backup data at all, marked by the -1 counts; otherwise the lists
     * are filtered.
     */
    private void updateBackupLists(List<SelectableItem> selectableItemList, List<SelectableItem> extraBackup, String packageName) {
        if (selectableItemList == null && extraBackup == null) {
            resetBackup();
        } else {
            filterBackup(selectableItemList, extraBackup, packageName);
        }
    }

    private void resetBackup() {
        backupSoftItems = null;
        backupSoftPreview = null;
        backupCount = -1;
        extraBackupCount = -1;
    }

    /**
     * Moves each main backup entry whose name equals packageName into the extra list, changing the
     * caller's lists in place, then recounts both. Example: 5 backup items, one matching, 2 extras
     * give backupCount 4, four backupSoftItems and extraBackupCount 3. A field that no branch
     * sets, such as the preview when main items exist, keeps its earlier value.
     */
    private void filterBackup(List<SelectableItem> backup, List<SelectableItem> backupExtra,
                              String packageName) {
        if (backup != null && backup.size() != 0) {
            backupCount = backup.size();
            backupSoftItems = new ArrayList<SoftItem>();
            Iterator<SelectableItem> iterator = backup.iterator();
            while (iterator.hasNext()) {
                SelectableItem selectableItem = iterator.next();
                if (selectableItem.getItem().name.equals(StringUtil.nullToEmpty(packageName))) {
                    iterator.remove();
                    if (backupExtra != null) {
                        backupExtra.add(selectableItem);
                    }
                } else {
                    backupSoftItems.add(selectableItem.getItem());
                }
            }
        }
        if (backup != null) {
            backupCount = backup.size();
        } else {
            backupCount = 0;
        }
        if (backupExtra != null) {
            extraBackupCount = backupExtra.size();
        }
        // The preview is built only when the main list is null or empty: the first four extra
        // entries in list order.
        if (backup == null || backup.size() == 0) {
            if (backupExtra != null && backupExtra.size() != 0) {
                extraBackupCount = backupExtra.size();
                backupSoftPreview = new ArrayList<SoftItem>();
                for (SelectableItem item : backupExtra) {
                    if (backupSoftPreview.size() < 4) {
                        backupSoftPreview.add(item.getItem());
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts active download tasks whose scene is the recover scene; a null or empty task list
     * gives 0.
     */
    private int countRecoverItems() {
        List<DownloadItem> downloadItems = DownloadCenter.getInstance().getActiveTasks();
        if (downloadItems == null || downloadItems.size() == 0) {
            return 0;
        }
        int itemCount = 0;
        for (DownloadItem item : downloadItems) {
            if (item.scene == DownloadScene.OBTEREL_RECOVER) {
                itemCount++;
            }
        }
        return itemCount;
    }

    /**
     * Orders supported apps first; among unsupported ones, apps with a priority tag come first;
     * inside each group the numeric authorUrl decides, larger first, with empty or non-digit
     * values counting as 0. For "120" and "45", compare returns 45 - 120 = -75, so 120 leads.
     * Collections.sort is stable, so ties keep their incoming order. Positions 0 to n-1 are then
     * written in the sorted order.
     */
    private void sortSoftItems(List<SoftItem> softItems) {
        final Comparator<SoftItem> comp = new Comparator<SoftItem>() {

            @Override
            public int compare(SoftItem lSoft, SoftItem rSoft) {

                boolean lPriority = !TextUtils.isEmpty(lSoft.permissions) && hasPriorityTag(lSoft);
                boolean rPriority = !TextUtils.isEmpty(rSoft.permissions) && hasPriorityTag(rSoft);
                int lOrder = TextUtils.isEmpty(lSoft.authorUrl) || !TextUtils.isDigitsOnly(lSoft.authorUrl) ? 0 : Integer.valueOf(lSoft.authorUrl);
                int rOrder = TextUtils.isEmpty(rSoft.authorUrl) || !TextUtils.isDigitsOnly(rSoft.authorUrl) ? 0 : Integer.valueOf(rSoft.authorUrl);
                if (lSoft.supported && rSoft.supported) {
                    return rOrder - lOrder;
                } else if (lSoft.supported) {
                    return -1;
                } else if (rSoft.supported) {
                    return 1;
                } else {
                    if (lPriority && rPriority) {
                        return rOrder - lOrder;
                    } else if (lPriority) {
                        return -1;
                    } else if (rPriority) {
                        return 1;
                    } else {
                        return rOrder - lOrder;
                    }
                }
            }
        };
        Collections.sort(softItems, comp);
        int pos = 0;
        for (SoftItem softItem1 : softItems) {
            softItem1.position = pos++;
            Log.i(TAG, softItem1.developer + ":" + softItem1.packageName + ":" + softItem1.supported + ":" + softItem1.permissions);
        }
    }

    /**
     * A plain substring test, so any permissions text containing either digit pair counts, also
     * inside longer numbers.
     */
    private boolean hasPriorityTag(SoftItem softItem) {
        return !TextUtils.isEmpty(softItem.permissions) && (softItem.permissions.contains("54") || softItem.permissions.contains("35"));
    }

    /**
     * Returns the live list, which can be null before any backup data.
     */
    public List<SoftItem> getBackupSoftItems() {
        return backupSoftItems;
    }

    /**
     * Adds the scanner's package names to the set without clearing it first, so repeated loads
     * only grow it; the boolean arguments are passed as they stand.
     */
    private void loadInstalledPackages() {
        List<LocalAppInfo> localAppList = appScanner.getAppList(true, false, false, false, false);
        for (LocalAppInfo item : localAppList) {
            Log.i(TAG, "PKG:" + item.getPackageName());
            this.installedPackages.add(item.getPackageName());
        }
    }

    /**
     * Exact, case-sensitive lookup; callers pass SoftItem.name values.
     */
    boolean isInstalled(String packageName) {
        return this.installedPackages.contains(packageName);
    }

    /**
     * Marks the package installed, then reapplies the stored lists with it, so buildTopics drops
     * it, filterBackup moves its backup entry to the extra list and markInstalledGold marks its
     * gold item. Does nothing when no data has been stored yet.
     */
    public void refresh(String packageName, Callback callback) {
        if (!TextUtils.isEmpty(packageName)) {
            this.installedPackages.add(packageName);
        }
        if (topics != null || backupItems != null || goldItems != null) {
            applyData(topics, backupItems, backupExtraItems, callback, packageName, goldItems);
        }
    }

    /**
     * Replaces the app of the first gold item whose name matches ignoring case; only the stored
     * list changes, rows already in displayItems are not searched.
     */
    public void updateGoldItem(String packageName, SoftItem softItem) {
        if (goldItems == null) {
            return;
        }
        for (GoldScoreItem goldScoreItem : goldItems) {
            if (goldScoreItem.softItem.name.equalsIgnoreCase(packageName)) {
                goldScoreItem.softItem = softItem;
                break;
            }
        }
    }

    /**
     * Re-evaluates each row without rebuilding: installed apps are marked installed, others reread
     * their download state. Gold rows already finished are skipped, and an installed gold app that
     * has not failed also has its binding saved as finished. Every score header gets the total
     * score; the first one is later updated again from the coin refresh, which notifies the
     * listener a second time.
     */
    public void refreshInstallState(RecommendPresenter.DataListener dataListener) {
        ListItem scoreHeader = null;
        for (ListItem listItem : displayItems) {
            if (listItem instanceof AppGridItem) {
                AppGridItem appGridItem = (AppGridItem) listItem;

                if (isInstalled(appGridItem.app.name)) {
                    appGridItem.app.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                } else {
                    DataHandleUtils.fillDownloadState(appGridItem.app);
                }
            }
            if (listItem instanceof AppRowItem) {
                AppRowItem appRowItem = (AppRowItem) listItem;

                if (isInstalled(appRowItem.app.name)) {
                    appRowItem.app.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                } else {
                    DataHandleUtils.fillDownloadState(appRowItem.app);
                }
            }
            if (listItem instanceof GoldAppItem) {
                GoldAppItem goldAppItem = (GoldAppItem) listItem;
                if (goldAppItem.state == GoldScoreItem.ItemStatus.FINISH) {
                    continue;
                }
                if (isInstalled(goldAppItem.softItem.name) && !GoldScoreManager.getInstance().isFailedPackage(goldAppItem.softItem.uniqueKey)) {
                    GoldScoreItemStore.saveBinding(goldAppItem.info.value, goldAppItem.softItem.name, goldAppItem.softItem.summary, goldAppItem.softItem.packageName, GoldScoreItemStore.BoundItem.BindStatus.FINISH, goldAppItem.softItem.uniqueKey, goldAppItem.info.reportedCount, goldAppItem.softItem.authorName, goldAppItem.softItem.authorUrl);
                    goldAppItem.softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                } else {
                    DataHandleUtils.fillDownloadState(goldAppItem.softItem);
                }
            }
            if (listItem instanceof ScoreHeaderItem) {
                if (scoreHeader == null) {
                    scoreHeader = listItem;
                }
                ((ScoreHeaderItem) listItem).score = GoldScoreManager.getInstance().getTotalScore();
            }
        }
        if (scoreHeader != null) {
            final ListItem header = scoreHeader;
            GoldScoreManager.getInstance().updateCoins(new GoldScoreManager.DataCallback() {
                @Override
                public void onDataLoaded(boolean bound, List<GoldScoreItem> itemList, int coins) {

                }

                @Override
                public void onCoinsUpdated(int coins) {
                    ((ScoreHeaderItem) header).score = coins;
                    if (dataListener != null) {
                        dataListener.onDataChanged();
                    }
                }
            });
        }
        if (dataListener != null) {
            dataListener.onDataChanged();
        }
    }

    /**
     * checked is set to mark this as the backup header, which insertBackupCards tests. Counts of 3
     * and 2 format the title with 5; the -1 sentinels sum to -2 and select the fallback text.
     */
    private TextItem createBackupHeader() {
        TextItem headerItem = new TextItem();
        headerItem.checked = true;
        if (backupCount + extraBackupCount > 0) {
            headerItem.text = AppContext.context.getString(R.string.soft_box_back_up_block_title, backupCount + extraBackupCount);
        } else {
            headerItem.text = AppContext.context.getString(R.string.obterel_manage_collect);
        }
        return headerItem;
    }

    /**
     * Left unchecked, so insertBackupCards does not treat it as the backup header.
     */
    private TextItem createGoldHeader() {
        TextItem headerItem = new TextItem();
        headerItem.checked = false;
        headerItem.text = AppContext.context.getString(R.string.soft_box_gold_download);
        return headerItem;
    }

    /**
     * The bottom row is appended only when the promotion is enabled and other rows exist, so an
     * empty list stays empty.
     */
    private void addBottomCard() {
        if (!InstallPromoLauncher.isRecommendEnabled() || displayItems == null || displayItems.size() == 0) {
            return;
        }
        ListItem item = createBottomCard();

        this.displayItems.add(item);
    }

    /**
     * The title is the launcher's source id and the subtitle a fixed resource string.
     */
    private TitleSubtitleItem createBottomCard() {
        TitleSubtitleItem item = new TitleSubtitleItem();
        item.cornerType = 0;
        item.subtitle = AppContext.context.getString(R.string.soft_recommend_bottom);
        item.title = InstallPromoLauncher.sourceId;
        return item;
    }

    /**
     * False only while onRecommendNoBackup's data is shown and backup is still pending.
     */
    public boolean isRecommendReady() {
        return recommendReady;
    }

    public int getStartOffset() {
        return 0;
    }

    /**
     * onResult(true) signals a failed or empty load, onResult(false) a finished build and may
     * arrive twice; onStage(3) follows a backup-only update and onNoData follows the no-result
     * path.
     */
    public interface Callback {
        void onNoData();

        void onStage(int stage);

        void onResult(boolean loadMore);
    }

}
