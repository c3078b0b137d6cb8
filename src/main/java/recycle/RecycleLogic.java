/*
 * Loads the account's recycle-bin contacts from the server page by page and reports each page,
 * each failure and the end of loading to a RecycleListener as PMessages. It also restores or
 * deletes recycle-bin entries and, through handleResult, starts a two-way fast contact sync whose
 * outcome comes back through onSyncStateChanged. fetchRecycleData runs a chain of asynchronous
 * steps: a background thread, a guid lookup, an identity check, then a request to the
 * IRecycleProcessor starting at index minus offset. The fields index, offset and generation are
 * shared between callers and these callbacks; refresh resets them so that responses from an
 * earlier load are dropped. Listener msgId values used here are 0 for a page, 1 for a fetch
 * failure, 2 for a sync success, 3 for a restore, operation or sync failure and 20 for all pages
 * loaded.
 */
package recycle;

import android.content.Context;
import android.util.Log;

import protocol.AccountInfo2;
import protocol.ContactSummary;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.previewcontacts.mainui4.preview.deletecontact.ContactDeleteHelper;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.deletecontact.DeleteContactUploader;
import com.tencent.belnonor.sdk.accesslayer.RecycleFactory;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IRecycleProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.sdk.utils.SyncLogUtil;
import com.tencent.belnonor.ui.object.RecycleContact;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import account.AccountApiProvider;
import account.AccountInfoApi;

import upload.RecycleUploadUtil;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

import account.login2.ContactRecordCounter;
import account.login2.UserIdentityProcessor;

import crypto.DynamicKey;

import app.config4.ConfigHolder;
import app.config4.ProtocolConfig;
import app.config4.ToggleConfig;

import app.report2.SoftUseUploadController;

import sync2.SyncReporter;

import app.device.ConfigFacade;

import executor.BackgroundExecutor;

import app.AppContext;

public class RecycleLogic implements ISyncProcessorObsv {

    /**
     * Completion hook for restore and delete; a restore passes true when the server reply's arg1
     * is 0, and a delete with no web ids passes true without any server call.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    private final Context context;
    /**
     * Built once in the constructor for the account current at that moment, while each request
     * re-reads account type, login key and synced text.
     */
    private final IRecycleProcessor recycleProcessor;
    /**
     * Subtracted from index to give the start position sent to the server; only addOffset raises
     * it and refresh sets it back to 0.
     */
    private int offset = 0;
    /**
     * Count of entries kept across the pages of the current load; it decides whether another page
     * is requested and when msgId 20 is sent.
     */
    private int index = 0;
    private RecycleListener listener;
    /**
     * Each fetch records the value at call time, and page results carrying an older value are
     * discarded; identity-check failures are reported without this check.
     */
    private final AtomicInteger generation = new AtomicInteger();

    /**
     * isCached is passed straight to RecycleFactory when the processor is created.
     */
    public RecycleLogic(Context context, RecycleListener listener, boolean isCached) {
        this.context = context;
        this.listener = listener;
        this.recycleProcessor = RecycleFactory.getRecycelProcessor(context,
                AccountApiProvider.getAccount().getAccount(),
                isCached);
    }

    public void setListener(RecycleListener listener) {
        this.listener = listener;
    }

    /**
     * The generation is bumped before the counters are reset and the fetch starts, so the new
     * fetch records the new value and any page still in flight from the old load is ignored.
     */
    public void refresh() {
        generation.incrementAndGet();
        offset = 0;
        index = 0;
        fetchRecycleData();
    }

