/*
 * Runs on its own thread to import business cards as phone contacts, working either from a group
 * list or from a list of item ids. The factory overload used decides which path, through
 * groupMode. Each path loads cards through JalteRioManager, converts each card to a contact, tags
 * it with a category, and hands the batch to ContactRestoreOperator. The operator reports progress
 * back through the observer callbacks here. The consumer receives code 16 for progress, 17 with
 * the operator's result for a finished restore, and 18 for a failed load or a -1 finish code.
 */
package com.tencent.belnonor.jalterio;

import android.os.Message;
import android.text.TextUtils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.belnonor.sdk.apps.backup.ContactRestoreOperator;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.belnonor.sdk.defines.EntityConverter;
import com.tencent.belnonor.sdk.model.contact.ContactData;
import com.tencent.belnonor.ui.packcontact.MessageConsumer;
import com.tencent.qqpim.jalterio.model.ContactLabels;
import com.tencent.qqpim.jalterio.model.ContactSummary;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

public class LocalRestoreTask extends Thread implements ILocalRestoreObserver {
    private static final String TAG = LocalRestoreTask.class.getSimpleName();
    /**
     * Count of items taken as already done before the current id batch. In id mode, progress
     * starts from this value.
     */
    private int baseProgress;
    private final MessageConsumer callback;
    /**
     * Batches imported so far in group mode. It supplies the whole-step part of the progress
     * formula.
     */
    private int completedGroups;
    private List<ContactSummary> groupList = null;
    private boolean groupMode;
    private String groupName;
    private ArrayList<String> itemIds;
    private int importedItemCount;
    private final boolean restoreAll;
    private final ContactRestoreOperator operator;
    /**
     * In group mode this is one step for the collected-cards batch plus one per group, so three
     * groups give 4.
     */
    private int totalSteps = 0;

    /**
     * This id-mode constructor ends with groupMode false, so run takes restoreByIds.
     */
    private LocalRestoreTask(MessageConsumer callback, ArrayList<String> itemIds, String groupName) {
        this.restoreAll = true;
        this.groupMode = true;
        this.callback = callback;
        this.itemIds = itemIds;
        this.operator = new ContactRestoreOperator(this);
        this.groupName = groupName;
        this.groupMode = false;
    }

    /**
     * Group-mode constructor. groupName stays null here, and importGroupItems uses each card's own
     * group instead.
     */
    private LocalRestoreTask(MessageConsumer callback, List<ContactSummary> groupList) {
        this.restoreAll = true;
        this.groupMode = true;
        this.callback = callback;
        this.groupList = groupList;
        this.operator = new ContactRestoreOperator(this);
        this.groupMode = true;
    }

