/*
 * Keeps one process-wide set of app-backup state: a selected and a pending list of SelectableItem,
 * plus a cached list of recommended categories. requestBackupList and getData run on
 * BackgroundExecutor and load through a BackUpRepository created on demand. Only the
 * onRestoreAppended callback of requestBackupList stores loaded lists in this object. getData
 * either passes the caller's callback straight to the repository when both lists are empty, or
 * sorts the stored lists and hands them to the caller on the main thread. selectPackage and
 * removePackages change the local lists first and then the repository, if one exists.
 */
package com.tencent.belnonor.service.background;

import executor.BackgroundExecutor;
import app.backup.BackUpRepository;
import app.backup.DataHandleUtils;
import app.backup.SelectableItem;
import app.category.CategoryRecommender;
import app.prilelia.ConfigFileBatch;
import app.report2.SoftUseUploadController;
import app.restore.RestorePresenterImpl;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import com.tencent.belnonor.ui.syncinit.soft.categoryrcmd.RcmdCategory;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SoftBackupManager {
    private List<SelectableItem> selectedList = new ArrayList<>();
    private List<SelectableItem> pendingList = new ArrayList<>();
    private List<RcmdCategory> categoryList = new LinkedList<>();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static SoftBackupManager instance;
    /**
     * Null until the first load and again after clear; while null, selectPackage and
     * removePackages change only the local lists.
     */
    private BackUpRepository backupHelper;

    public static SoftBackupManager getInstance() {
        if (instance == null) {
            synchronized (SoftBackupManager.class) {
                if (instance == null) {
                    instance = new SoftBackupManager();
                }
            }
        }
        return instance;
    }

    public void requestBackupList() {
        FileLog.logInfo("SoftBackupServer", "startRequestBackupList: ");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (backupHelper == null) {
                    backupHelper = new BackUpRepository();
                }
                // Loads only while both lists are empty, so once a load has stored results, later
                // calls create the repository if needed but load nothing.
                if (isEmpty()) backupHelper.loadBackups(new RestorePresenterImpl.BackupCallback() {
                    @Override
                    public void onRestoreDone(List<SelectableItem> selectedList, List<SelectableItem> pendingList) {
                        FileLog.logInfo("SoftBackupServer", "onSuccess: ");

                    }

                    @Override
                    public void onRestoreStarted() {
                        FileLog.logInfo("SoftBackupServer", "onListEmpty: ");

                    }

                    @Override
                    public void onRestoreError(int errorType) {
                        FileLog.logInfo("SoftBackupServer", "onFail: ");

                    }
                    @Override
                    public void onRestoreAppended(List<SelectableItem> selectedList, List<SelectableItem> pendingList) {
                        FileLog.logInfo("SoftBackupServer", "onFinish: ");

                        // The stored lists are replaced by the callback's lists, not merged; the
                        // report then sends the pending count, or 0 when that list is null.
                        SoftBackupManager.this.selectedList = selectedList;
                        SoftBackupManager.this.pendingList = pendingList;

                        SoftUseUploadController.reportStringParams(36010, false,
                                new String[]{String.valueOf(pendingList == null ? 0 : pendingList.size())});
                    }

                });

            }
        });


    }

    public void getData(final RestorePresenterImpl.BackupCallback callback) {
        FileLog.logInfo("SoftBackupServer", "getData: ");

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (isEmpty()) {
                    if (backupHelper == null) {
                        backupHelper = new BackUpRepository();
                    }
                    backupHelper.loadBackups(callback);
                } else {
                    // Sorting under the instance lock keeps the synchronized moveToSelected and
                    // removeFromLists from changing the lists mid-sort.
                    synchronized (SoftBackupManager.this) {
                        selectedList = DataHandleUtils.sortAndRank(selectedList);
                        pendingList = DataHandleUtils.sortAndRank(pendingList);
                    }
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fields are read when this runs on the main thread, so the
                            // callback gets the lists current at that moment.
                            callback.onRestoreAppended(selectedList, pendingList);
                        }
                    });
                }

            }
        });


    }


    public void selectPackage(String packageName) {
        moveToSelected(packageName);
        if(backupHelper != null) {
            backupHelper.selectPackage(packageName);
        }
    }

    public synchronized void moveToSelected(String packageName){
        SelectableItem item = new SelectableItem();
        // Every pending entry with the package name is removed; with several matches, the last one
        // found is the one kept as item.
        for (Iterator<SelectableItem> iterator = pendingList.iterator(); iterator.hasNext(); ) {
            SelectableItem selectableItem = iterator.next();
            if (selectableItem.getItem().packageName.equals(packageName)) {
                iterator.remove();
                item = selectableItem;
            }
        }
        item.getItem().supported = true;
        // The entry leaves the pending list even when its md5 is empty, but only one with a
        // non-empty md5 joins the selected list.
        if (!item.getItem().md5.isEmpty()) selectedList.add(item);
    }


    public void removePackages(List<SelectableItem> items) {

        // Items are matched by package name, so every local entry sharing a name with any given
        // item is dropped.
        for (SelectableItem selectableItem : items)
            removeFromLists(selectableItem.getItem().packageName);
        if(backupHelper != null) {
            backupHelper.removePackages(items);
        }
    }

    private synchronized void removeFromLists(String packageName) {
        for (Iterator<SelectableItem> iterator = selectedList.iterator(); iterator.hasNext(); ) {
            SelectableItem selectableItem = iterator.next();
            if (selectableItem.getItem().packageName.equals(packageName)) {
                iterator.remove();
            }
        }

        for (Iterator<SelectableItem> iterator = pendingList.iterator(); iterator.hasNext(); ) {
            SelectableItem selectableItem = iterator.next();
            if (selectableItem.getItem().packageName.equals(packageName)) {
                iterator.remove();
            }
        }
    }

    public void fetchData(SoftBackupCallback callback0) {
        // Categories are fetched only while the cache is empty; afterwards onLoaded gets the
        // cached list right away on the caller's thread.
        if (CollectionUtils.isCollectionEmpty(categoryList)) {
            CategoryRecommender recommender = new CategoryRecommender();
            final SoftBackupCallback callback = callback0;
            recommender.fetchCategories(5002, 0, 10, 0L, new CategoryRecommender.CategoriesCallback() {
                @Override
                public void onCategories(List<ConfigFileBatch> categories) {
                    // Clearing first makes each result replace the cache; a null or empty result
                    // leaves it empty, calls onEmpty, and makes the next fetchData fetch again.
                    categoryList.clear();
                    if (!CollectionUtils.isCollectionEmpty(categories)) {

                        for (ConfigFileBatch category : categories) {
                            RcmdCategory o = recommender.toCategoryResult(category, true);
                            categoryList.add(o);
                        }
                    }

                    if (CollectionUtils.isCollectionEmpty(categoryList)) {
                        callback.onEmpty();
                    } else {
                        callback.onLoaded(categoryList);
                    }


                }

            });
        } else callback0.onLoaded(categoryList);


    }

    /**
     * True only when CollectionUtils.isCollectionEmpty holds for both lists; one non-empty list is
     * enough to count as loaded.
     */
    private boolean isEmpty() {
        return CollectionUtils.isCollectionEmpty(selectedList)
                && CollectionUtils.isCollectionEmpty(pendingList);

    }


    /**
     * categoryList is left alone, so cached categories outlive clear; the next load builds a new
     * BackUpRepository.
     */
    public void clear() {
        pendingList.clear();
        selectedList.clear();
        backupHelper = null;
    }

    public interface SoftBackupCallback {
        void onEmpty();

        void onLoaded(List<RcmdCategory> categories);
    }

}