    @Override
    public void onSyncStateChanged(PMessage msg) {
        // Only 8192 (logged) and 8216 are handled; every other msgId is ignored.
        int path = msg.msgId;
        switch (path) {
            case 8192:
                FileLog.logInfo("RecycleLogic", "onSyncStateChanged() ESTATE_SYNC_ALL_BEGIN");
                break;

            case 8216:
                FileLog.logInfo("RecycleLogic", "onSyncStateChanged() ESTATE_SYNC_ALL_FINISHED");
                // On 8216, obj1 holds one ProtocolConfig per sync task, and each one is turned
                // into its own listener message.
                List<ProtocolConfig> resultList = (List<ProtocolConfig>) msg.obj1;
                if (resultList == null) {
                    FileLog.logError("RecycleLogic", "recycle two fast sycn failed : resultList == null");
                    break;
                }
                int resultSize = resultList.size();
                for (int i = 0; i < resultSize; ++i) {
                    ProtocolConfig result = resultList.get(i);
                    // A null element ends the whole handler with return, so the results after it
                    // are skipped and the results before it have already been delivered.
                    if (result == null) {
                        FileLog.logError("RecycleLogic", "recycle two fast sycn failed : result == null");
                        return;
                    }
                    int errorCode = result.getState();
                    int retryCount = result.getRetries();
                    FileLog.logInfo("RecycleLogic", "recycle two fast sycn : " + errorCode);
                    // State 0 becomes msgId 2; state 4 only closes the tracker entry and sends
                    // nothing; any other state becomes msgId 3 with the retry count in arg1, arg2
                    // set to 1 and the ProtocolConfig in obj1.
                    if (errorCode != 0) {
                        if (errorCode == 4) {
                            UseStateTracker.getInstance().finishWithStatus(result.getProtocolId());
                        } else {
                            UseStateTracker.getInstance().handleResult(result.getProtocolId(),
                                    errorCode);
                            // The incoming msg itself is overwritten and re-sent, so every
                            // notification from one batch is the same PMessage object, holding the
                            // fields of the latest result.
                            msg.msgId = 3;
                            msg.arg1 = retryCount;
                            msg.arg2 = 1;
                            msg.obj1 = result;
                            FileLog.logError("RecycleLogic", "errorCode:" + retryCount);
                            if (listener != null) {
                                listener.notifyRecycleLogicResult(msg);
                            }
                        }
                    } else {
                        FileLog.logInfo("RecycleLogic", "two-way fast sync succ");
                        UseStateTracker.getInstance().finishWithCode(result.getProtocolId());
                        msg.msgId = 2;
                        if (listener != null) {
                            listener.notifyRecycleLogicResult(msg);
                        }
                    }
                    // Runs after each result, including state 4 results that send no message.
                    SyncLogUtil.setLatestOperationType(5);
                }
                break;
        }
    }

    @Override
    public byte[] onPostSyncData(String phoneUUID, byte[] serverKey, AtomicInteger applyStopState) {
        return null;
    }

