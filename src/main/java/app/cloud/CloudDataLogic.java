/*
 * Fetches contact differences between this device and the cloud on a background executor and
 * reports completion to a CloudDataObserver as an Android Message. checkCloudDataChange picks one
 * of three paths from the local and cloud counts: a diff request whose ContactSummary entries are
 * sorted into four lists, a download of cloud contacts filtered against local ones, or an
 * immediate success message. checkDelOnLocalExistOnWeb refreshes only the local-deletion list and
 * localAddIds. Results stay in instance fields that later callers read through getters, which
 * return copies.
 */
package app.cloud;

import android.os.Message;

import protocol.AccountInfo2;
import protocol.CloudResponse;
import protocol.ContactSummary;

import account.AccountApiProvider;

import executor.BackgroundExecutor;

import app.contactlist.ResponseCallback;
import app.contactsync.ContactSyncManager;
import app.contacts2.ContactCache;
import app.model3.CollectResult;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.transfer.BackupItem;

import com.tencent.belnonor.sdk.accesslayer.GetCloudDataProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetCloudDataProcessor;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import contact.vcard.ContactHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudDataLogic {

    /**
     * SDK cloud-data processor obtained at construction; both check methods send their requests
     * through it.
     */
    private IGetCloudDataProcessor processor = null;
    /**
     * These four lists hold the latest diff result. A refresh assigns new lists rather than
     * clearing the old ones.
     */
    private CopyOnWriteArrayList<ContactSummary> dataAddOnWebBeforeSync = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ContactSummary> dataDelOnWebBeforeSync = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ContactSummary> dataDelOnWebAndRecycleBeforeSync = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ContactSummary> dataDelOnLocalBeforeSync = new CopyOnWriteArrayList<>();
    /**
     * Ids of locally added contacts; only checkDelOnLocalExistOnWeb sets it, and it can become
     * null when the collected result has no add ids.
     */
    private List<String> localAddIds = new ArrayList<>();
    /**
     * May be null, in which case sendMessageToObserver drops every result without telling anyone.
     */
    private CloudDataObserver observer;

    /**
     * Each instance gets its own processor, and its observer receives every result this instance
     * produces.
     */
    public CloudDataLogic(CloudDataObserver observer) {

        FileLog.logInfo("CloudDataLogic", "CloudDataLogic " + this.toString());
        processor = GetCloudDataProcessorFactory.getCloudDataProcessor();
        this.observer = observer;
    }

    /**
     * 差异数据
     */
    public void checkCloudData(final int localNum, final int cloudNum) {
        // Keeps the local count in the decision, so with two or fewer local contacts this always
        // takes the download path.
        checkCloudDataChange(localNum, cloudNum, false);
    }

    /**
     * 检查服务端数据差异
     *
     * @param ignoreLocalNum 是不是无视本地数量影响判断
     */
    public void checkCloudDataChange(final int localNum,
                                     final int cloudNum, final boolean ignoreLocalNum) {
        // Returns at once; all work and the observer call happen on the executor thread or in
        // later network callbacks.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Exactly one branch runs. Example: localNum 5 and cloudNum 3 take the diff
                // request; localNum 1 and cloudNum 0 with ignoreLocalNum false still take the
                // download branch, because it does not test cloudNum; localNum 5 and cloudNum 0
                // reach the last branch. With ignoreLocalNum true the second branch cannot run.
                if ((localNum > 2 || ignoreLocalNum == true) && cloudNum != 0) {
                    FileLog.logInfo("CloudDataLogic", "GET DATA CHANGE");
                    // Start time for the elapsed-time log written once the result arrives.
                    final long getCloudDataTime = System.currentTimeMillis();
                    // The request needs the guid, so it is built inside this callback.
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        @Override
                        public void onGuid(String guid) {
                            final AccountInfo2 info = getAccountInfo();

                            FileLog.logInfo("CloudDataLogic", "calling from checkServerDataChange");
                            // Prefers the cached local change detail and collects local changes
                            // again only when the cache returns null; its delete ids go into the
                            // request.
                            CollectResult cr = ContactCache.getInstance().getLocalChangeDetail();
                            if (cr == null) {
                                cr = StatisticsFactory.getStatisticsUtil().
                                        syncCollectLocalDataChange(1, info.account, true, true);
                            }
                            List<String> delIds = cr.getDeleteIds();
                            FileLog.logInfo("CloudDataLogic", "delIds : " + (delIds == null ? "null" : delIds.size()));
                            // Sends the account, device id, the value 14, the deleted ids and the
                            // guid; the listener below handles the reply.
                            processor.getCloudData(info, PlatformInfo.getDeviceId(), 14, (ArrayList) delIds, guid,
                                    new IGetCloudDataProcessor.IGetCloudDataProcessorListener() {
                                        @Override
                                        public void result(PMessage msgObj) {
                                            // On arg1 0 all four lists are rebuilt from this
                                            // reply; on any other value they keep what the
                                            // previous check left and only the message is
                                            // forwarded.
                                            if (msgObj.arg1 == 0) {
                                                FileLog.logInfo("CloudDataLogic", "_RESULT_SUCC");
                                                dataDelOnWebBeforeSync = new CopyOnWriteArrayList<ContactSummary>();
                                                dataAddOnWebBeforeSync = new CopyOnWriteArrayList<ContactSummary>();
                                                dataDelOnLocalBeforeSync = new CopyOnWriteArrayList<ContactSummary>();
                                                dataDelOnWebAndRecycleBeforeSync = new CopyOnWriteArrayList<ContactSummary>();
                                                ArrayList<ContactSummary> result = (ArrayList<ContactSummary>) msgObj.obj1;
                                                FileLog.logInfo("CloudDataLogic", "RESULT : " + (result == null ? "null" : result.size()));
                                                if (result != null) {
                                                    for (ContactSummary contact : result) {
                                                        // Sorts by belongTo: 8 goes to
                                                        // dataAddOnWebBeforeSync, 2 to
                                                        // dataDelOnLocalBeforeSync, 4 to
                                                        // dataDelOnWebBeforeSync and 64 to
                                                        // dataDelOnWebAndRecycleBeforeSync; any other value
                                                        // is dropped.
                                                        switch (contact.belongTo) {
                                                            case 8:
                                                                FileLog.logInfo("CloudDataLogic", "dataAddOnWebBeforeSync "
                                                                        + "  " + dataAddOnWebBeforeSync.size() + " :add    " + contact.name + "     " + contact.phoneNumbers);
                                                                dataAddOnWebBeforeSync.add(contact);
                                                                break;
                                                            case 2:
                                                                FileLog.logInfo("CloudDataLogic", "dataDelOnLocalBeforeSync "
                                                                        + "  " + dataDelOnLocalBeforeSync.size() + " :add    " + contact.name + "     " + contact.phoneNumbers);
                                                                dataDelOnLocalBeforeSync.add(contact);
                                                                break;
                                                            case 4:
                                                                FileLog.logInfo("CloudDataLogic", "dataDelOnWebBeforeSync "
                                                                        + "  " + dataDelOnWebBeforeSync.size() + " :add    " + contact.name + "     " + contact.phoneNumbers);
                                                                dataDelOnWebBeforeSync.add(contact);
                                                                break;
                                                            case 64:
                                                                FileLog.logInfo("CloudDataLogic", "dataDelOnWebBeforeSync "
                                                                        + "  " + dataDelOnWebAndRecycleBeforeSync.size() + " :add "
                                                                        + "  guid :   " + contact.guid);
                                                                dataDelOnWebAndRecycleBeforeSync.add(contact);
                                                                break;
                                                        }
                                                    }
                                                }
                                                FileLog.logInfo("CloudDataLogic", "------------------------------result-----------------------------------------------");

                                                FileLog.logInfo("CloudDataLogic", "dataDelOnWebBeforeSync : " + dataDelOnWebBeforeSync.size()
                                                        + ((dataDelOnWebBeforeSync == null) ? "  null " : " " + dataDelOnWebBeforeSync.size()));
                                                FileLog.logInfo("CloudDataLogic", "dataAddOnWebBeforeSync : " + dataAddOnWebBeforeSync.size()
                                                        + ((dataAddOnWebBeforeSync == null) ? "  null " : " " + dataAddOnWebBeforeSync.size()));
                                                FileLog.logInfo("CloudDataLogic", "dataDelOnLocalBeforeSync : " + dataDelOnLocalBeforeSync.size()
                                                        + ((dataDelOnLocalBeforeSync == null) ? "    null " : " " + dataDelOnLocalBeforeSync.size()));
                                                FileLog.logInfo("CloudDataLogic", "dataDelOnWebAndRecycleBeforeSync : " + dataDelOnWebAndRecycleBeforeSync.size()
                                                        + ((dataDelOnWebAndRecycleBeforeSync == null) ? "    null " : " " + dataDelOnWebAndRecycleBeforeSync.size()));
                                            }
                                            FileLog.logInfo("CloudDataLogic", "wrapPMsgToMsgToSend 4");
                                            // The SDK message is passed on as it arrived for
                                            // success and failure alike, so the observer reads
                                            // arg1 to tell them apart.
                                            sendMessageToObserver(msgObj);

                                            FileLog.logInfo("CloudDataLogic", "test_prev_change "
                                                    + "checkServerDataChanged 查询云端变更 耗时" + (System.currentTimeMillis() - getCloudDataTime));
                                        }
                                    });
                        }
                    });
                } else if (localNum <= 2 && ignoreLocalNum == false) {
                    // Calls requestContactsFromServer with cloudNum and builds its own PMessage
                    // from the response instead of forwarding an SDK message.
                    FileLog.logInfo("CloudDataLogic", "localNum <= 2 && !ignoredLocalNumInfluence");
                    ContactSyncManager.requestContactsFromServer(cloudNum, new ResponseCallback() {
                        @Override
                        public void onResponse2(CloudResponse cloudResponse) {
                            // A null response is reported as arg1 602 and leaves every list as it
                            // was.
                            if (cloudResponse == null) {
                                PMessage pMessage = new PMessage();
                                pMessage.arg1 = 602;
                                sendMessageToObserver(pMessage);
                            } else {
                                FileLog.logInfo("CloudDataLogic", "heinz onResponse " + cloudResponse.ret);
                                PMessage pMessage = new PMessage();
                                // ret 0 gives arg1 0, ret 1 gives 2, and -1 or any other value
                                // gives 602; the lists below are rebuilt whatever ret is.
                                switch (cloudResponse.ret) {
                                    case 0:
                                        //检查出二者无变化，发一个完成同步消息
                                        pMessage.arg1 = 0;
                                        break;
                                    case 1:
                                        pMessage.arg1 = 2;
                                        break;
                                    case -1:
                                    default:
                                        pMessage.arg1 = 602;
                                        break;
                                }
                                // Only the add list is filled from the response; both deletion
                                // lists are published empty.
                                CopyOnWriteArrayList<ContactSummary> dataAddOnWebBeforeSyncTemp = new CopyOnWriteArrayList<ContactSummary>();

                                CopyOnWriteArrayList<ContactSummary> dataDelOnWebBeforeSyncTemp = new CopyOnWriteArrayList<ContactSummary>();
                                CopyOnWriteArrayList<ContactSummary> dataDelOnLocalBeforeSyncTemp = new CopyOnWriteArrayList<ContactSummary>();

                                //通讯录

                                if (cloudResponse.contList == null) {
                                    // A null contList makes dataAddOnWebBeforeSync null once
                                    // published, so getDataAddOnWebBeforeSync then returns null
                                    // instead of an empty list.
                                    dataAddOnWebBeforeSyncTemp = null;
                                } else {
                                    dataAddOnWebBeforeSyncTemp.addAll(cloudResponse.contList);
                                }

                                List<BackupItem> localContacts = ContactHelper.queryAllContactsSortedByName();

                                List<ContactSummary> contactListRemove = new ArrayList<>();
                                // Drops cloud entries that already exist locally: a match needs
                                // both the display name and the joined number string to be equal,
                                // and every local contact is compared with every cloud entry.
                                if (localContacts != null && dataAddOnWebBeforeSyncTemp != null) {
                                    for (BackupItem localContact : localContacts) {
                                        for (ContactSummary summary : dataAddOnWebBeforeSyncTemp) {
                                            String localContactName = ContactHelper.getDisplayName(localContact);
                                            List<String> localContactNumbers = ContactHelper.getPhoneNumbers(localContact);
                                            StringBuilder localContactNumber = new StringBuilder();
                                            // Joins numbers with "|" and no trailing separator,
                                            // e.g. 123 and 456 give 123|456, which must equal
                                            // summary.phoneNumbers exactly, order included.
                                            for (int i = 0; i < localContactNumbers.size(); i++) {
                                                localContactNumber.append(localContactNumbers.get(i));
                                                if (i != localContactNumbers.size() - 1) {
                                                    localContactNumber.append("|");
                                                }
                                            }
                                            if (localContactName.equals(summary.name)
                                                    && localContactNumber.toString().equals(summary.phoneNumbers)) {
                                                contactListRemove.add(summary);
                                            }
                                        }
                                    }
                                }
                                // Removal waits until both loops finish; when contList was null,
                                // contactListRemove is empty and this loop never touches the null
                                // list.
                                for (ContactSummary cs : contactListRemove) {
                                    dataAddOnWebBeforeSyncTemp.remove(cs);
                                }

                                // Publishes the new lists; dataDelOnWebAndRecycleBeforeSync keeps
                                // whatever an earlier check left in it.
                                dataAddOnWebBeforeSync = dataAddOnWebBeforeSyncTemp;
                                dataDelOnLocalBeforeSync = dataDelOnLocalBeforeSyncTemp;
                                FileLog.logInfo("CloudDataLogic", "dataDelOnWebBeforeSync  = dataDelOnWebBeforeSyncTemp");
                                dataDelOnWebBeforeSync = dataDelOnWebBeforeSyncTemp;
                                FileLog.logInfo("CloudDataLogic", "wrapPMsgToMsgToSend 2");
                                // Sent after the lists are assigned, on the same thread, so an
                                // observer reading the getters in its callback sees this result.
                                sendMessageToObserver(pMessage);
                            }
                        }
                    });
                } else if (cloudNum == 0) {
                    // Reached only when cloudNum is 0 and either localNum is above 2 or
                    // ignoreLocalNum is true; reports arg1 0 without any request or list change.
                    FileLog.logInfo("CloudDataLogic", "cloudNum == 0");
                    PMessage msg = new PMessage();
                    msg.arg1 = 0;
                    FileLog.logInfo("CloudDataLogic", "wrapPMsgToMsgToSend 3");
                    sendMessageToObserver(msg);
                }
            }
        });
    }

    /**
     * 检查删除数据在web上是否存在
     */
    public void checkDelOnLocalExistOnWeb(final int localNum, final int cloudNum) {
        // Runs on the background executor, always forwards the SDK message, and chooses among
        // three paths by checking cloudNum first and localNum second.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                final AccountInfo2 info = getAccountInfo();

                FileLog.logInfo("CloudDataLogic", "calling from checkDelOnLocalExistOnWeb1");
                // Collects local changes afresh instead of using the ContactCache detail; its
                // delete ids go into the request and its add ids are reused by the last branch.
                final CollectResult cr = StatisticsFactory.getStatisticsUtil().
                        syncCollectLocalDataChange(1,
                                info.account, true, true);
                final List<String> delIds = cr.getDeleteIds();
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        // Same request as the diff path, with the value 2 in place of 14.
                        processor.getCloudData(info, PlatformInfo.getDeviceId(), 2, (ArrayList) delIds, guid, new IGetCloudDataProcessor.IGetCloudDataProcessorListener() {
                            @Override
                            public void result(PMessage msgObj) {
                                // cloudNum 0 takes priority over localNum, so cloudNum 0 with
                                // localNum 1 runs this branch; it stores every entity id from
                                // ContactHelper and leaves dataDelOnLocalBeforeSync unchanged.
                                if (cloudNum == 0) {
                                    localAddIds = ContactHelper.getAllEntityIds();
                                    FileLog.logInfo("CloudDataLogic", "wrapPMsgToMsgToSend 5");
                                    sendMessageToObserver(msgObj);
                                } else if (localNum <= 2) {
                                    localAddIds = new ArrayList<>();

                                    final AccountInfo2 acinfo = getAccountInfo();

                                    FileLog.logInfo("CloudDataLogic", "calling from checkDelOnLocalExistOnWeb2");
                                    // Collects local changes a second time just for the add ids; a
                                    // null list becomes empty, and the local-deletion list is
                                    // emptied whatever arg1 was.
                                    CollectResult collectResult = StatisticsFactory.getStatisticsUtil().
                                            syncCollectLocalDataChange(1,
                                                    acinfo.account, true, true);
                                    localAddIds = collectResult.getAddIds();
                                    if (localAddIds == null) {
                                        localAddIds = new ArrayList<String>();
                                    }
                                    dataDelOnLocalBeforeSync = new CopyOnWriteArrayList<>();
                                    FileLog.logInfo("CloudDataLogic", "wrapPMsgToMsgToSend 6");
                                    sendMessageToObserver(msgObj);
                                } else {
                                    // Uses the add ids from the first collection, which may be
                                    // null, and only on arg1 0 rebuilds the local-deletion list
                                    // from belongTo 2 entries.
                                    localAddIds = cr.getAddIds();

                                    if (msgObj.arg1 == 0) {
                                        dataDelOnLocalBeforeSync = new CopyOnWriteArrayList<ContactSummary>();
                                        ArrayList<ContactSummary> result = (ArrayList<ContactSummary>) msgObj.obj1;
                                        if (result != null) {
                                            for (ContactSummary contact : result) {
                                                switch (contact.belongTo) {
                                                    case 2:
                                                        dataDelOnLocalBeforeSync.add(contact);
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                    FileLog.logInfo("CloudDataLogic", "wrapPMsgToMsgToSend 1");
                                    sendMessageToObserver(msgObj);
                                }
                            }
                        });
                    }
                });


            }
        });
    }

    /**
     * Converts the current account to its protocol form on each call, so every request uses the
     * account as it is at that moment.
     */
    private AccountInfo2 getAccountInfo() {
        return AccountApiProvider.getAccount().toProto();
    }

    /**
     * Copies msgId, arg1, arg2 and obj1 into a new Message and calls the observer synchronously on
     * the calling thread, which is the executor thread or whichever thread delivered the network
     * result.
     */
    private void sendMessageToObserver(PMessage msgObj) {
        Message msg = new Message();
        msg.what = msgObj.msgId;
        msg.arg1 = msgObj.arg1;
        msg.arg2 = msgObj.arg2;
        msg.obj = msgObj.obj1;
        if (observer != null) {
            FileLog.logInfo("CloudDataLogic", "TO obsv : " + observer.toString());
            observer.getCloudDataFinish(msg);
        }
    }

    /**
     * Static and therefore shared by all instances; within this class it is only emptied and set
     * to null.
     */
    private static CopyOnWriteArrayList<ContactSummary> cachedItems;

    /**
     * Empties the list before dropping the reference; does nothing to an already null field.
     */
    public static void clearCachedItems() {
        if (cachedItems != null) {
            cachedItems.clear();
        }
        cachedItems = null;
    }

    /**
     * Returns null when the list is null, otherwise a new ArrayList holding the same elements;
     * this is the only list of the four that this class can set to null.
     */
    public ArrayList<ContactSummary> getDataAddOnWebBeforeSync() {
        if (dataAddOnWebBeforeSync == null)
            return null;
        FileLog.logInfo("CloudDataLogic", "getDataAddOnWebBeforeSync : " + (dataAddOnWebBeforeSync == null ? "null " : dataAddOnWebBeforeSync.size()));
        ArrayList<ContactSummary> tmp = new ArrayList<>();
        tmp.addAll(dataAddOnWebBeforeSync);
        FileLog.logInfo("CloudDataLogic", "return : " + tmp.size());
        return tmp;
    }

    /**
     * This field is never assigned null in this class, so the getter always returns a list.
     */
    public ArrayList<ContactSummary> getDataDelOnWebBeforeSync() {
        if (dataDelOnWebBeforeSync == null)
            return null;
        FileLog.logInfo("CloudDataLogic", "dataDelOnWebBeforeSync : " + (dataDelOnWebBeforeSync == null ? "null " : dataDelOnWebBeforeSync.size()));
        ArrayList<ContactSummary> tmp = new ArrayList<>();
        tmp.addAll(dataDelOnWebBeforeSync);
        FileLog.logInfo("CloudDataLogic", "return : " + tmp.size());
        return tmp;
    }

    public ArrayList<ContactSummary> getDataDelOnWebAndRecycleBeforeSync() {
        if (dataDelOnWebAndRecycleBeforeSync == null)
            return null;
        FileLog.logInfo("CloudDataLogic", "dataDelOnWebAndRecycleBeforeSync : " + (dataDelOnWebAndRecycleBeforeSync == null ? "null " : dataDelOnWebAndRecycleBeforeSync.size()));
        ArrayList<ContactSummary> tmp = new ArrayList<>();
        tmp.addAll(dataDelOnWebAndRecycleBeforeSync);
        FileLog.logInfo("CloudDataLogic", "return : " + tmp.size());
        return tmp;
    }

    public ArrayList<ContactSummary> getDataDelOnLocalBeforeSync() {
        if (dataDelOnLocalBeforeSync == null)
            return null;
        FileLog.logInfo("CloudDataLogic", "dataDelOnLocalBeforeSync : " + (dataDelOnLocalBeforeSync == null ? "null " : dataDelOnLocalBeforeSync.size()));
        ArrayList<ContactSummary> tmp = new ArrayList<>();
        tmp.addAll(dataDelOnLocalBeforeSync);
        FileLog.logInfo("CloudDataLogic", "return : " + tmp.size());
        return tmp;
    }

    /**
     * Returns null when the last checkDelOnLocalExistOnWeb stored a null id list, otherwise a copy
     * of the ids.
     */
    public List<String> getLocalAddIds() {
        if (localAddIds == null)
            return null;
        FileLog.logInfo("CloudDataLogic", "mLocalAddIds : " + (localAddIds == null ? "null " : localAddIds.size()));
        ArrayList<String> tmp = new ArrayList<>();
        tmp.addAll(localAddIds);
        FileLog.logInfo("CloudDataLogic", "mLocalAddIds : " + tmp.size());
        return tmp;
    }
}
