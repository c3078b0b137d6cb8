/*
 * Runs a worker thread that fetches cards through JalteRioManager, parses each card's vCard text
 * into a contact and hands the batch to a ContactRestoreOperator. The factory picks one of two
 * modes. Card-list mode imports the collected cards and then each listed group, using each card's
 * own group name. Names mode fetches the given list in one batch and files every card under one
 * group, or under the favourites group when none is given. Progress goes to the MessageHandler as
 * event 16. The end result is event 17 with the operator's status message, or event 18.
 */
package app.jalterio;

import android.os.Message;
import android.text.TextUtils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.belnonor.ui.packcontact.MessageHandler;
import com.tencent.wscl.wslib.platform.FileLog;

import app.backup2.ContactRestoreOperator;
import app.gold.model.TaskItem;
import app.gold.model.UserInfo;
import app.transfer.BackupItem;
import app.util5.VCardContact;
import app.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 把微信名片导入本地通讯录的线程
 */
public class CardRestoreTask extends Thread implements ILocalRestoreObserver {

    private static final String LOG_TAG = "e";

    /**
     * Number of cards that parsed in the last importCards call; names-mode progress is scaled by
     * it.
     */
    private int cardCount;
    /**
     * Chooses both the branch in run and the progress formula; the card-list constructor leaves it
     * true and the names constructor leaves it false.
     */
    private boolean fromCardList = true;
    /**
     * Offset added to names-mode progress; it is reset to 0 at the start of restoreFromNames and
     * raised by cardCount after the import.
     */
    private int progressBase;

    private ArrayList<String> cardNames;
    private final boolean ready = true;
    private final MessageHandler callback;
    private final ContactRestoreOperator progressTracker;
    private List<TaskItem> cardList = null;

    private String groupName;
    /**
     * Number of import passes in card-list mode (one for collected cards plus one per group), used
     * as the progress divisor.
     */
    private int totalSteps = 0;
    /**
     * Passes finished so far in card-list mode; importGroupCards increments it at the end of each
     * pass.
     */
    private int groupsImported;

    @Override
    public void onRestoreProcessBegin() {

    }

    @Override
    public void onRestoreProcessFinish(int Step) {
        switch(Step){
        }
    }

    @Override
    public void onRestoreProgressChange(int Step, int percent) {
        // Card-list mode spreads each pass's 0-100 percent over all passes. With two groups
        // totalSteps is 3, and at 50 percent of the second pass (groupsImported 1) progress is
        // (100 + 50) / 3 = 50. Names mode counts cards instead: with 40 cards at 25 percent it is
        // 0 + 40 * 25 / 100 = 10. Both use integer division.
        int progress = 0;
        if(fromCardList) {
            progress = (groupsImported * 100 + percent) / totalSteps;
        } else {
            progress = progressBase + cardCount * percent / 100;
        }
        this.notifyProgress(16, progress);
    }

    @Override
    public void onAllRestoreProgressBegin() {

    }

    @Override
    public void onAllRestoreFinish(int resultCode) {
    }

    /**
     * 按名片分组列表导入
     * @param callback 接收进度和结果的 Handler
     * @param cardListTask 名片分组列表
     */
    private CardRestoreTask(MessageHandler callback, List<TaskItem> cardListTask) {
        this.fromCardList = true;
        this.callback = callback;
        this.cardList = cardListTask;
        // The operator receives this task as its ILocalRestoreObserver, which is how progress
        // reaches onRestoreProgressChange.
        this.progressTracker = new ContactRestoreOperator(this);
        this.fromCardList = true;
    }

    /**
     * Names-mode constructor; the last assignment leaves fromCardList false, and a null group name
     * makes importCards use the favourites string.
     */
    private CardRestoreTask(MessageHandler callback, ArrayList<String> cardNames, String gourpName) {
        this.fromCardList = true;
        this.callback = callback;
        this.cardNames = cardNames;
        this.progressTracker = new ContactRestoreOperator(this);
        this.groupName = gourpName;
        this.fromCardList = false;
    }

    /**
     * 把进度发给界面
     * @param event 事件 id
     * @param progress 进度值
     */
    private void notifyProgress(int event, int progress) {
        // Each event gets a new Message, with the event id in what and the value in arg1; with a
        // null callback the message is discarded.
        Message progressMsg = new Message();
        progressMsg.what = event;
        progressMsg.arg1  = progress;
        if(this.callback != null) {
            this.callback.onMessage(progressMsg);
        }
    }

    /**
     * Sends a bare event with arg1 set to 0.
     */
    private void notifyResult(int event) {
        this.notifyProgress(event, 0);
    }

    /**
     * Carries its payload in obj rather than arg1.
     */
    private void notifyWithData(int event, Object data) {
        Message msg = new Message();
        msg.what = event;
        msg.obj = data;
        if(this.callback != null) {
            this.callback.onMessage(msg);
        }
    }

    @Override
    public void run() {
        // The whole import runs on this thread, so start it with start(); the fetch calls return
        // their cards as values, and the thread waits on them.
        super.run();
        if (fromCardList){
            restoreFromCardList();
        } else {
            restoreFromNames();
        }
    }

