/*
 * Imports SIM card contacts into the phone address book, reporting progress and a final status to
 * an observer. importFromSim loads all existing contacts, indexes them by display name (or first
 * phone number when the name is empty), and queues each SIM contact for insertion unless a contact
 * under the same key is judged identical by ContactUtil.isSameContact. The queued contacts are
 * then written through the DAO in pages of 50, inserts before updates, while a
 * VirtualProcessThread, given this importer as its handler, moves a smoothed progress value
 * between real checkpoints at 10, 20, 60 and 99. userCancel only sets a flag, which is checked
 * between phases and before each page. The lists, counters and name map are instance state that
 * each new import resets or rebuilds.
 */
package com.tencent.belnonor.sdk.apps;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.accesslayer.interfaces.sim.ISimImportObserver;
import com.tencent.belnonor.sdk.accesslayer.interfaces.sim.ISimImportProcessor;
import com.tencent.belnonor.sdk.apps.sim.ContactEntry;
import com.tencent.belnonor.sdk.apps.sim.SimUtils;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.sync.datasync.dhw.SyncMessageHandler;
import com.tencent.belnonor.sdk.sync.datasync.dhw.VirtualProcessThread;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机SIM卡联系人导入
 */
public class SimContactImporter
        implements ISimImportProcessor, SyncMessageHandler {
    private static final String TAG = "SimImportOperator";

    // 扫描到的SIM卡联系人
    private List<ContactEntry> simItems = null;

    // 现有的手机通讯录联系人
    private List<SyncItem> existingContacts;

    // 即将插入的联系人
    private final List<SyncItem> toBeInserted = new ArrayList<SyncItem>();

    // 即将更新的联系人
    private final List<SyncItem> toBeUpdated = new ArrayList<SyncItem>();

    // 来自SIM卡的联系人
    private List<SyncItem> simList;

    /**
     * May be null; every report in reportStatus checks it before calling.
     */
    private ISimImportObserver observer = null;

    /**
     * Reset to 0 by status 0, overwritten by progress messages from the reporter, and advanced per
     * written page by updateProgress, which caps it at simList.size() - 1.
     */
    private int progressIndex = 0;

    /**
     * Counts every contact handed to the DAO, inserts and updates alike; reset by status 0.
     */
    private int insertedCount = 0;

    /**
     * Cleared at the start of importFromSim so a cancelled instance can run again; once set,
     * dispatchMessage2 drops progress messages and the next check reports status 4.
     */
    private boolean cancelled = false;

    /**
     * Each value is either a single SyncItem or, once a second contact shares the key, a List of
     * them; this avoids allocating a list for unique names.
     */
    private Map<String, Object> contactsByName = null;

    /**
     * Created per import by startProgressReporter and set to null by releaseProgressReporter on
     * any terminal status.
     */
    VirtualProcessThread progressReporter = null;

    public SimContactImporter(ISimImportObserver observer) {
        this.observer = observer;
    }

    @Override
    public List<ContactEntry> getSimItem() {
        // Caches the read contacts, which SimItemToEntity converts later.
        simItems = SimUtils.readSimContacts();
        return simItems;
    }

    @Override
    public List<SyncItem> SimItemToEntity(List<ContactEntry> simContactList) {
        // Converts the list last cached by getSimItem, so getSimItem must have run first.
        return SimUtils.toContactList(simItems);
    }

    @Override
    public void dispatchMessage2(PMessage pMessage) {
        // After a cancel, no progress update can follow the cancel status sent to the observer.
        if (cancelled) {
            return;
        }
        // Only message id 1 is handled; its arg1 becomes progressIndex, and status 1 reports it
        // against a total of 100.
        switch (pMessage.msgId) {
        case 1:// 更新进度
            int progress = pMessage.arg1;
            progressIndex = progress;
            reportStatus(1);
            break;
        }
    }

    @Override
    public void importFromSim(List<SyncItem> simList) {
        // Empty or null input returns without any observer callback and without starting the
        // progress thread.
        if (null == simList || simList.size() == 0) {
            Logger.i(TAG, "null == simList || simList.size() == 0");
            return;
        }
        this.simList = simList;
        cancelled = false;

        // Status 0 resets progressIndex and insertedCount before the reporter starts.
        reportStatus(0);
        startProgressReporter();
        try {
            //
            // 1. 查询现有联系人
            //
            toBeInserted.clear();
            // toBeInserted is cleared just above so contacts queued by an earlier import on this
            // instance are not written again.
            existingContacts = ContactUtil.getAllContacts();
            progressReporter.setRealProgress(10);
            //
            // 2. 构建需要insert、update列表
            //
            buildChangeLists();

            // Cancellation is checked only once here, after the lists are built; status 4 also
            // stops the reporter.
            if (cancelled) {
                reportStatus(4);
                return;
            }
            progressReporter.setRealProgress(20);
            //
            // 3. 对联系人资料进行Insert、Update
            //
            int executeInsertAndUpdateRlt = executeInsertAndUpdate();
            // Every nonzero result comes from a cancel that has already reported status 4, so
            // returning here avoids a second terminal report and skips status 2.
            if (executeInsertAndUpdateRlt != 0) {
                return;
            }
        } catch (Throwable e) {
            // Any throwable from loading, comparing or writing contacts ends the import with
            // status 3, which also stops the reporter.
            Logger.e(TAG, e.getMessage());
            reportStatus(3);
            return;
        }
        reportStatus(2);
    }

    @Override
    public void userCancel() {
        // Work stops only at the next check, so a DAO page already in progress still completes.
        cancelled = true;
    }

    /**
     * Always returns 0; the caller ignores the result.
     */
    private int buildChangeLists() {
        Logger.i(TAG, "generateInsertAndUpdateList()");
        if (simList == null || simList.size() == 0) {
            return 0;
        }
        // The index is built from the phone's contacts before the loop, so SIM contacts are
        // compared against them.
        buildNameMap();
        // 遍历SIM卡联系人
        for (SyncItem entityFromSim : simList) {
            queueForInsert(entityFromSim);
        }

        return 0;
    }

    // 与已有同名联系人为同一联系人的跳过，其余加入待插入列表
    private void queueForInsert(SyncItem entityFromSim) {
        // Contacts with neither a display name nor a first phone are skipped silently. Because
        // each queued contact is also added to the map, repeats within the SIM list itself are
        // filtered: two identical SIM entries "Li" queue only the first.
        if (null != entityFromSim) {
            String nameFromSim = ContactUtil.getDisplayName(entityFromSim);
            if (StringUtil.isEmpty(nameFromSim)) {
                nameFromSim = ContactUtil.getFirstPhone(entityFromSim);
            }
            if (!StringUtil.isEmpty(nameFromSim)) {
                Logger.i(TAG, "name from sim:" + nameFromSim);
                // buildNameMap normally creates the map; this guard covers a call without it.
                if (null == contactsByName) {
                    contactsByName = new HashMap<String, Object>();
                }
                Object originalObj = contactsByName.get(nameFromSim);
                if (null == originalObj) {
                    this.toBeInserted.add(entityFromSim);
                    addContactToMap(entityFromSim);
                    Logger.i(TAG, "toBeInserted.add(entityFromSim) 1");
                } else {
                    List<SyncItem> entityList = null;
                    // A single stored contact is wrapped in a temporary list so both value shapes
                    // share one comparison loop; the wrapper is not stored back.
                    if (originalObj instanceof SyncItem) {
                        SyncItem keepEntity = (SyncItem) originalObj;
                        entityList = new ArrayList<SyncItem>();
                        entityList.add(keepEntity);
                    } else if (originalObj instanceof List) {
                        entityList = (List<SyncItem>) originalObj;
                    }
                    // If the value is neither shape, size is 0 and the contact is queued.
                    int size = entityList == null ? 0 : entityList.size();
                    boolean needAdd = true;
                    for (int j = 0; j < size; j++) {
                        SyncItem entityToContact = entityList.get(j);
                        if (ContactUtil.isSameContact(entityFromSim, entityToContact)) {
                            Logger.i(TAG, "SameContact");
                            needAdd = false;
                            break;
                        }
                    }
                    if (needAdd) {
                        this.toBeInserted.add(entityFromSim);
                        addContactToMap(entityFromSim);
                        Logger.i(TAG, "toBeInserted.add(entityFromSim) 2");
                    }
                }
            }
        }
    }

    private void addContactToMap(SyncItem entityToContact) {
        // The key is derived exactly as in queueForInsert, so lookups and stores agree.
        String nameOfEntity = ContactUtil.getDisplayName(entityToContact);
        if (StringUtil.isEmpty(nameOfEntity)) {
            nameOfEntity = ContactUtil.getFirstPhone(entityToContact);
        }
        if (StringUtil.isEmpty(nameOfEntity)) {
            return;
        }
        Logger.i(TAG, "addContact2Map(),name of entity:" + nameOfEntity);
        Object originalObj = contactsByName.get(nameOfEntity);
        if (null == originalObj) {
            contactsByName.put(nameOfEntity, entityToContact);
        } else {
            // Promotes a single value to a list on the second contact: existing "Wang" plus a
            // different SIM "Wang" leaves the key mapped to [existing, sim].
            if (originalObj instanceof SyncItem) {
                List<SyncItem> entityList = new ArrayList<SyncItem>();
                entityList.add((SyncItem) originalObj);
                entityList.add(entityToContact);
                contactsByName.remove(nameOfEntity);
                contactsByName.put(nameOfEntity, entityList);
            } else {
                // The stored list is extended in place and stored again under the same key.
                List<SyncItem> entityList = (List<SyncItem>) originalObj;
                entityList.add(entityToContact);
                contactsByName.remove(nameOfEntity);
                contactsByName.put(nameOfEntity, entityList);
            }
        }
    }

    private void buildNameMap() {
        // A fresh map each import discards keys from any earlier run.
        contactsByName = new HashMap<String, Object>();
        if (null == existingContacts || existingContacts.size() == 0) {
            return;
        }
        int size = existingContacts.size();
        for (int i = 0; i < size; i++) {
            SyncItem entityToContact = existingContacts.get(i);
            addContactToMap(entityToContact);
        }
    }

    /**
     * 导入/更新联系人资料
     *
     * @return 0 成功，-1 失败或取消
     */
    private int executeInsertAndUpdate() {
        // Inserts run first and move the reporter to 60, then updates move it to 99; cancellation
        // is checked between the two phases.
        Logger.i(TAG, "executeInsertAndUpdate");
        int executeInsertAndUpdateRltCods = 0;
        // 待处理联系人总数
        int allPageSize = 0;
        if (toBeInserted != null) {
            allPageSize += toBeInserted.size();
        }

        if (toBeUpdated != null) {
            allPageSize += toBeUpdated.size();
        }

        int insertError = 0;
        if (toBeInserted != null && toBeInserted.size() > 0) {
            Logger.i(TAG, "toBeInserted size:" + toBeInserted.size());
            insertError = executeInsert(allPageSize);
            if (progressReporter != null) {
                progressReporter.setRealProgress(60);
            }
        }
        // executeInsert returns nonzero only on cancel, after it has reported status 4.
        if (insertError != 0) {
            return -1;
        }

        if (cancelled) {
            reportStatus(4);
            return -1;
        }
        int updateError = 0;
        if (toBeUpdated != null && toBeUpdated.size() > 0) {
            Logger.i(TAG, "toBeUpdated size:" + toBeUpdated.size());
            updateError = executeUpdate(allPageSize);
            if (progressReporter != null) {
                progressReporter.setRealProgress(99);
            }
        }
        if (updateError != 0) {
            return -1;
        }
        return executeInsertAndUpdateRltCods;
    }

    /**
     * Pages through toBeUpdated in the same way as executeInsert, moving real progress from 60
     * toward 100.
     */
    private int executeUpdate(int allPageSize) {

        int executeUpdateRltCods = 0;
        // 计算所需操作的数据源最大长度
        int totalSize;
        // 数据源当前索引
        int currentIndex;
        // 当前页的终点
        int currentEndPos;
        // 当前页
        int currentSize;
        ArrayList<SyncItem> insertTmp;
        // 当前页码
        int currentPageIndex;
        long beginInsert = System.currentTimeMillis();
        IDao linkManDao = DaoFactory.getDaoByType(1, ContextHolder.context);
        int[] rltCods;
        // Pages are 50 items: for 120 items allPageSum = 2 + 1 = 3, page sizes are 50, 50, 20 and
        // the slices are [0,50), [50,100), [100,120).
        totalSize = toBeUpdated.size();
        // 总页数
        int allPageSum = totalSize / 50
                + (totalSize % 50 == 0 ? 0 : 1);
        // 遍历所有数据
        currentPageIndex = 1;
        while (totalSize != 0 && currentPageIndex <= allPageSum) {
            // 当前任务取消标志
            if (cancelled) {
                reportStatus(4);
                return -1;
            }

            // 当前页大小
            currentSize = currentPageIndex == allPageSum ? (totalSize % 50 == 0 ? 50 : totalSize % 50)
                    : 50;
            // 当前页起始索引
            currentIndex = (currentPageIndex - 1) * 50;
            // 当前页终点
            currentEndPos = currentIndex + currentSize;
            // Sized to the page for the DAO's per-item result codes; they are not examined here.
            rltCods = new int[currentSize];
            insertTmp = sliceList(toBeUpdated, currentIndex, currentEndPos);
            if (insertTmp != null) {
                linkManDao.update(insertTmp, rltCods);
                insertedCount += insertTmp.size();
                updateProgress();
                // Integer arithmetic: page 1 of 3 gives 60 + 40 / 3 = 73, and the last page gives
                // 100.
                progressReporter.setRealProgress(60 + 40 * currentPageIndex / allPageSum);
            }
            currentPageIndex++;
        }
        if (totalSize != 0) {
            Logger.i(TAG, "executeUpdate time:" + (System.currentTimeMillis() - beginInsert));
        }
        return executeUpdateRltCods;
    }

    /**
     * Writes toBeInserted through the contact DAO in pages of 50, checking cancellation before
     * each page, and returns -1 only on cancel.
     */
    private int executeInsert(int allPageSize) {

        int executeInsertRltCods = 0;
        // 计算所需操作的数据源最大长度
        int totalSize;
        // 数据源当前索引
        int currentIndex;
        // 当前页的终点
        int currentEndPos;
        // 当前页
        int currentSize;
        ArrayList<SyncItem> insertTmp;
        // 当前页码
        int currentPageIndex;
        long beginInsert = System.currentTimeMillis();
        IDao linkManDao = DaoFactory.getDaoByType(1, ContextHolder.context);
        int[] rltCods;
        // 从空列表开始，insert
        totalSize = toBeInserted.size();
        // 总页数
        int allPageSum = totalSize / 50
                + (totalSize % 50 == 0 ? 0 : 1);
        // 遍历所有数据
        currentPageIndex = 1;
        while (totalSize != 0 && currentPageIndex <= allPageSum) {
            // 当前任务取消标志
            if (cancelled) {
                reportStatus(4);
                return -1;
            }

            // A fresh list per page for the DAO's add call to fill.
            ArrayList<String> ids = new ArrayList<String>();
            // 当前页大小
            currentSize = currentPageIndex == allPageSum ? (totalSize % 50 == 0 ? 50 : totalSize % 50)
                    : 50;
            rltCods = new int[currentSize];
            // 当前页起始索引
            currentIndex = (currentPageIndex - 1) * 50;
            // 当前页终点
            currentEndPos = currentIndex + currentSize;
            insertTmp = sliceList(toBeInserted, currentIndex, currentEndPos);
            if (insertTmp != null) {
                linkManDao.add(insertTmp, ids, rltCods);
                insertedCount += insertTmp.size();
                updateProgress();
                // Maps pages onto 20 to 60: page 2 of 3 gives 20 + 80 / 3 = 46, and the last page
                // gives 60.
                progressReporter.setRealProgress(20 + 40 * currentPageIndex / allPageSum);
            }
            currentPageIndex++;
        }
        if (totalSize != 0) {
            Logger.i(TAG, "executeInsert time:" + (System.currentTimeMillis() - beginInsert));
        }
        return executeInsertRltCods;
    }

    /**
     * Copies elements [currentIndex, currentEndPos) into a new list; returns null for an empty
     * list or an out-of-range end, and callers then skip that page.
     */
    private ArrayList<SyncItem> sliceList(List<SyncItem> dataList, int currentIndex, int currentEndPos) {
        ArrayList<SyncItem> slicedList = null;
        if (dataList != null && dataList.size() != 0 && currentIndex >= 0
                && currentEndPos <= dataList.size()) {
            slicedList = new ArrayList<SyncItem>();
            for (int i = currentIndex; i < currentEndPos; i++) {
                slicedList.add(dataList.get(i));
            }
        }
        return slicedList;
    }

    /**
     * Adds an equal share of simList.size() per page across both phases. With 120 SIM contacts and
     * 3 insert pages the step is 40, giving 40, 80, then 120 capped to 119, so the count stays
     * below the total until completion.
     */
    private void updateProgress() {
        int insert = toBeInserted == null ? 0 : toBeInserted.size();
        int update = toBeUpdated == null ? 0 : toBeUpdated.size();
        int totalPage = insert / 50 + (insert % 50 == 0 ? 0 : 1) + update / 50 + (update % 50 == 0 ? 0 : 1);
        if (totalPage > 0) {
            progressIndex = progressIndex + simList.size() / totalPage;
        }
        if (progressIndex >= simList.size()) {
            progressIndex = simList.size() - 1;
        }
    }

    /**
     * Statuses 0, 2, 3 and 4 report against simList.size(), and status 1 against 100. The terminal
     * statuses 2 to 4 record stats and release the reporter before notifying, so the observer's
     * callback arrives after the progress thread is told to finish. simList is non-empty here
     * because importFromSim returns early otherwise.
     */
    private void reportStatus(int oriStatus) {
        switch (oriStatus) {
        // 初始化
        case 0:
            if (observer != null) {
                progressIndex = 0;
                insertedCount = 0;
                observer.simImportChange(progressIndex, simList.size(), insertedCount, 0);
            }
            break;
        // 更新进度
        case 1:
            if (observer != null) {
                observer.simImportChange(progressIndex, 100, insertedCount, 1);
            }
            break;
        // 成功
        case 2:
            PerfStatsDelegate.recordPairAlt(30041, 1, 0);
            PerfStatsDelegate.recordCount(30185);
            PerfStatsDelegate.recordCount(30143);
            releaseProgressReporter();
            if (observer != null) {
                observer.simImportChange(progressIndex, simList.size(), insertedCount, 2);
            }
            break;
        // 失败
        case 3:
            PerfStatsDelegate.recordPairAlt(30041, 0, 0);
            PerfStatsDelegate.recordCount(30185);
            PerfStatsDelegate.recordCount(30143);
            releaseProgressReporter();
            if (observer != null) {
                observer.simImportChange(progressIndex, simList.size(), insertedCount, 3);
            }
            break;
        // 取消
        case 4:
            PerfStatsDelegate.recordPairAlt(30041, 2, 0);
            PerfStatsDelegate.recordCount(30185);
            PerfStatsDelegate.recordCount(30143);
            releaseProgressReporter();
            if (observer != null) {
                observer.simImportChange(progressIndex, simList.size(), insertedCount, 4);
            }
            break;
        }
    }

    private void releaseProgressReporter() {
        // The null check makes a repeated release do nothing.
        if (progressReporter != null) {
            progressReporter.setFinished(true);
            progressReporter = null;
        }
    }

    private void startProgressReporter() {
        // Created fresh per import; real progress starts at 0, and the checkpoints in
        // importFromSim and the page loops move it forward from there.
        progressReporter = new VirtualProcessThread(this, 0, 100
                , 50);
        progressReporter.start();
        progressReporter.setRealProgress(0);
        progressReporter.setLargeLagInterval(2000);
        progressReporter.setSlightLagInterval(1000);
    }
}
