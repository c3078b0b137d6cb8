/*
 * Drives the rotating announcement banner on the main sync screen by collecting RecommendItem tips
 * from several sources and cycling them through an AnnounceView with slide animations. Tips come
 * from the contact doctor state listener (backup software, doctor results, file-arrangement
 * problems), from the recycle bin list for logged-in NORMAL-level accounts, and from the
 * answer-assistant status. Each source keeps its own item field, so a refresh can remove its old
 * entry from the shared items list before adding a new one. Every change ends in showItems, which
 * sorts by displayCount, rewrites items and restarts the rotation on the UI thread. The
 * constructor registers the doctor listeners and starts detection, onFragmentResume refreshes the
 * tips, and unregisterListeners stops the rotation and removes the state listener.
 */
package com.tencent.belnonor.ui.newsync.syncmain.compoment.announcement;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import executor.BackgroundExecutor;
import app.AppContext;
import app.answerassistant.AnswerAssistant;
import app.backup.SelectableItem;
import app.contacts2.ContactCache;
import app.restore.RestorePresenterImpl;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import account.AccountInfo2;
import doctor.logic.DoctorLogic;
import doctor.logic.DoctorObserver;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import recommend.model.ItemRegistry;
import recommend.model.Slot;
import storage.StorageInfo;
import storage.StorageManager2;
import sync.recommend.RecommendClickHandler;
import sync.recommend.RecommendItem;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdCtrl;
import com.tencent.belnonor.file.checker.FileGroup;
import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.file.checker.ProblemCollector;
import com.tencent.belnonor.service.background.SoftBackupManager;
import com.tencent.belnonor.ui.newsync.syncmain.compoment.ViewOffsetAnimator;
import com.tencent.belnonor.ui.object.RecycleContact;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnnouncementController {
    //是否处于隐藏状态
    private boolean hidden = false;
    private Activity activity;
    private AnnounceView announceView;
    /**
     * Guards recycleBinItems. The items list is instead guarded in several paths by synchronizing
     * on the controller itself.
     */
    private final Object itemLock = new Object();
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Copy-on-write, so the rotation on the UI thread can read items while callbacks on other
     * threads add or remove entries. showItems replaces its contents with a sorted copy.
     */
    private CopyOnWriteArrayList<RecommendItem> items;
    /**
     * Each of these fields holds the entry last added for its source, so a refresh can remove
     * exactly that object from items before adding a replacement.
     */
    private RecommendItem contactDoctorItem;
    private RecommendItem recycleBinItem;
    private ArrayList<RecycleContact> recycleBinItems = new ArrayList<>();
    private RecommendItem pridaNoItem;
    private RecommendItem fileArrangeItem;
    private RecommendItem answerAssistItem;
    private final String transitUploadingTag = "TRANSITSTATION_UPLOADING";
    private final String transitDownloadTag = "TRANSITSTATION_CAN_DOWNLOAD";
    private final String answerAssistUrl = "belnonor://answerassistan";
    private ViewOffsetAnimator animHelper;
    /**
     * Only the value 1 is checked, and it only adds extra report counts in displayItem and its
     * click handler.
     */
    private int displayMode = 0;


    public AnnouncementController(Activity activity, AnnounceView announceView) {
        FileLog.logInfo(TAG, "AnnouncementViewController");
        this.announceView = announceView;
        // Created on the banner view so callers can drive its vertical offset through
        // getAnimHelper.
        this.animHelper = new ViewOffsetAnimator(this.announceView, 0.18f);
        this.items = new CopyOnWriteArrayList<>();
        this.activity = activity;
        registerListeners();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Rebuilds the recycle tip. It drops the previous one, counts non-null cached contacts under
     * itemLock, and adds a new item and redisplays only when the count is positive.
     */
    private void updateRecycleItem() {
        removeRecycleBinItem();
        int count = 0;
        synchronized (itemLock) {
            for (RecycleContact item : recycleBinItems) {
                if (item != null) {
                    long createTime = item.recycleTime;
                    // Days left are 30 minus the whole days since recycleTime, in seconds.
                    // Example: a contact removed 10 days ago gives 30 - 10 = 20. Because abs keeps
                    // elapsed days non-negative, the value is at most 30 and passes the check
                    // below.
                    int recycleRemainDays = 30 - (int) ((Math.abs((System.currentTimeMillis() / 1000L) - createTime)) / 3600 / 24);
                    if (recycleRemainDays <= 30) {
                        count++;
                    }
                }
            }
            FileLog.logInfo(TAG, "handleRecycleItem:" + count + ":" + recycleBinItems.size());
        }
        if (count > 0) {
            RecommendItem recommendItem = new RecommendItem();
            recommendItem.desc = AppContext.context.getString(R.string.contact_recycle_item_desc, count);
            recommendItem.jumpType = 0;
            recommendItem.jumpTo = "recyclebin_timemachine";
            recommendItem.jumpParamKeyValue = new HashMap<>();
            recommendItem.jumpParamKeyValue.put("FROM_MAINUI_TIPS", "1");
            recommendItem.pendingRecord = false;
            // displayCount is the ascending sort key in showItems. At 3 this tip sorts after the
            // doctor tip (1) and before the file tip (4) and software tip (5). Answer-assistant
            // tips use 0 and come first.
            recommendItem.displayCount = 3;
            recycleBinItem = recommendItem;
            synchronized (AnnouncementController.this) {
                items.add(recycleBinItem);
            }
            showItems(items);
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * The state listener is attached before beginDetect, so state changes raised once detection
     * starts can reach taskListener. The animations are loaded here so showItems always has both.
     */
    private void registerListeners() {
        new ItemRegistry().loadItems(1);
        DoctorLogic.getInstance().addStateListener(taskListener);
        DoctorLogic.getInstance().beginDetect();
        loadAnimations();
        DoctorLogic.getInstance().addRunningListener(redDotListener);
    }

    private void loadAnimations() {
        slideOutAnimation = AnimationUtils.loadAnimation(AppContext.context, R.anim.translate_up_and_disappear);
        slideInAnimation = AnimationUtils.loadAnimation(AppContext.context, R.anim.translate_up_and_appear);
    }

    /**
     * Only asks the offset animator to save its original Y. The slide rotation is left running.
     */
    public void stopAnimation() {
        if (animHelper == null) {
            return;
        }
        animHelper.saveOriginalY();
    }

    public ViewOffsetAnimator getAnimHelper() {
        return animHelper;
    }

    /**
     * Binds one item to the banner. Null items and blank descriptions are ignored. Otherwise it
     * picks a built-in icon by jumpTo, then applies the red dot, visibility, an optional remote
     * icon and the text. Finally it installs a click listener that routes and reports by jumpTo.
     */
    private void displayItem(final RecommendItem item) {
        FileLog.logInfo(TAG, "displayItem");
        if (item == null || StringUtil.isBlank(item.desc)) {
            FileLog.logInfo(TAG, "displayItem  return ");
            return;
        }
        SoftUseUploadController.reportCount(34596, false);
        // jumpTo is dereferenced without a null check, so every item reaching this point needs
        // one. Every create method in this class sets it.
        if (item.jumpTo.equals("soft_recover")) {
            announceView.setIcon(R.drawable.moon_box);
            SoftUseUploadController.reportCount(34598, false);
            if (displayMode == 1) {
                SoftUseUploadController.reportCount(35301, false);
            }
        }
        if (item.jumpTo.equals("address_book_doctor")) {
            SoftUseUploadController.reportCount(34600, false);
            announceView.setIcon(R.drawable.contact);
            if (displayMode == 1) {
                SoftUseUploadController.reportCount(35299, false);
            }
        }
        if (item.jumpTo.equals("recyclebin_timemachine")) {
            SoftUseUploadController.reportCount(36343, false);
            announceView.setIcon(R.drawable.mainpagerecycle);
        }

        if (item.jumpTo.equals(transitDownloadTag)) {
            SoftUseUploadController.reportCount(36695, false);
            announceView.setIcon(R.drawable.phototransitstationdownload);
        }

        if (item.jumpTo.equals(transitUploadingTag)) {
            SoftUseUploadController.reportCount(36693, false);
            announceView.setIcon(R.drawable.phototransitstationupload);
        }
        if (item.jumpTo.equals(answerAssistUrl)) {
            SoftUseUploadController.reportCount(37815, false);
            announceView.setIcon(R.drawable.answerassistanmainpage);
        }

        // Any item without a pending record turns the dot off, so the dot always reflects the item
        // currently shown.
        announceView.setReddotVisible(item.pendingRecord);
        if (displayMode == 1) {
            SoftUseUploadController.reportCount(35298, false);
        }
        // Leaves the view as it is while hidden, so an external hide is not undone by the
        // rotation.
        if (!hidden) {
            announceView.setVisibility(View.VISIBLE);
        }
        // Runs after the built-in icon choices, so a remote icon overrides them. It has no effect
        // in miuiStyle, where setIcon returns early.
        if (!TextUtils.isEmpty(item.icon)) {
            //load from cloud
            announceView.setIcon(item.icon);
        }
        announceView.setDesc(item.desc);
        // Replaced on every call, so a tap always acts on the item most recently displayed.
        announceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two transit tags are only reported and never reach RecommendClickHandler.
                // Every other jumpTo is routed through it.
                if (item.jumpTo.equals(transitDownloadTag)) {
                    SoftUseUploadController.reportCount(36696, false);
                } else if (item.jumpTo.equals(transitUploadingTag)) {
                    SoftUseUploadController.reportCount(36694, false);
                } else {
                    RecommendClickHandler.handleClick(item);
                }
                SoftUseUploadController.reportCount(34597, false);
                if (item.jumpTo.equals("soft_recover")) {
                    SoftUseUploadController.reportCount(34599, false);
                    if (displayMode == 1) {
                        SoftUseUploadController.reportCount(35302, false);
                    }
                }

                if (item.jumpTo.equals("address_book_doctor")) {
                    SoftUseUploadController.reportCount(34601, false);
                    if (item.pendingRecord) {
                        SoftUseUploadController.reportCount(34845, false);
                    }
                    if (displayMode == 1) {
                        SoftUseUploadController.reportCount(35300, false);
                    }
                }
                if (item.jumpTo.equals("recyclebin_timemachine")) {
                    SoftUseUploadController.reportCount(36344, false);
                }

                if (item.jumpTo.equals("file_intelligence_arrange_type_list")) {
                    SoftUseUploadController.reportCount(36622, false);
                }
                if (item.jumpTo.equals(answerAssistUrl)) {
                    // Clearing this flag makes createAnswerAssistItem build later items with
                    // pendingRecord false, so the assistant red dot stays off after the first tap.
                    SharedPrefsSettings.getInstance().putBoolean("KEY_MAIN_PAGE_REDDOT_FROM_ANSWER_ASSISTAN", false);
                    SoftUseUploadController.reportCount(37814, false);
                }
            }
        });
    }

    /**
     * Rotation cursor. It advances at each slide-out end and is taken modulo the list size. It is
     * not reset when the list changes, so a new list may start mid-way.
     */
    int animationIndex = 0;
    /**
     * Main-thread handler that carries the 5-second pause between slides. animationRunnable then
     * starts the next slide-out.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            announceView.getDescView().startAnimation(slideOutAnimation);
            announceView.getIconView().startAnimation(slideOutAnimation);
        }
    };

    /**
     * Runs on the UI thread under the controller's monitor. An empty list hides the banner.
     * Otherwise the list is sorted and written into items. A single item is shown without motion.
     * Several items start a loop: each slide-out end shows the next item and slides it in, each
     * slide-in end waits 5000 ms, and animationRunnable slides out again.
     */
    private void showItems(final List<RecommendItem> newItems) {

        // Drops the update for a missing or finishing activity, so no UI work is queued for a
        // screen that is closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (AnnouncementController.this) {
                    // Cancelling the running slide and any pending runnable first stops two
                    // rotation loops from overlapping when showItems is called again mid-cycle.
                    announceView.getDescView().clearAnimation();
                    handler.removeCallbacks(animationRunnable);
                    if (newItems == null || newItems.size() == 0) {
                        announceView.setVisibility(View.GONE);
                        return;
                    } else if (!hidden) {
                        announceView.setVisibility(View.VISIBLE);
                    }
                    // A copy is sorted because callers usually pass items itself, and clearing
                    // items before copying would empty the source list.
                    List<RecommendItem> tempItemList = new ArrayList<RecommendItem>();
                    tempItemList.addAll(newItems);
                    Collections.sort(tempItemList, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareItems((RecommendItem) o1, (RecommendItem) o2);
                        }

                        public int compareItems(RecommendItem o1, RecommendItem o2) {
                            // Ascending displayCount. Items with equal counts keep their insertion
                            // order because Collections.sort is stable.
                            return o1.displayCount - o2.displayCount;
                        }
                    });
                    items.clear();
                    items.addAll(tempItemList);

                    // 一条直接显示，不动
                    if (newItems.size() == 1) {
                        displayItem(items.get(0));
                        return;
                    } else {
                        announceView.getDescView().startAnimation(slideOutAnimation);
                        announceView.getIconView().startAnimation(slideOutAnimation);
                        // Both listeners are replaced on each call and read the shared items and
                        // animationIndex, so a later showItems changes what an already-running
                        // loop shows next.
                        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                if (newItems.size() == 0) {
                                    return;
                                }
                                // Example with three items and the cursor at 0: successive
                                // slide-out ends show indexes 0, 1, 2, then 0 again.
                                displayItem(items.get(animationIndex++ % newItems.size()));
                                announceView.getDescView().startAnimation(slideInAnimation);
                                announceView.getIconView().startAnimation(slideInAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The item stays on screen for 5000 ms before animationRunnable
                                // slides it out.
                                handler.postDelayed(animationRunnable, 5000L);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Refreshes three sources on each resume. Each one removes its previous item before adding
     * another, so resuming replaces tips rather than appending them.
     */
    public void onFragmentResume() {
        FileLog.logInfo(TAG, "onFragmentResume ");
        loadRecycleTips();
        refreshDoctorItem();
        updateAnswerAssistItem();
    }

    /**
     * Removes the old assistant tip first. It then continues only for logged-in accounts whose
     * type is not 2, and chooses the wording from storage info. Without a bound number, every
     * account gets the open prompt. With a bound number, a VIP gets the detail prompt only on a
     * new push, and a NORMAL account fetches a message count.
     */
    private void updateAnswerAssistItem() {
        FileLog.logInfo(TAG, "updateAnswerAssistan ");
        if (answerAssistItem != null) {
            synchronized (AnnouncementController.this) {
                items.remove(answerAssistItem);
            }
        }
        if (!AccountInfo2.getInstance().isLogined() || AccountInfo2.getInstance().getAccountType() == 2) {
            return;
        }
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                boolean isVip = true;

                // A null StorageInfo is treated like the NORMAL level, that is, as non-VIP.
                if (storageInfo == null || storageInfo.vipLevel == StorageInfo.VipLevel.NORMAL) {
                    isVip = false;
                }

                if (isVip) {
                    if (!AnswerAssistant.hasBindNumber()) {
                        final RecommendItem item = createAnswerAssistItem(AppContext.context.getResources().getString(R.string.answer_assistan_open));
                        if (item != null) {
                            synchronized (AnnouncementController.this) {
                                if (answerAssistItem != null) {
                                    items.remove(answerAssistItem);
                                }
                                answerAssistItem = item;
                                items.add(answerAssistItem);
                                showItems(items);
                            }
                        }
                    } else {
                        if (AnswerAssistant.hasNewPush()) {
                            final RecommendItem item = createAnswerAssistItem(AppContext.context.getResources().getString(R.string.answer_assistan_open_exist_detail));
                            if (item != null) {
                                synchronized (AnnouncementController.this) {
                                    if (answerAssistItem != null) {
                                        items.remove(answerAssistItem);
                                    }
                                    answerAssistItem = item;
                                    items.add(answerAssistItem);
                                    showItems(items);
                                }
                            }
                        }
                    }
                } else {
                    if (!AnswerAssistant.hasBindNumber()) {
                        final RecommendItem item = createAnswerAssistItem(AppContext.context.getResources().getString(R.string.answer_assistan_open));
                        if (item != null) {
                            synchronized (AnnouncementController.this) {
                                if (answerAssistItem != null) {
                                    items.remove(answerAssistItem);
                                }
                                answerAssistItem = item;
                                items.add(answerAssistItem);
                                showItems(items);
                            }
                        }
                    } else {
                        AnswerAssistant.fetchMsgCount(new AnswerAssistant.CountCallback() {
                            @Override
                            public void onResult(int nums) {
                                RecommendItem item;
                                FileLog.logInfo(TAG, "nums:" + nums);

                                // Example: with getCategory 5 and nums 3, the times wording shows
                                // 5 - 3 = 2 unless a new push selects the detail wording. With
                                // nums 5 or more, the expire wording is used.
                                if (nums < AnswerAssistant.getCategory()) {
                                    if (AnswerAssistant.hasNewPush()) {
                                        item = createAnswerAssistItem(AppContext.context.getResources().getString(R.string.answer_assistan_open_exist_detail));
                                    } else {
                                        item = createAnswerAssistItem(AppContext.context.getResources().getString(R.string.answer_assistan_times, AnswerAssistant.getCategory() - nums));
                                    }
                                } else {
                                    item = createAnswerAssistItem(AppContext.context.getResources().getString(R.string.answer_assistan_expire));
                                }

                                if (item != null) {
                                    synchronized (AnnouncementController.this) {
                                        if (answerAssistItem != null) {
                                            items.remove(answerAssistItem);
                                        }
                                        answerAssistItem = item;
                                        items.add(answerAssistItem);
                                        showItems(items);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    //刷新通讯录医生提示
    private void refreshDoctorItem() {
        // Acts only after a doctor item has been created at state position 4. It then rebuilds the
        // item from the number of ready results, leaves it out when there are none, and redisplays
        // either way.
        if (contactDoctorItem != null) {
            items.remove(contactDoctorItem);
            List unDoneDoctorScores = DoctorLogic.getInstance().getReadyResults();
            FileLog.logInfo(toString(), "" + unDoneDoctorScores);
            if (unDoneDoctorScores != null && unDoneDoctorScores.size() != 0) {
                contactDoctorItem = createDoctorItem(unDoneDoctorScores.size());
                items.add(contactDoctorItem);
            }
            showItems(items);
        }
    }

    /**
     * Logged-out accounts and type 2 accounts lose the tip at once. Otherwise the storage check
     * runs on a background executor. Only the NORMAL level requests the recycle list, and any
     * other level removes the tip. A missing cached StorageInfo triggers a refresh, and a null
     * result from that refresh also removes the tip.
     */
    private void loadRecycleTips() {
        FileLog.logInfo(TAG, "getRecycleTips()");
        AccountInfo2 accountInfo = AccountInfo2.getInstance();

        if (!accountInfo.isLogined() || accountInfo.getAccountType() == 2) {
            removeRecycleBinItem();
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
                if (storageInfo == null) {
                    StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
                        @Override
                        public void result(StorageInfo storageInfo) {
                            if (storageInfo == null
                                || storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
                                removeRecycleBinItem();
                            } else {
                                requestRecycleList();
                            }
                        }
                    });
                } else {
                    if (storageInfo.vipLevel == StorageInfo.VipLevel.NORMAL) {
                        requestRecycleList();
                    } else {
                        removeRecycleBinItem();
                    }
                }
            }
        });
    }

    /**
     * Redisplays only when a recycle tip had been created, so callers can invoke this freely when
     * none exists.
     */
    private void removeRecycleBinItem() {
        FileLog.logInfo(TAG, "removeRecycle()");
        if (recycleBinItem != null) {
            items.remove(recycleBinItem);
            showItems(items);
        }
    }

    /**
     * The loaded list is passed to onRecycleListLoaded through the callback.
     */
    private void requestRecycleList() {
        ContactCache.getInstance().getRecycleList(
                list -> onRecycleListLoaded(list),
                true);
    }

    /**
     * A null or empty list leaves the cached contacts and the current tip unchanged. A non-empty
     * list replaces the cache and rebuilds the tip, all while holding itemLock, so
     * updateRecycleItem sees a complete list.
     */
    private void onRecycleListLoaded(List<RecycleContact> localRecycleBinItems) {
        FileLog.logInfo(TAG, "get getRecycleList callback");
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (localRecycleBinItems != null && localRecycleBinItems.size() > 0) {
            synchronized (itemLock) {
                recycleBinItems.clear();
                recycleBinItems.addAll(localRecycleBinItems);
                FileLog.logInfo(TAG, "get getRecycleList size " + recycleBinItems.size());
                updateRecycleItem();
            }
        }
    }

    /**
     * Only onRestoreAppended acts. When addedData is non-empty, software recommendation is allowed
     * and the activity is alive, it swaps pridaNoItem on the UI thread for a tip counting the
     * added entries.
     */
    private void requestBackupSoftware() {
        SoftBackupManager.getInstance().getData(new RestorePresenterImpl.BackupCallback() {
            @Override
            public void onRestoreStarted() {
            }

            @Override
            public void onRestoreError(int errorCode) {
            }

            @Override
            public void onRestoreDone(List<SelectableItem> allData, List<SelectableItem> neverSelectData) {
            }

            @Override
            public void onRestoreAppended(List<SelectableItem> deletedData, List<SelectableItem> addedData) {
                FileLog.logInfo(TAG, "getBackupSoftwareItem onFinish");
                if (addedData == null || addedData.size() == 0) {
                    return;
                }
                FileLog.logInfo(TAG, "getBackupSoftwareItem size :" + addedData.size());
                if (!SoftRcmdCtrl.isSoftRcmdAllowed()) {
                    return;
                }
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pridaNoItem != null) {
                            items.remove(pridaNoItem);
                        }
                        pridaNoItem = createPridaNoItem(addedData.size());
                        items.add(pridaNoItem);
                        showItems(items);
                    }
                });
            }
        });
    }

    /**
     * displayCount 5 sorts this tip after every other tip built in this class.
     */
    private RecommendItem createPridaNoItem(int size) {
        RecommendItem item = new RecommendItem();
        item.itemId = RecommendItem.TYPE_ID;
        item.desc = AppContext.context.getString(R.string.sync_recommend_jump_to_obterel_new, size);
        item.jumpType = 0;
        item.jumpTo = "soft_recover";
        item.displayCount = 5;
        return item;
    }

    /**
     * pendingRecord defaults to true until the click handler stores false, so the assistant red
     * dot shows until the first tap on such an item.
     */
    private RecommendItem createAnswerAssistItem(String desc) {
        RecommendItem item = new RecommendItem();
        item.desc = desc;
        item.jumpType = 5;
        item.jumpTo = answerAssistUrl;
        item.pendingRecord = SharedPrefsSettings.getInstance().getBoolean("KEY_MAIN_PAGE_REDDOT_FROM_ANSWER_ASSISTAN", true);
        item.displayCount = 0;
        return item;
    }

    /**
     * The red dot comes from a stored flag that defaults to false.
     */
    private RecommendItem createDoctorItem(int size) {
        RecommendItem item = new RecommendItem();
        item.desc = AppContext.context.getString(R.string.contact_doctor_item_desc, size);
        item.jumpType = 0;
        item.jumpTo = "address_book_doctor";
        item.pendingRecord = SharedPrefsSettings.getInstance().getBoolean("K_MP_R_F_D_S", false);
        item.displayCount = 1;
        return item;
    }

    /**
     * 获取文件助手的提示
     */
    private RecommendItem createFileArrangeItem(int size) {
        // The size parameter is used as an index into the ordered problem groups, and every caller
        // here passes 0 for the first group. With no groups, the item is returned without a
        // description or jump parameters.
        RecommendItem item = new RecommendItem();
        HashMap<String, String> jumpParamKeyValue = new HashMap<>();
        List<FileGroup> groups = ProblemCollector.collectProblemsOrdered();
        if (!CollectionUtils.isCollectionEmpty(groups)) {
            item.desc = groups.get(size).getSummary(AppContext.context);
            FileGroupType type = groups.get(size).type;
            // IS_RECENT_WECHAT_FILE is "true" only for WECHAT_IMPORT_FILE groups and "false" for
            // every other type.
            if (type == FileGroupType.WECHAT_IMPORT_FILE) {
                jumpParamKeyValue.put("IS_RECENT_WECHAT_FILE", String.valueOf(true));
            } else {
                jumpParamKeyValue.put("IS_RECENT_WECHAT_FILE", String.valueOf(false));
            }
            jumpParamKeyValue.put("CATEGORY", groups.get(size).getActionText(AppContext.context));

            jumpParamKeyValue.put("EXTRA_FROM", String.valueOf("MAIN_ANNOUNCEMENT"));
            jumpParamKeyValue.put("ARRANGE_TYPE", String.valueOf(type.toInt()));
            jumpParamKeyValue.put("is_need_backto_file_module", String.valueOf(false));
            item.jumpParamKeyValue = jumpParamKeyValue;
        }

        item.jumpType = 0;
        item.icon = "http://static.example/public/Android/pic/file.png";
        item.jumpTo = "file_intelligence_arrange_type_list";
        item.displayCount = 4;
        return item;
    }

    /**
     * Refresh hook for when file problems change. It finds the entry whose jumpTo is the
     * file-arrange list, then rebuilds it from the first problem group or removes it when no
     * problems remain.
     */
    public void refreshFileArrangeItem() {
        if (fileArrangeItem != null) {
            for (int i = 0; i < items.size(); i++) {
                if (("file_intelligence_arrange_type_list").equals(items.get(i).jumpTo)) {
                    if (!ProblemCollector.collectProblemsOrdered().isEmpty()) {
                        fileArrangeItem = createFileArrangeItem(0);
                        items.set(i, fileArrangeItem);
                        showItems(items);
                    } else {
                        items.remove(fileArrangeItem);
                        fileArrangeItem = null;
                        showItems(items);
                    }
                }
            }
        }
    }

    /**
     * Removes the state listener, stops a slide-in end from scheduling another cycle, and cancels
     * any slide-out already posted.
     */
    public void unregisterListeners() {
        DoctorLogic.getInstance().unregisterObserver(taskListener);
        slideInAnimation.setAnimationListener(null);
        handler.removeCallbacks(animationRunnable);
    }

    /**
     * Counts visible results seen at slot position 3 during one detection run. It is reset at
     * position 1 and turned into the doctor tip at position 4.
     */
    int doctorCount = 0;
    private DoctorObserver taskListener = new DoctorObserver() {
        @Override
        public void onStateChanged(Slot slot) {
            // Position 1 resets the count, clears items, hides the banner and requests backup
            // software. Position 3 counts a visible result. Position 4 builds the doctor and file
            // tips on the UI thread. Position 6 refreshes the doctor tip. Any other position is
            // ignored.
            switch (slot.position) {
                case 6:
                    FileLog.logInfo(TAG, "doctor FINAL_SCORE_UPDATED");
                    refreshDoctorItem();
                    break;
                case 1:
                    doctorCount = 0;
                    clearData();
                    requestBackupSoftware();
                    break;
                case 4:
                    FileLog.logInfo(TAG, "doctor ALL_FINISH");
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: three visible position-3 slots give doctorCount 3 and a
                                // doctor tip carrying 3. A count of zero adds no doctor tip.
                                if (doctorCount > 0) {
                                    contactDoctorItem = createDoctorItem(doctorCount);
                                    items.add(contactDoctorItem);
                                }
                                List<FileGroup> problemFiles = ProblemCollector.collectProblemsOrdered();
                                if (ProblemCollector.countProblemFiles(problemFiles) > 0) {
                                    fileArrangeItem = createFileArrangeItem(0);
                                    items.add(fileArrangeItem);
                                    if (!DoctorDetectNewActivity.isDoctorAlive) {
                                        SoftUseUploadController.reportCount(36621, false);
                                    }
                                }
                                showItems(items);
                            }
                        });
                    }
                    break;
                case 3:
                    if (slot.item.visible) {
                        doctorCount++;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private DoctorLogic.StateListener redDotListener = new DoctorLogic.StateListener() {
        @Override
        public void onRunningChanged(boolean isRunning) {

            FileLog.logInfo(AnnouncementController.this.toString(), "setRedDotVisible " + isRunning);

            // Every running-state change posts refreshDoctorItem through MainThread2, so the
            // banner and items are updated on the main thread.
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    refreshDoctorItem();
                }
            });

        }
    };

    /**
     * INVISIBLE keeps the banner's space until the next showItems sets its visibility again.
     */
    private void clearData() {
        FileLog.logInfo(TAG, "clearData");
        items.clear();
        announceView.setVisibility(View.INVISIBLE);
    }

    public static final String TAG = "AnnouncementViewController";
}
