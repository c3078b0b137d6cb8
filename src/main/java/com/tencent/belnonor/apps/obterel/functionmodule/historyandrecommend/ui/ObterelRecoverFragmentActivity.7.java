package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import app.ui.util.UiTaskManager;
import account.AccountApiProvider;
import account.AccountInfoApi;
import ads.NetworkChecker;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.AppContext;
import app.report2.SoftUseUploadController;
import app.obterel.recommend.ObterelRecoverLogic;
import app.valrorex.HistoryRecommendAdapter;
import app.valrorex.SoftItemAdapter;
import feature.flag.SystemFeatures;
import prefs.SharedPrefsSettings;
import com.tencent.belnonor.apps.recommend.AppRecommendActivity;
import com.tencent.belnonor.apps.recommend.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.JumpUrlInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview.RecyclerHeaderHelper;
import com.tencent.belnonor.apps.obterel.functionmodule.mostuse.ui.ObterelManageMostUseAppActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.common.http.NetworkType;
import com.tencent.belnonor.common.http.NetworkUtil;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.ToastUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows recoverable software as a grid of spanCount columns, with a most-used header view above
 * it. recoverItems is a flat list. Each CLASSIFY group in it is a TOPIC_TITLE, its visible DATA
 * rows, invisible DATA padding that completes the last row, and a FOOTER. The methods that edit
 * groups keep that shape.
 */
public class ObterelRecoverFragmentActivity extends PimBaseActivity {

    public enum ResultState {
        SUCCESS,
        FAIL,
        UNKNOW
    }

    public enum ListType {
        MOST_USE,
        GAME_CONFIG,
    }

    private static float sLastRatio;
    private RecoverSoftItem selectedRecoverItem;
    private SoftItemAdapter adapter;
    private RelativeLayout rootLayout;
    private int scrollOffset;
    private View footerView;
    private ObterelViewMostUsedView mostUsedView;
    private HistoryRecommendAdapter recoverAdapter;
    private ExposeHandleThread exposeHandleThread;
    private RecyclerView recyclerView;
    private RecyclerView.RecycledViewPool viewPool;
    private View loadingView;
    private DownloadStateImageView downloadStateView;
    private RecoverHandler handler2;

    private ArrayList<RecoverSoftItem> recoverItems = new ArrayList<>();
    private ObterelRecoverLogic recoverManager = null;
    private List<BaseItemInfo> recommendItems = new ArrayList<>();
    private List<BaseItemInfo> mostUsedInfoList = new ArrayList<>();
    private List<BaseItemInfo> allItems2 = new ArrayList<>();
    private ObterelEntryScene entryScene = ObterelEntryScene.MAINUI;
    private int pendingPosition = -1;
    private int currentItemIndex = -1;
    private int spanCount = 0;
    protected long enterTime = 0L;
    protected boolean isFirstShow = false;
    private int mostUseCount = 0;

    private boolean hasPendingUpdate = false;

    private ArrayList<RecoverSoftItem> downloadableItems = new ArrayList<>();
    private ArrayList<RecoverSoftItem> allMostUsedItems = new ArrayList<>();
    private List<Integer> exposedPositions = new ArrayList<>();
    private List<SoftItem> pendingSoftItems = new ArrayList<>();

    private long lastClickTimestamp = 0L;