    private void restoreFromCardList() {
        // An empty or null list returns before any event is sent, so the UI gets neither 17 nor
        // 18.
        if(cardList == null || cardList.size() <= 0) {
            return;
        }
        groupsImported = 0;
        totalSteps = cardList.size() + 1;
        List<UserInfo> collectGroupUserInfos = JalteRioManager.getInstance().loadCollectedCards();
        // Null comes back only on a 2001 answer, after JalteRioManager has already called
        // onNeedAuth; the task ends with event 18 without importing anything.
        if(collectGroupUserInfos == null) {
            this.progressTracker.resetStarted();
            this.notifyResult(18);
            return;
        }
        importGroupCards(collectGroupUserInfos);
        boolean needAuth;
        // Only a non-empty pass can set needAuth, by reading the operator's result code from that
        // pass; code 2 sets it.
        if(collectGroupUserInfos.size() > 0) {
            needAuth = (this.progressTracker.getResultCode() == 2);
        } else {
            needAuth = false;
        }
        boolean loadFailed = false;
        for(int i = 0; i < this.cardList.size(); i++) {
            TaskItem taskFilter = this.cardList.get(i);
            List<UserInfo> userCard = JalteRioManager.getInstance().loadCardsForGroup(taskFilter.title, taskFilter.taskId);
            // A null group load stops the loop, so later groups are skipped and the result is
            // forced to event 18.
            if(userCard == null) {
                loadFailed = true;
                break;
            }
            importGroupCards(userCard);
            if(userCard.size() > 0) {
                // The |= keeps needAuth true once any pass has seen result code 2.
                needAuth |= this.progressTracker.getResultCode() == 2;
            }
        }
        boolean authenticated = !loadFailed;
        this.progressTracker.resetStarted();
        // Event 17 needs every group load to succeed and at least one pass with result code 2;
        // every other combination ends with 18.
        if(authenticated && needAuth) {
            this.notifyWithData(17, this.progressTracker.getStatusMessage());
        } else {
            this.notifyResult(18);
        }

    }

    private void restoreFromNames() {
        // As in card-list mode, an empty or null list sends no event.
        if(cardNames == null || cardNames.size() <= 0) {
            return;
        }
        boolean needAuth = false;
        progressBase = 0;
        List<UserInfo> importedCard = JalteRioManager.getInstance().loadCardsBatch(cardNames);
        // A null batch (the 2001 case) skips the import, so cardCount and therefore progressBase
        // stay unchanged.
        if(importedCard != null) {
            importCards(importedCard);
            if(importedCard.size() > 0) {
                needAuth |= (this.progressTracker.getResultCode() == 2);
            }
        }
        this.progressBase += this.cardCount;
        this.progressTracker.resetStarted();
        if(needAuth) {
            this.notifyWithData(17, this.progressTracker.getStatusMessage());
        } else {
            this.notifyResult(18);
        }

    }

    /**
     * 把名片导入到指定分组，未指定时导入到收藏分组
     *
     * @param cards 名片列表
     */
    private void importCards(List<UserInfo> cards) {
        // converted and fileNames grow together, so index i in both lists refers to the same card.
        // A card whose vCard throws or parses to null is left out of both lists.
        List<BackupItem> converted = new ArrayList<>();
        List<String> fileNames = new ArrayList<>();
        for(int i = 0; i < cards.size(); i++) {
            BackupItem vcardDetail = null;
            VCardCodec codec = VCardCodec.getVCard(1);
            try {
                vcardDetail = codec.parseVcard(cards.get(i).name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(vcardDetail != null) {
                // The casts require the codec to return VCardContact; any other type throws
                // ClassCastException.
                if(groupName == null) {
                    ((VCardContact) vcardDetail).setGroupName(AppContext.context.getString(R.string.lanvevan_favourites));
                } else {
                    ((VCardContact) vcardDetail).setGroupName(groupName);
                }
                converted.add(vcardDetail);
                fileNames.add(cards.get(i).token);
            }
        }
        // cardCount must be set before the restore call, because progress callbacks during that
        // call are scaled by it.
        cardCount = converted.size();
        this.progressTracker.restoreContactsWithPhotos(converted, fileNames);
    }

    /**
     * 按名片自带的分组名导入，没有分组名的名片跳过
     *
     * @param cards 名片列表
     */
    private void importGroupCards(List<UserInfo> cards) {
        // Uses the same parse-and-pair loop as importCards, except that the group name comes from
        // each card. A card with an empty group name is dropped even when it parses.
        List<BackupItem> converted = new ArrayList<>();
        List<String> fileNames = new ArrayList();
        for(int i = 0; i < cards.size(); i++) {
            BackupItem vcardDetail = null;
            com.tencent.belnonor.dao.object.VCardCodec codec = VCardCodec.getVCard(1);
            try {
                vcardDetail = codec.parseVcard(cards.get(i).name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(vcardDetail != null) {
                // The avatar field carries the group name, filled in by JalteRioManager.
                String groupName = cards.get(i).avatar;
                FileLog.logInfo(LOG_TAG, "importItem() group name = " + groupName);
                if(!TextUtils.isEmpty(groupName)) {
                    ((VCardContact) vcardDetail).setGroupName(groupName);
                    converted.add(vcardDetail);
                    fileNames.add(cards.get(i).token);
                }
            }
        }
        this.progressTracker.restoreContactsWithPhotos(converted, fileNames);
        // The pass is counted even when no card was kept, so card-list progress still moves on by
        // one step.
        groupsImported++;
    }

    /**
     * Both constructors are private, so the factory is the only way to build a task:
     * createFromCardList gives card-list mode and createFromNames gives names mode.
     */
    public static class CardRestoreTaskFactory {

        public static CardRestoreTask createFromCardList(MessageHandler callback, List<TaskItem> cardListTask) {
            return new CardRestoreTask(callback, cardListTask);
        }

        public static CardRestoreTask createFromNames(MessageHandler callback, ArrayList<String> cardNames, String groupName) {
            return new CardRestoreTask(callback, cardNames, groupName);
        }
    }
}