    /**
     * Builds a new Message on every call and passes it synchronously to the consumer. Without a
     * consumer, the message is dropped.
     */
    private void sendMessage(int what, int arg1) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        if (this.callback != null) {
            this.callback.consumeMessage(msg);
        }
    }

    private void sendCode(int code) {
        sendMessage(code, 0);
    }

    private void sendMessageWithObj(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        if (this.callback != null) {
            this.callback.consumeMessage(msg);
        }
    }

    public static class LocalRestoreTaskFactory {
        public static LocalRestoreTask create(MessageConsumer callback, List<ContactSummary> groups) {
            return new LocalRestoreTask(callback, groups);
        }

        public static LocalRestoreTask create(MessageConsumer callback, ArrayList<String> ids, String groupName) {
            return new LocalRestoreTask(callback, ids, groupName);
        }
    }

    @Override
    public void run() {
        super.run();
        if (this.groupMode) {
            restoreByGroups();
        } else {
            restoreByIds();
        }
    }

    private void restoreByGroups() {
        // A null or empty group list ends the thread without sending any message.
        if (this.groupList != null && this.groupList.size() > 0) {
            boolean finished;
            int i;
            this.completedGroups = 0;
            this.totalSteps = this.groupList.size() + 1;
            // The collected cards are imported first, as step zero of totalSteps. If they fail to
            // load, the task aborts before trying any group.
            List<ContactLabels> defautGroup = JalteRioManager.getInstance().loadCollectedBusinessCards();
            if (defautGroup == null) {
                this.operator.resetResumeFlag();
                sendCode(18);
                return;
            }
            importGroupItems(defautGroup);
            boolean catchException = false;
            // Stops at the first group whose cards fail to load. Batches already handed to the
            // operator stay imported, and the run is reported as failure 18.
            for (i = 0; i < this.groupList.size(); i++) {
                List<ContactLabels> onePack = JalteRioManager.getInstance().loadBusinessCardsForCardList(this.groupList.get(i).phone, this.groupList.get(i).name);
                if (onePack == null) {
                    catchException = true;
                    break;
                }
                importGroupItems(onePack);
            }
            if (catchException) {
                finished = false;
            } else {
                finished = true;
            }
            // Reset happens on both the success and the failure path, before the result is
            // reported.
            this.operator.resetResumeFlag();
            if (finished) {
                sendMessageWithObj(17, this.operator.getResult());
            } else {
                sendCode(18);
            }
        }
    }

    private void restoreByIds() {
        // As in group mode, a null or empty id list finishes with no message.
        if (this.itemIds != null && this.itemIds.size() > 0) {
            this.baseProgress = 0;
            // A failed batch load is reported as failure with 18.
            List<ContactLabels> defautGroup = JalteRioManager.getInstance().loadBusinessCardsBatch(this.itemIds);
            if (defautGroup == null) {
                this.operator.resetResumeFlag();
                sendCode(18);
                return;
            }
            importItems(defautGroup);
            // Advances the base by the batch size once the operator call returns.
            this.baseProgress += this.importedItemCount;
            this.operator.resetResumeFlag();
            sendMessageWithObj(17, this.operator.getResult());
        }
    }

    private void importItems(List<ContactLabels> cards) {
        SyncItem item;
        List<SyncItem> list = new ArrayList();
        List<String> pinyinList = new ArrayList();
        // Cards that fail conversion are skipped together with their pinyin, so list and
        // pinyinList stay index-aligned for the operator.
        for (int i = 0; i < cards.size(); i++) {
            item = null;
            EntityConverter converter = EntityConverter.getInstance(1);
            try {
                item = converter.convert(cards.get(i).displayName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item != null) {
                String categoryName;
                // Without an explicit group name the contacts go into the favourites group
                if (this.groupName == null) {
                    categoryName = ContextHolder.context.getString(R.string.lanvevan_favourites);
                } else {
                    categoryName = this.groupName;
                }
                ((ContactData) item).addCategory(categoryName);
                list.add(item);
                pinyinList.add(cards.get(i).pinyin);
            }
        }
        // Set before the restore starts, so progress callbacks during it scale by the number of
        // converted cards rather than the number loaded.
        this.importedItemCount = list.size();
        this.operator.startRestoreWithPhotos(list, pinyinList);
    }

    private void importGroupItems(List<ContactLabels> cards) {
        SyncItem item;
        List<SyncItem> list = new ArrayList();
        List<String> pinyinList = new ArrayList();
        for (int i = 0; i < cards.size(); i++) {
            item = null;
            EntityConverter converter = EntityConverter.getInstance(1);
            try {
                item = converter.convert(cards.get(i).displayName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item != null) {
                String group = cards.get(i).group;
                Logger.i(TAG, "importItem() group name = " + group);
                // Cards with no group name are dropped from the batch. importItems, by contrast,
                // always supplies a category.
                if (!TextUtils.isEmpty(group)) {
                    ((ContactData) item).addCategory(group);
                    list.add(item);
                    pinyinList.add(cards.get(i).pinyin);
                }
            }
        }
        this.operator.startRestoreWithPhotos(list, pinyinList);
        // Incremented after the operator call returns, even if no card passed the filter.
        this.completedGroups++;
    }

    @Override
    public void onRestoreProcessBegin() {
    }

    @Override
    public void onRestoreProcessFinish(int resultCode) {
        // Only -1 is forwarded, as failure 18. Every other code is left to the run path, which
        // sends its own 17 or 18.
        switch (resultCode) {
            case -1:
                sendCode(18);
                return;
            default:
                return;
        }
    }

    @Override
    public void onRestoreProgressChange(int current, int percent) {
        int progress;
        if (this.groupMode) {
            // Each finished batch counts as 100 points, averaged over totalSteps. With 2 groups
            // (totalSteps 3), one batch done and the current batch at 50 percent gives (100 + 50)
            // / 3 = 50.
            progress = ((this.completedGroups * 100) + percent) / this.totalSteps;
        } else {
            // In id mode, progress is scaled to items rather than to percent. For example, 40
            // converted cards at 25 percent give 0 + 40 * 25 / 100 = 10.
            progress = this.baseProgress + ((this.importedItemCount * percent) / 100);
        }
        sendMessage(16, progress);
    }

    @Override
    public void onAllRestoreProgressBegin() {
    }

    @Override
    public void onAllRestoreFinish(int resultCode) {
    }
}