    /**
     * The work moves off the caller's thread and through three callbacks before the request is
     * made, so the listener is called back from whatever thread those callbacks use.
     */
    public void fetchRecycleData() {
        FileLog.logInfo("RecycleLogic", "getRecycleData()");
        // Read before any asynchronous hop, so that a refresh during the guid lookup or identity
        // check still invalidates this request.
        final int gen = generation.get();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(final String guid) {
                        UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                            @Override
                            public void onResult(int errorCode) {
                                if (errorCode == 0) {
                                    FileLog.logInfo("RecycleLogic", "getRecycleData() guid = " + guid);

                                    final AccountInfoApi accountInfo = AccountApiProvider.getAccount();
                                    AccountInfo2 account2 = new AccountInfo2();
                                    account2.accountType = accountInfo.getAccountType();
                                    account2.account = accountInfo.getAccount();
                                    account2.loginKey = accountInfo.getLoginKey();
                                    account2.syncedText = ConfigFacade.getSyncedText();
                                    account2.clientType = 2052;
                                    // Computed when the identity check returns, not when
                                    // fetchRecycleData was called. For example, with index 100 and
                                    // addOffset(3) already applied, the request starts at 97.
                                    int startIndex = index - offset;
                                    recycleProcessor.getRecycle(account2, guid, startIndex, 
                                        new IRecycleProcessor.IGetRecycleListener() {
                                        @Override
                                        public void result(PMessage recycleMsg) {
                                            // A result from before the latest refresh is dropped
                                            // without notifying the listener or touching index.
                                            if (gen != generation.get()) {
                                                return;
                                            }
                                            FileLog.logInfo("RecycleLogic", "getRecycleData() result callback  recycleMsg.msgId  : " + recycleMsg.msgId);
                                            boolean isSucc = false;
                                            // Success needs both msgId 0 and arg1 0; in any other
                                            // case arg1 is forwarded to the listener as the
                                            // failure code.
                                            if (recycleMsg.msgId == 0) {
                                                FileLog.logInfo("RecycleLogic", "result type: " + recycleMsg.arg1);
                                                if (recycleMsg.arg1 == 0) {
                                                    isSucc = true;
                                                } else {
                                                    FileLog.logError("RecycleLogic", "get recycle data fail");
                                                }
                                            }
                                            PMessage msg = new PMessage();
                                            List<RecycleContact> contacts = new ArrayList<RecycleContact>();
                                            // arg2 carries the server's total entry count and is
                                            // read on both the success and the failure path.
                                            int totalNum = recycleMsg.arg2;
                                            Map<String, String> contactNames = new HashMap<String, String>();
                                            if (isSucc) {
                                                msg.msgId = 0;
                                                // Nameless entries get the placeholder text, and
                                                // every entry is tagged belongTo 32 (recycle bin).
                                                String noName = AppContext.context.getString(R.string.no_name);
                                                // The success payload is expected to be an ArrayList
                                                // of ContactSummary in obj1.
                                                List<ContactSummary> bl = (ArrayList<ContactSummary>) recycleMsg.obj1;
                                                for (ContactSummary summary : bl) {
                                                    summary.belongTo = 32;
                                                    if (summary.name == null || summary.name.length() == 0) {
                                                        summary.name = noName;
                                                    }
                                                    String storedNumber = contactNames.get(summary.name);
                                                    if (storedNumber != null && storedNumber.equals(summary.phoneNumbers)) {
                                                        continue;
                                                    }
                                                    contacts.add(new RecycleContact(summary));
                                                }
                                                // The listener gets msgId 0 with the server total in
                                                // arg1, the kept RecycleContact list in obj1 and an
                                                // empty string list in obj2.
                                                msg.arg1 = totalNum;
                                                msg.obj1 = contacts;
                                                msg.obj2 = new ArrayList<String>();
                                                FileLog.logInfo("RecycleLogic", "result totalCount: " + totalNum);
                                                FileLog.logInfo("RecycleLogic", "result mIndex: " + index);
                                                // index advances only by the entries kept from this
                                                // page. While it stays below the server total and
                                                // the page was not empty, the next page is
                                                // requested before this page reaches the listener.
                                                index += contacts.size();
                                                if (index < totalNum && !contacts.isEmpty()) {
                                                    FileLog.logInfo("RecycleLogic", "分页加载:" + index + " total:" + totalNum);
                                                    fetchRecycleData();
                                                }
                                                
                                            } else {
                                                // On failure index is left unchanged, so a later
                                                // refresh or fetch retries from the same position.
                                                FileLog.logInfo("RecycleLogic", "getRecycleData() result GET_RECYCLE_DATA_FAIL ");
                                                msg.msgId = 1;
                                                msg.arg1 = recycleMsg.arg1;
                                            }
                                            // The page result is always sent before msgId 20. For
                                            // a total of 120 fetched as 50, 50 and 20, only the
                                            // third page reaches index 120, so only it is followed
                                            // by 20. The check also runs after a failure: with
                                            // index 0 and a failure reply whose arg2 is 0, the
                                            // listener gets msgId 1 and then msgId 20.
                                            if (listener != null) {
                                                listener.notifyRecycleLogicResult(msg);
                                                if (index >= totalNum) {
                                                    FileLog.logInfo("RecycleLogic", "全部加载完毕：" + totalNum);
                                                    PMessage msg2 = new PMessage();
                                                    msg2.msgId = 20;
                                                    listener.notifyRecycleLogicResult(msg2);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // The identity-check error code goes out unmapped in arg1,
                                    // unlike the restore path, which maps it.
                                    FileLog.logInfo("RecycleLogic", "getRecycleData() guid fail ");
                                    PMessage msg = new PMessage();
                                    msg.msgId = 1;
                                    msg.arg1 = errorCode;
                                    if (listener != null) {
                                        listener.notifyRecycleLogicResult(msg);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * qqNum serves as the guid for both the identity check and the restore request. If the check
     * fails, the listener gets msgId 3 with a mapped code and the callback is not invoked.
     */
    public void restoreFromRecycle(final ArrayList<Integer> localContacts, final String qqNum,
            final ResultCallback callback) {
        FileLog.logInfo("RecycleLogic", "RestoreFromRecycleThread guid = " + qqNum);
        UserIdentityProcessor.getInstance().getUserIdentity3(qqNum, new UserIdentityProcessor.ResultListener() {
            @Override
            public void onResult(int errorCode) {
                if (errorCode == 0) {
                    restoreWebRecycleData(localContacts, qqNum, callback);
                } else {
                    if (listener != null) {
                        PMessage res = new PMessage();
                        res.msgId = 3;
                        res.arg1 = mapErrorCode(errorCode);
                        res.arg2 = 0;
                        listener.notifyRecycleLogicResult(res);
                    }
                    FileLog.logInfo("RecycleLogic", "notifyRecycleRespResult init failed " + errorCode);
                }
            }
        });
    }

    /**
     * Converts identity-check codes to listener codes; 3 becomes 5 and 7 becomes 601, while codes
     * not listed pass through, so 9 stays 9.
     */
    private int mapErrorCode(int errorCode) {
        switch (errorCode) {
            case 2:
                return 2;
            case 3:
                return 5;
            case 4:
                return 3;
            case 5:
                return 602;
            case 7:
                return 601;
            default:
                return errorCode;
        }
    }

    /**
     * Registers this object as the sync observer, so progress and results arrive in
     * onSyncStateChanged rather than through a return value.
     */
    private void syncTwoWayFast(String guid) {
        Log.i("RecycleLogic", "syncTwoWayFast: ");
        // 启动双向同步
        ISyncProcessor syncProcessor = SyncProcessorFactory.getSyncProcessor(context, this, 2);
        AccountInfoApi accountInfo = AccountApiProvider.getAccount();
        int localContactCount = StatisticsFactory.getStatisticsUtil().getLocalContactNum(context);
        int netContactCount = ContactRecordCounter.getServerContactNum();
        Log.i("RecycleLogic", "netContactNum: " + netContactCount);
        int sessionTime = 0;

        // Settings must be initialised and the task added before syncData, which is called last to
        // start the run.
        syncProcessor.initSyncSettings(accountInfo.getAccountType(), accountInfo.getAccount(),
                accountInfo.getLoginKey(),
                DynamicKey.getKeyR2(), 1, sessionTime,
                localContactCount, netContactCount,
                false); // 联系人双向同步

        ConfigHolder syncConfig = new ConfigHolder();
        syncConfig.setSize(200);
        ToggleConfig mSyncFoldInfo = new ToggleConfig();
        mSyncFoldInfo.setVerbose(true);
        mSyncFoldInfo.setActive(ConfigFacade.isDefaultOptionEnabled());
        syncConfig.setConfig(mSyncFoldInfo);
        syncConfig.setCount(1);

        syncProcessor.addSyncTask(syncConfig);

        // Sets the reporter step before the sync starts, so reports from the run carry step 3.
        SyncReporter.getInstance().setStep(3);

        syncProcessor.syncData(guid);
    }
    
    /**
     * On success this starts the sync for the guid, and its result arrives later via
     * onSyncStateChanged; on failure it reports at once and no sync is started.
     */
    public void handleResult(boolean success, String guid) {
        FileLog.logInfo("RecycleLogic", "handleResult suc: " + success);
        if (success) {
            syncTwoWayFast(guid);
        } else {
            PMessage res = new PMessage();
            // 发送失败上报
            UseStateTracker.getInstance().handleResult(0, -99);
            // res.arg1 has not been set yet, so the reported value is PMessage's initial arg1 plus
            // 41000.
            SoftUseUploadController.reportFourValues(30050, 0,
                    res.arg1 + 41000,
                    4);
            FileLog.logError("RecycleLogic", "OPERATE_RECYCLE_DATA fail");
            // This failure goes out with arg2 0, while sync failures from onSyncStateChanged use
            // arg2 1.
            res.msgId = 3;
            res.arg2 = 0;
            if (listener != null) {
                listener.notifyRecycleLogicResult(res);
            }
        }
    }

    /**
     * Local ids are handed to RecycleUploadUtil first. With null or empty webIds the callback
     * fires at once with true; otherwise it gets the server delete result. callback is called
     * without a null check.
     */
    public void deleteRecycleData(ArrayList<Integer> localContacts,
                                  final ArrayList<Integer> webIds,
                                  final RecycleLogic.ResultCallback callback) {
        RecycleUploadUtil.submitIds(localContacts);
        if (webIds == null || webIds.size() == 0) {
            callback.onResult(true);
        } else {
            deleteContacts(webIds, callback);
        }
    }
    
    /**
     * Moves the start of every later page request back by size; it only affects requests whose
     * identity check completes after this call.
     */
    public void addOffset(int size) {
        offset += size;
    }

    /**
     * The uploader's result is forwarded unchanged to the caller's callback.
     */
    private void deleteContacts(ArrayList<Integer> webIds, final ResultCallback callback) {
        new DeleteContactUploader().uploadContactIds(webIds, new ContactDeleteHelper.DeleteCallback() {
            @Override
            public void onResult(boolean success) {
                callback.onResult(success);
            }
        }, (short)4);
    }

    /**
     * If recycleProcessor is null nothing is sent and the callback is never called. The callback
     * itself may be null here.
     */
    private void restoreWebRecycleData(ArrayList<Integer> localContacts,
                                       String qqNum, final RecycleLogic.ResultCallback callback) {
        FileLog.logInfo("RecycleLogic", "doRestoreWebReclcyeData() guid = " + qqNum);
        if (recycleProcessor != null) {
            // The tracker is marked before the request, so it is marked even if the server request
            // fails.
            UseStateTracker.getInstance().markFinished();
            final AccountInfoApi accountInfo = AccountApiProvider.getAccount();
            AccountInfo2 account2 = new AccountInfo2();
            account2.accountType = accountInfo.getAccountType();
            account2.account = accountInfo.getAccount();
            account2.loginKey = accountInfo.getLoginKey();
            account2.syncedText = ConfigFacade.getSyncedText();
            account2.clientType = 2052;

            FileLog.logInfo("RECYCLE", "restore cloud");
            recycleProcessor.operateWebRecycle(account2, localContacts,
                    (short) 3, qqNum,
                    new IRecycleProcessor.IGetRecycleListener() {
                @Override
                public void result(PMessage recycleMsg) {
                    // Only arg1 decides success here; msgId is not checked.
                    boolean isSuc = recycleMsg.arg1 == 0;
                    if (callback != null) {
                        callback.onResult(isSuc);
                    }
                }
            });
        }
    }
}