    private void initMostUsedView() {
        mostUsedView = new ObterelViewMostUsedView(this);
        recoverAdapter = new HistoryRecommendAdapter(AppContext.context, downloadableItems, null, itemClickListener);
        mostUsedView.setData(getString(com.tencent.belnonor.R.string.obterel_mainui_most_use_all_recover), recoverAdapter, viewPool);
        exposeHandleThread.watchRecyclerView(mostUsedView.getRecyclerView());
        processMostUsedItems(mostUsedInfoList);
        // With an empty most-used list only the first count is reported. With a non-empty list and
        // hasPendingUpdate set, only the second is.
        if (allMostUsedItems.size() == 0) {
            SoftUseUploadController.reportCount(31516, false);
        }
        if (allMostUsedItems.size() > 0 && hasPendingUpdate) {
            SoftUseUploadController.reportCount(31515, false);
        }
        mostUsedView.setListener(new ObterelViewMostUsedView.OnActionListener() {
            @Override
            public void onRecoverAllClick() {
                // ignore repeated clicks within 500 ms
                synchronized (ObterelRecoverFragmentActivity.class) {
                    // Math.abs lets clicks through again if the wall clock jumps backwards by more
                    // than the window. Without it the difference stays negative and every click is
                    // blocked. The lock is on the class object, so all instances share it.
                    if (Math.abs(System.currentTimeMillis() - lastClickTimestamp) < 500L) {
                        return;
                    }
                    lastClickTimestamp = System.currentTimeMillis();
                }
                if (hasPendingUpdate) {
                    SoftUseUploadController.reportCount(31517, false);
                } else {
                    SoftUseUploadController.reportCount(31544, false);
                }
                // downloadAllItems fills these two lists. On SUCCESS they are flushed after the
                // collapse animation, otherwise they are flushed at once.
                exposedPositions.clear();
                pendingSoftItems.clear();
                if (downloadAllItems(exposedPositions, pendingSoftItems, downloadableItems, recoverAdapter,
                        ListType.MOST_USE) == ResultState.SUCCESS) {
                    rotateyAnimRun(mostUsedView.getMostUseLayout());
                } else {
                    flushPendingItems();
                }
            }

            @Override
            public void onManageClick() {
                SoftUseUploadController.reportCount(31520, false);
                // Request code 1 is handled by case 1 of onActivityResult.
                ObterelRecoverFragmentActivity.this.startActivityForResult(new Intent(ObterelRecoverFragmentActivity.this,
                        ObterelManageMostUseAppActivity.class), 1);
            }
        });
        // The header is added first. The scroll to position 0 is posted to the UI thread so it
        // runs after the insert.
        RecyclerHeaderHelper.addHeader(recyclerView, mostUsedView);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (data != null && resultCode == RESULT_OK) {
                    List<String> delList = data.getStringArrayListExtra("DEL_PACKAGE_NAME_LIST");
                    // Deletions are applied before the useful-package add and delete lists, so
                    // both work on the reduced lists.
                    requestDelSoftResult(delList);

                    // pendingPosition moves back by the full delList size, but only when it is
                    // already positive.
                    if (delList != null && delList.size() > 0 && pendingPosition > 0) {
                        pendingPosition -= delList.size();
                        final LocalAppScanner localAppScanner = new LocalAppScanner(this);
                        // currentItemIndex moves back once for each deleted package that the
                        // scanner still finds installed.
                        for (String pkgName : delList) {
                            if (localAppScanner.getPackageInfo(pkgName) != null) {
                                currentItemIndex--;
                            }
                        }
                        updateMostUsedView();
                    }

                    updateSearchHint();

                    List<String> addList = data.getStringArrayListExtra("USEFUL_PACKAGE_NAME_NEED_ADD_LIST");
                    List<String> delList2 = data.getStringArrayListExtra("USEFUL_PACKAGE_NAME_NEED_DEL_LIST");
                    applyUsefulPackageChanges(addList, delList2);

                    // List positions have shifted, so cached exposure state is dropped before the
                    // adapter redraws.
                    exposeHandleThread.clearCache();
                    if (recoverAdapter != null) {
                        recoverAdapter.notifyDataSetChanged();
                    }
                    refreshMostUsed(false);
                }
                break;
            case 2:
                refreshMostUsed(false);
                break;
            // Returning from the login flow, loading continues only with a logged-in account.
            // Otherwise the screen closes.
            case 24:
                UiTaskManager.removeTask();
                AccountInfoApi account = AccountApiProvider.getAccount();
                if (account != null && account.isLogined()) {
                    checkAndLoad();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applyUsefulPackageChanges(List<String> addList, List<String> delList) {
        List<RecoverSoftItem> softList = new ArrayList<>();

        int oldItemsSize = downloadableItems.size();

        // move removed most-used items back into their classify groups
        List<RecoverSoftItem> tempList = new ArrayList<>();
        // Each name matches at most one most-used item, the first with that packageName.
        if (delList != null && delList.size() > 0) {
            if (allMostUsedItems != null) {
                for (String delPackageName : delList) {
                    for (RecoverSoftItem item : allMostUsedItems) {
                        if (item.packageName.equals(delPackageName)) {
                            tempList.add(item);
                            break;
                        }
                    }
                }
            }

            if (tempList.size() != 0) {
                allMostUsedItems.removeAll(tempList);
                downloadableItems.removeAll(tempList);
            }

            for (RecoverSoftItem item : tempList) {
                // Unsupported items leave the most-used list but are not put back into any group.
                if (!item.supported) {
                    continue;
                }
                if (recoverItems != null && recoverItems.size() > 0) {
                    if (recoverItems != null && recoverItems.size() > 0) {
                        int groupPosition = 0;
                        boolean enableGroup = false;

                        // A group is found by the softCategory of the row right after its CLASSIFY
                        // title.
                        for (int i = 0; i < recoverItems.size(); i++) {
                            if (recoverItems.get(i).viewType == RecoverSoftItem.RecoverViewType.TOPIC_TITLE
                                    && recoverItems.get(i).category2 == RecoverSoftItem.RecoverCategory.CLASSIFY) {
                                if (recoverItems.get(i + 1).softCategory == item.softCategory) {
                                    enableGroup = true;
                                    groupPosition = i;
                                    break;
                                }
                            }
                        }

                        if (enableGroup) {
                            List<RecoverSoftItem> l = new ArrayList<>();
                            l.add(item);
                            insertGroupItems(groupPosition, l);
                        } else {
                            // No group for this category exists yet, so a new one is appended at
                            // the end. It is built as title, item, padding rows, then footer, the
                            // same shape the other methods expect.
                            RecoverSoftItem title = new RecoverSoftItem();
                            title.viewType = RecoverSoftItem.RecoverViewType.TOPIC_TITLE;
                            title.category2 = RecoverSoftItem.RecoverCategory.CLASSIFY;
                            recoverManager.setClassify(item.softCategory, item);
                            String cName = recoverManager.getClassifyTitle(item.softCategory);
                            title.classifyTitle = cName;

                            recoverItems.add(title);

                            recoverItems.add(item);
                            for (int i = 0; i < spanCount - 1 % spanCount; i++) {
                                RecoverSoftItem t = new RecoverSoftItem();
                                t.viewType = RecoverSoftItem.RecoverViewType.DATA;
                                t.visible = false;
                                recoverItems.add(t);
                            }

                            RecoverSoftItem foot = new RecoverSoftItem();
                            foot.viewType = RecoverSoftItem.RecoverViewType.FOOTER;
                            foot.visible = false;
                            recoverItems.add(foot);
                        }
                    }
                }
            }
        }

        // take added packages out of the recover groups or the update list into the most-used list
        if (addList != null && addList.size() > 0) {
            for (String packageName : addList) {
                boolean isExisted = false;
                if (allMostUsedItems != null) {
                    for (RecoverSoftItem item : allMostUsedItems) {
                        if (item.packageName.equals(packageName)) {
                            isExisted = true;
                            break;
                        }
                    }
                }
                // Packages already in the most-used list are not added twice.
                if (isExisted) {
                    continue;
                }
                if (recoverItems != null && recoverItems.size() > 0) {
                    int recoverPosition = 0;
                    RecoverSoftItem recoverItem = null;
                    // Only visible rows between each CLASSIFY title and its FOOTER are searched.
                    // The first match leaves its group and joins the most-used list. The outer
                    // loop stops once isExisted is set.
                    while (recoverPosition < recoverItems.size() && !isExisted) {
                        for (; recoverPosition < recoverItems.size(); recoverPosition++) {
                            RecoverSoftItem title = recoverItems.get(recoverPosition);
                            if (title.viewType == RecoverSoftItem.RecoverViewType.TOPIC_TITLE && title.category2 == RecoverSoftItem.RecoverCategory.CLASSIFY) {
                                for (int j = recoverPosition + 1; j < recoverItems.size(); j++) {
                                    RecoverSoftItem t = recoverItems.get(j);
                                    if (t.viewType == RecoverSoftItem.RecoverViewType.FOOTER) {
                                        break;
                                    }
                                    if (t.visible && t.packageName.equals(packageName)) {
                                        recoverItem = t;
                                        isExisted = true;
                                        break;
                                    }
                                }
                            }
                            if (isExisted) {
                                removeItemFromGroup(recoverPosition, recoverItem);
                                recoverItem.downloadSource = DownloadScene.OBTEREL_MOST_USEFUL_RECOVER;
                                allMostUsedItems.add(recoverItem);
                                recoverPosition++;
                                break;
                            }
                        }
                    }
                }

                // A package in no recover group is taken from the update list instead and marked
                // unsupported. Its fields are then filled from its download task state. Only the
                // first item with a matching name is added.
                if (!isExisted) {
                    if (!SystemFeatures.isUnsupported()) {
                        List<RecoverSoftItem> temp = recoverManager.getRecoverItems();
                        if (temp != null && temp.size() > 0) {
                            for (RecoverSoftItem item : temp) {
                                if (item.packageName.equals(packageName)) {
                                    item.supported = false;
                                    DownloadInfo task = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
                                    item.downloadMode = task.status;
                                    item.rank = task.progress;
                                    // A paused task whose progress is 3 is shown as waiting for
                                    // Wi-Fi.
                                    if (task.status == DownloadStatus.PAUSE && task.progress == 3) {
                                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                                    }
                                    // language and screenshotUrl are taken from the task only when
                                    // the item has no language and the task has a url.
                                    if (TextUtils.isEmpty(item.language) && !TextUtils.isEmpty(task.url)) {
                                        item.language = task.url;
                                        item.screenshotUrl = task.md5;
                                    }
                                    item.publishTime = task.sizeBytes;
                                    item.downloadCount = task.attempts;
                                    item.channel = task.savePath;

                                    item.updateLabel = getString(com.tencent.belnonor.R.string.obterel_download_update);
                                    item.downloadSource = DownloadScene.OBTEREL_MOST_USEFUL_UPDATE;

                                    allMostUsedItems.add(item);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // inserts items after the group title at index and pads the group to a full row
    private void insertGroupItems(int index, List<RecoverSoftItem> preData) {
        recoverItems.addAll(index + 1, preData);

        int position = index + 1;
        List<RecoverSoftItem> currentItems = new ArrayList<>();
        List<RecoverSoftItem> invisibleItems = new ArrayList<>();

        // collect the group's items up to its FOOTER
        while (position < recoverItems.size()) {
            RecoverSoftItem softData = recoverItems.get(position);
            if (softData.viewType == RecoverSoftItem.RecoverViewType.FOOTER) {
                break;
            }
            if (softData.visible) {
                currentItems.add(softData);
            } else {
                invisibleItems.add(softData);
            }

            position++;
        }

        int total = currentItems.size();
        int addedNum = 0;
        if (total % spanCount != 0) {
            addedNum = spanCount - total % spanCount;
        }

        if (invisibleItems.size() < addedNum) {
            for (int i = 0; i < addedNum; i++) {
                RecoverSoftItem t = new RecoverSoftItem();
                t.visible = false;
                // Inserting at position puts the padding just before the group's FOOTER. A new row
                // is created for each step.
                recoverItems.add(position, t);
            }
        } else if (addedNum == 0) {
            // The visible rows already fill whole rows, so all old padding is dropped.
            recoverItems.removeAll(invisibleItems);
        } else {
            for (int i = 0; i < addedNum; i++) {
                RecoverSoftItem t = new RecoverSoftItem();
                t.visible = false;
                recoverItems.add(position, t);
            }
            recoverItems.removeAll(invisibleItems);
        }
    }

    /**
     * Removes item from the CLASSIFY group whose title sits at index and repads the group to whole
     * rows. The group must end with a FOOTER row, because the row at i is read as that footer. If
     * item was the group's only visible row, the title, padding and footer go too.
     */
    private void removeItemFromGroup(final int index, RecoverSoftItem item) {
        int i = index + 1;
        List<RecoverSoftItem> allTemp = new ArrayList<>();
        List<RecoverSoftItem> invisibleItems = new ArrayList<>();
        boolean isEqual = true;
        while (i < recoverItems.size()) {
            RecoverSoftItem t = recoverItems.get(i);
            if (t.viewType == RecoverSoftItem.RecoverViewType.FOOTER) {
                break;
            }
            if (t.visible) {
                if (item == t) {
                    allTemp.add(t);
                } else {
                    isEqual = false;
                }
            } else {
                invisibleItems.add(t);
            }
            i++;
        }

        if (isEqual) {
            mostUseCount -= allTemp.size();
            allTemp.add(recoverItems.get(index));
            allTemp.addAll(invisibleItems);
            allTemp.add(recoverItems.get(i));
            recoverItems.removeAll(allTemp);
        } else if (allTemp.size() > 0) {
            // total counts every row between title and footer. For example, with spanCount 3, 5
            // visible rows and 1 padding row give total 6. Removing one item makes allTemp 2 and
            // current 4, and 4 % 3 = 1, so 2 padding rows are added. That leaves 4 visible rows
            // and 2 padding rows, two full rows.
            int total = (i - index - 1);
            int current = total;

            mostUseCount -= allTemp.size();
            allTemp.addAll(invisibleItems);
            if (allTemp.size() == current) {
                allTemp.add(recoverItems.get(index));
                allTemp.add(recoverItems.get(i));
                recoverItems.removeAll(allTemp);
            } else {
                current -= allTemp.size();
                if (current % spanCount != 0) {
                    for (int j = 0; j < spanCount - current % spanCount; j++) {
                        RecoverSoftItem t = new RecoverSoftItem();
                        t.viewType = RecoverSoftItem.RecoverViewType.DATA;
                        t.visible = false;
                        // Padding goes in at i, just before the FOOTER, and is added before
                        // removeAll. The new rows are fresh objects, so removeAll never takes them
                        // out again.
                        recoverItems.add(i, t);
                    }
                }
                recoverItems.removeAll(allTemp);
            }
        }

    }

    /**
     * Same regrouping as removeItemFromGroup, but for every package in delList. Rows whose
     * downloadMode is RUNNING, WAITING or START are kept. Returns false without changing anything
     * when a non-CLASSIFY row comes before the footer. Also returns false when a group with
     * visible rows loses none of them. A group with no visible rows left is removed whole.
     */
    private boolean removeGroupItems(int index, List<String> delList) {
        int total = 0;
        int current = 0;
        int i = index + 1;
        List<RecoverSoftItem> allTemp = new ArrayList<>();
        List<RecoverSoftItem> invisible = new ArrayList<>();
        boolean isEqual = true;

        while (i < recoverItems.size()) {
            RecoverSoftItem t = recoverItems.get(i);
            if (t.category2 != RecoverSoftItem.RecoverCategory.CLASSIFY) {
                return false;
            }
            if (t.viewType == RecoverSoftItem.RecoverViewType.FOOTER) {
                break;
            }

            if (t.visible) {
                if (delList.contains(t.packageName) &&
                        (t.downloadMode != DownloadStatus.RUNNING && t.downloadMode != DownloadStatus.WAITING && t.downloadMode != DownloadStatus.START)) {
                    allTemp.add(t);
                } else {
                    isEqual = false;
                }
            } else {
                invisible.add(t);
            }
            i++;
        }

        if (isEqual) {
            mostUseCount -= allTemp.size();
            allTemp.add(recoverItems.get(index));
            allTemp.addAll(invisible);
            allTemp.add(recoverItems.get(i));
            recoverItems.removeAll(allTemp);
            return true;
        } else {
            if (allTemp.size() > 0) {
                total = (i - index - 1);
                current = total;
                mostUseCount -= allTemp.size();
                allTemp.addAll(invisible);
                if (allTemp.size() == current) {
                    allTemp.add(recoverItems.get(index));
                    allTemp.add(recoverItems.get(i));
                    recoverItems.removeAll(allTemp);
                } else {
                    current -= allTemp.size();

                    if (current % spanCount != 0) {
                        for (int j = 0; j < spanCount - current % spanCount; j++) {
                            RecoverSoftItem t = new RecoverSoftItem();
                            t.viewType = RecoverSoftItem.RecoverViewType.DATA;
                            t.visible = false;
                            recoverItems.add(i, t);
                        }

                    }

                    recoverItems.removeAll(allTemp);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the given packages from the most-used list and from the recover groups,
     * skipping items that are currently downloading.
     *
     * @param delList package names to remove
     */
    public void requestDelSoftResult(final List<String> delList) {
        if (delList != null && delList.size() > 0) {
            List<RecoverSoftItem> tempList = new ArrayList<>();
            if (allMostUsedItems != null) {
                for (String delPackageName : delList) {
                    for (RecoverSoftItem item : allMostUsedItems) {
                        if (item.packageName.equals(delPackageName)) {
                            // A most-used item that is still downloading (RUNNING, WAITING or
                            // START) is kept. Each name removes at most its first removable match.
                            if (item.downloadMode != DownloadStatus.RUNNING && item.downloadMode != DownloadStatus.WAITING && item.downloadMode != DownloadStatus.START) {
                                tempList.add(item);
                                break;
                            }
                        }
                    }
                }
            }

            if (tempList.size() != 0) {
                allMostUsedItems.removeAll(tempList);
                mostUseCount -= tempList.size();
            }

            if (recoverItems != null && recoverItems.size() > 0) {
                int position = 0;
                // Each CLASSIFY title is handed to removeGroupItems, and the scan goes on one row
                // past that index.
                while (position < recoverItems.size()) {
                    for (; position < recoverItems.size(); position++) {
                        RecoverSoftItem t = recoverItems.get(position);
                        if (t.viewType == RecoverSoftItem.RecoverViewType.TOPIC_TITLE && t.category2 == RecoverSoftItem.RecoverCategory.CLASSIFY) {
                            removeGroupItems(position, delList);
                            position++;
                            break;
                        }
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    private void onItemClick(final HistoryRecommendAdapter adapter, final RecyclerView uiRecyclerView, final SoftItemAdapter mAdapter, final ArrayList<RecoverSoftItem> allDatas, final List<TopicInfo> xXTopicInfos, final List<JumpUrlInfo> xxJumpUrlInfos, final int index) {
        // This 200 ms window shares lastClickTimestamp with the 500 ms recover-all window. A click
        // on either one delays the other.
        synchronized (ObterelRecoverFragmentActivity.class) {
            if (Math.abs(System.currentTimeMillis() - this.lastClickTimestamp) < 200L) {
                return;
            }
            this.lastClickTimestamp = System.currentTimeMillis();
        }
        if (index < 0 || index >= allDatas.size()) {
            return;
        }

        SoftItem item = allDatas.get(index);

        if (item.downloadMode == DownloadStatus.IGNORE) {
            return;
        }

        // A disabled item works as a link instead of a download. It first matches a topic whose
        // title equals tagOne, ignoring case. It then tries a jump URL equal to md5. Both lists
        // must be non-null because they are iterated directly.
        if (!item.enabled) {
            TopicInfo tpDetail = null;
            for (TopicInfo t : xXTopicInfos) {
                if (t.title.equalsIgnoreCase(item.tagOne)) {
                    tpDetail = t;
                    break;
                }
            }
            if (tpDetail != null) {
                SoftUseUploadController.reportCount(30913, false);
                AppRecommendActivity.jump2Me(this, tpDetail, ObterelEntryScene.RECOVER);
            } else {
                JumpUrlInfo jupDetail = null;
                for (JumpUrlInfo t : xxJumpUrlInfos) {
                    if (t.url.equalsIgnoreCase(item.md5)) {
                        jupDetail = t;
                        break;
                    }
                }
                if (jupDetail != null) {
                    if (item.downloadSource == DownloadScene.OBTEREL_SINGLE_CARD) {
                        SoftUseUploadController.reportCount(31383, false);
                    }
                    // The web page opens only with a network, otherwise a toast is shown.
                    if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        Bundle args = new Bundle();
                        args.putBoolean("jsenabled", true);
                        args.putString("url", jupDetail.url);
                        args.putBoolean("show_more", false);
                        BelnoNorWebViewActivity.jumpToMe(this, args);
                    } else {
                        ToastUtil.showToast(this.getResources().getString(com.tencent.belnonor.R.string.synccontact_network_tips), 0);
                    }
                }
            }
            return;
        }

        // Free items get no download handling from a click.
        if (item.isFree) {
            return;
        }

        NetworkType networkType = NetworkUtil.getNetworkType();
        boolean everAutoDownloadOnlyWifi = SharedPrefsSettings.getInstance().getBoolean("H_S_S_W_W_D", false);
        // A WIFI_WAITING item always gets the Wi-Fi dialog, whatever the network.
        if (item.downloadMode == DownloadStatus.WIFI_WAITING) {
            showWifiDownloadDialog(item, adapter, uiRecyclerView, mAdapter, allDatas, index);
        } else if (!everAutoDownloadOnlyWifi
                && networkType != NetworkType.WIFI
                && networkType != NetworkType.UNAVAILABLE) {
            // On a mobile network, these states show the dialog once. The flag is then saved, and
            // later clicks fall through to showWifiTipIfNeeded.
            if (item.downloadMode == DownloadStatus.FAIL
                    || item.downloadMode == DownloadStatus.PAUSE
                    || item.downloadMode == DownloadStatus.NORMAL
                    || item.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
                showWifiDownloadDialog(item, adapter, uiRecyclerView, mAdapter, allDatas, index);
                SharedPrefsSettings.getInstance().putBoolean("H_S_S_W_W_D", true);
            } else {
                showWifiTipIfNeeded(adapter, uiRecyclerView, mAdapter, allDatas, index);
            }
        } else {
            showWifiTipIfNeeded(adapter, uiRecyclerView, mAdapter, allDatas, index);
        }
    }

    /**
     * The collapse lasts one millisecond per dp of measured height. For example, a height of 480
     * px at density 3.0 gives 160 ms. The follow-up is posted with the same delay, so it runs once
     * the collapse has finished.
     */
    public void rotateyAnimRun(final View view) {
        long expandDuration = (long) (view.getMeasuredHeight() / view.getContext().getResources().getDisplayMetrics().density);
        ObterelAnimUtils.collapse(view, expandDuration);
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mostUsedView.getMostUseLayout().setVisibility(View.GONE);

                        // Queued downloads start only after the header is hidden.
                        // downloadableItems is then cleared so the header list empties.
                        flushPendingItems();

                        downloadableItems.clear();
                        mostUsedView.setTitle(
                                getString(com.tencent.belnonor.R.string.obterel_manage_most_recovering, Integer.valueOf(allMostUsedItems.size())));
                    }
                });
            }
        }, expandDuration);
    }

    /**
     * exposedPositions and pendingSoftItems are parallel lists, read by the same index.
     * pendingSoftItems must be at least as long as exposedPositions. Both are emptied afterwards,
     * so no download starts twice from one flush.
     */
    private void flushPendingItems() {
        for (int i = 0; i < exposedPositions.size(); i++) {
            startPendingDownload(pendingSoftItems.get(i), exposedPositions.get(i).intValue(), recoverAdapter, mostUsedView.getRecyclerView());
        }
        exposedPositions.clear();
        pendingSoftItems.clear();
    }

}
