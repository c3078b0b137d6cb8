/*
 * Runs one data-sync session and reports its progress and outcome as PMessage events to a
 * MessageListener. A caller sets the net adapter and the SyncConfig store, optionally passes range
 * or record settings through sendPackage(BaseConfig), adds data controllers, and calls startSync
 * to build the SyncSessionHandler before runSync executes the whole session on the calling thread.
 * The session goes through an optional delete, connect, init, per-controller data sync chosen by
 * the first controller's progress value, end, and disconnect. It then maps the error code into a
 * ProtocolConfig result. The same object is handed to the session handler, which sends and
 * receives packets through it and reports progress back; receives are retried with up to three
 * reconnect attempts. cancel() may come from another thread and sets a flag that the later steps
 * check.
 */
package sync2;

import android.content.Context;

import executor.BackgroundExecutor;
import app.callback.ErrorCallback;
import app.config4.BaseConfig;
import app.config4.ProtocolConfig;
import app.config4.RangeConfig;
import app.config4.RecordConfig;
import app.device.ConfigFacade;
import app.recommend.fetch.SharkNetworkManager;
import app.sync3.StatusReporter;
import app.synclog.SyncKeyLogHelper;
import app.transfer.ContactDao;
import calllog.CallLogCache;
import com.tencent.belnonor.dao.sms.SYSSmsDao;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.belnonor.sdk.sync.datasync.dhw.MessageListener;
import com.tencent.belnonor.sdk.utils.GuidManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import contactsync2.CallLogDataCtrl;
import contactsync2.ContactSyncTask;
import contactsync2.SmsDataCtrl;
import crypto.DynamicKey;
import dao.DaoFactory;
import app.report2.CounterDelegate;
import app.report2.LogFacade;
import app.report2.ReportDispatcher;
import app.report2.SoftUseUploadController;
import app.data2.CallLogQuery;
import app.data2.Packet;
import app.data2.StreamStats;
import app.data2.TransferCounters;
import sdk.model.message.SyncConfig;
import sdk.transfer.data.DataController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncManager implements TransferService, PackageProcessor, StatusReporter {

    private static final String TAG = "f";
    /**
     * When non-null, performSync treats the run as a call-log run: it sets encoding 1 on the
     * result, skips saving the GUID, reads entity ids from the first controller and passes the
     * mapped state to onError.
     */
    private ErrorCallback listener; // 同步结果回调接口

    /**
     * Receives every PMessage built here; while it is null, status and progress messages are
     * dropped.
     */
    private MessageListener handler = null;
    /**
     * Order matters: syncPackageList picks its branch from index 0 and, on the contact branch,
     * also reads indexes 1 and 2.
     */
    private List<DataController> packages = null;

    /**
     * Replaced by startSync, and may be rewritten again by syncInit through the AtomicInteger in
     * runNormalStanza.
     */
    private int subType = 200;
    /**
     * Value 1 enables the sync-response fetch, the map step, the diff log and the GUID save; value
     * 4 enables afterSyncCleanup.
     */
    private int opType = 1;

    /**
     * Must be set before startSync and before sendPackage(BaseConfig), which use it without a null
     * check; the other paths check for null.
     */
    private SyncConfig store = null;

    /**
     * Created by startSync; runSync and the reconnect paths use it without a null check, so
     * startSync must be called first.
     */
    private SyncSessionHandler syncTask = null;

    private TransferController stanzaHandler = null;

    /**
     * Written at the end of runNormalStanza and read by handleExceptionStanza to decide whether to
     * call syncCancel.
     */
    private boolean syncCancelled = false;

    private Context context = null;

    /**
     * Exists only while runSync runs, so progress for stages 1 to 3 reported outside a run is
     * dropped; the fallback builder is created lazily and cleared after the run.
     */
    private FullProgressBuilder messageBuilder = null;
    private DataProgressBuilder fallbackBuilder = null;

    /**
     * True once cancel() has been called; runSync resets it to false at its start, and each
     * isSyncing check skips the remaining stages and counts the skipped stage as 0.
     */
    private volatile AtomicBoolean syncRunning = new AtomicBoolean(false);

    /**
     * The transfer controller and an empty list are created here so setNetAdapter and addPackage
     * work before startSync.
     */
    public SyncManager(MessageListener handler, Context context) {
        this.handler = handler;
        this.context = context;
        stanzaHandler = new TransferController();
        packages = new ArrayList<DataController>();
    }

    @Override
    public void setNetAdapter(INetAdapter netAdapter) {
        stanzaHandler.setNetAdapter(netAdapter);
    }

    @Override
    public void setStore(SyncConfig store) {
        this.store = store;
    }

    @Override
    public void sendPackage(BaseConfig config) {
        if (config.getCode() == 1) {
            StreamStats sync = new StreamStats();
            sync.setCount(((RangeConfig) config).getMaxCount());
            sync.setTotalBytes(((RangeConfig) config).getRangeStart());
            sync.setSentBytes(((RangeConfig) config).getRangeEnd());
            sync.setFileNames(((RangeConfig) config).getNames());
            store.setListener(sync);
        } else if (config.getCode() == 2) {
            CallLogQuery query = new CallLogQuery();
            query.limit = ((RecordConfig) config).getCode();
            query.offset = ((RecordConfig) config).getDepth();
            query.filter = ((RecordConfig) config).getFilterType();
            store.setCipherHelper(query);
        }
    }

    @Override
    public void startSync(int opType, int subType, String imei) {
        this.opType = opType;
        this.subType = subType;

        byte[] t3 = null;
        try {
            String t3Str = DynamicKey.getT3();
            if (t3Str != null) {
                t3 = t3Str.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            FileLog.logError(TAG, "setSyncType() e = " + e.toString());
        }
        syncTask = new SyncSessionHandler(this, this, store, this.opType, this.subType, store.getProtocolType(), t3, store.getKey(), stanzaHandler.getNetType(), store.getUserKey(), imei, store.enabled);
    }

    @Override
    public void addPackage(DataController ctrl) {
        if (ctrl != null) {
            packages.add(ctrl);
        }

    }

    @Override
    public List<DataController> getPackages() {
        return packages;
    }

    @Override
    public int runSync() {
        SyncReporter.getInstance().setStartTime(System.currentTimeMillis());
        setSyncing(false);
        messageBuilder = new FullProgressBuilder();
        performSync();
        messageBuilder = null;
        fallbackBuilder = null;
        return 0;
    }

    @Override
    public void cancel() {
        setSyncing(true);

        if (syncTask != null) {
            syncTask.setNeedStop(true);
        }

        if (stanzaHandler != null) {
            stanzaHandler.stop();
        }

    }


    @Override
    public void setListener(ErrorCallback errorCallback) {
        listener = errorCallback;
    }

    /**
     * Posts event 8197 at the start and 8212 with the ProtocolConfig at the end. Any Throwable
     * from the delete or engine steps disconnects and becomes code 19000, so the cleanup, mapping
     * and reporting below still run.
     */
    private void performSync() {
        setParams(8197, getOpType(), subType, null, null);
        int syncErrCode;
        try {
            CounterDelegate.flush();
            syncErrCode = sendPackages(subType, packages);
            if (syncErrCode == 0) {
                syncErrCode = runEngineWork();
                FileLog.logInfo(TAG, "syncErrCode = " + syncErrCode);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            disconnectStanza();
            LogFacade.logError(e);
            syncErrCode = 19000;
        }
        // Runs on every path, after success, error code or exception.
        resetStanzaHandler();
        afterSyncCleanup(syncErrCode);
        ProtocolConfig result = handleResultReturn(syncErrCode);
        FileLog.logInfo(TAG, "result.getErrCode() = " + result.getRetries());
        FileLog.logInfo(TAG, "result.getResult() = " + result.getState());
        // Receives the raw code, not the mapped one.
        SyncKeyLogHelper.getInstance().endLog(syncErrCode);
        if (listener != null) {
            FileLog.logInfo(TAG, "Big Button Sync CallLog");
            result.setEncoding(1); // 添加通话记录
        }

        // 记录guid
        if (syncErrCode == 0 && listener == null && opType == 1) {
            String newGuid = SharkNetworkManager.getInstance().getGuidLegacy();
            FileLog.logInfo(TAG, "sync contact, not calllog, success：newGuid = " + newGuid);
            GuidManager.saveGuid(newGuid);
        }

        setParams(8212, 0, 0, result, null);

        if (listener != null) {
            List<String> list = null;

            // Throws IndexOutOfBoundsException if no controller was added; a first controller
            // reporting progress 5 must be a CallLogDataCtrl.
            DataController pkg = packages.get(0);
            if (pkg.getProgress() == 5) {
                list = ((CallLogDataCtrl) pkg).getLastEntityIds();
            }

            // The state is the mapped code, and the ids are cached only when it is 0; if the first
            // controller is not at progress 5, null is passed.
            int result1 = result.getState();
            if (result1 == 0) {
                CallLogCache.cacheCallLog2(list);
            }

            listener.onError(result1);
        }
    }

    /**
     * Maps the raw code through ResultCodeMapper. For reserved codes it sleeps 5000 ms on the
     * calling thread before building the result from the session counters and the transfer sizes.
     * Ignored codes are counted and sent as report 30189 with the session id.
     */
    private ProtocolConfig handleResultReturn(int errCode) {

        FileLog.logInfo(TAG, "handldResultReturn() syncErrorCode = " + errCode);
        int resultCode = ResultCodeMapper.mapResultCode(errCode);

        if (ServerCodeUtil.isReservedCode(errCode)) {
            try {
                Thread.sleep(5 * 1000);
            } catch (InterruptedException e) {
                FileLog.logError(TAG, "work()" + e.toString());
            }
        }

        // The upload and download sizes go into the createResult parameters named startTime and
        // endTime.
        ProtocolConfig result = createResult(resultCode, errCode, syncTask.getCachedInfo(), stanzaHandler.getUploadSize(),
                stanzaHandler.getDownloadSize());

        if (result.getState() == 0 && getOpType() == 1) {
            logSyncDiff(syncTask.getCachedInfo());
        }

        if (ServerCodeUtil.isIgnoredCode(errCode)) {
            CounterDelegate.recordCount(errCode);
            SoftUseUploadController.reportExtended(30189, 0, errCode, 4, CounterDelegate.getSessionId());
        }
        return result;
    }

    /**
     * Sends a report only when getDirs() differs from getNacks(), which the text labels as the
     * server total and the local total after the sync; for example, 120 against 118 is reported.
     */
    private void logSyncDiff(TransferCounters pInfo) {
        if (pInfo != null && pInfo.getDirs() != pInfo.getNacks()) {
            String sp = " _LocalTotalNumBeforeSync " + pInfo.getAcks() + " _LocalAddNum " + pInfo.getRetries() + " _LocalDelNum " + pInfo.getErrors()
                    + " _LocalTotalNumAfterSync " + pInfo.getNacks() + " _LocalinvalidNum " + pInfo.getPacketsRecv() + " _addFromServer " + pInfo.uploadCount
                    + " _delFromServer " + pInfo.downloadCount + " _ServerTotalNum " + pInfo.getDirs() + " _serverFailNum " + pInfo.getChunks() + " _ServerInvalidNum "
                    + pInfo.getFiles() + " _addFromLocal " + pInfo.syncCount + " _delFromLocal " + pInfo.totalCount + " _ServerAddNum " + pInfo.getDuplicates()
                    + " _ServerDelNum " + pInfo.getSkipped();
            SoftUseUploadController.reportWithText(1, 0, 4, "sync_local_server_conatct_num_not_equal|" + sp);
        }

    }

    /**
     * Acts only for opType 4 with error code 0. For subType 213 it sums retries, errors and
     * timeouts; for example 2 + 0 + 1 = 3 > 0 queues updateAllThreadTime on the background
     * executor. For subType 203 it clears the name cache synchronously on the calling thread. Null
     * counters end it early.
     */
    private void afterSyncCleanup(final int sErrCode) {

        if (getOpType() == 4 && sErrCode == 0) {
            if (subType == 213) {

                final TransferCounters pInfo = syncTask.getCachedInfo();

                if (pInfo == null) {
                    return;
                }

                int syncSMSNum = pInfo.getRetries() + pInfo.getErrors() + pInfo.getTimeouts();
                if (syncSMSNum > 0) {
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            ContactDao dao = DaoFactory.createDao(4);
                            if (dao != null) {
                                ((SYSSmsDao) dao).updateAllThreadTime();
                            }
                        }
                    });
                }
            } else if (subType == 203) {

                ContactDao dao = DaoFactory.createDao(4);
                if (dao != null) {
                    ((SYSSmsDao) dao).clearPhoneNumberToNameCache();
                }
            }

        }
    }

    /**
     * Posts event 8195 with stage 1. Only subType -213 deletes the data of the given controllers;
     * any other value returns 0 without touching them. The parameter shadows the field.
     */
    private int sendPackages(int subType, List<DataController> packages) {
        setParams(8195, 1, 0, null, null);
        int ret = 0;
        if (subType == -213 && packages != null) {
            ret = syncTask.deleteAllData(packages);
        }
        return ret;
    }

    /**
     * Unless the ConfigFacade check returns true, the account is logged and reported before
     * connecting. A failed connect is converted by toCode8000000. If cancel() was called, the
     * result is 0 and neither the normal stanza nor the disconnect here runs; cancel() has already
     * stopped the controller.
     */
    private int runEngineWork() {

        int syncWorkErrCode;

        if (!ConfigFacade.isGooglePlay()) {
            // 开始同步的时候保存一个监控日志
            String account = "";
            // The account stays an empty string when no store is set.
            if (store != null) {
                account = store.getAccount();
            }
            FileLog.logInfo(TAG, "syncEngineWork() account = " + account);
            ReportDispatcher.logEvent(account);
            ReportDispatcher.logDuration(System.currentTimeMillis());
        }
        setParams(8195, 2, 0, null, null);

        int subSyncWorkConnectResult = connectStanza();
        FileLog.logInfo("cathieguan", "subSyncWorkConnect result : " + Integer.toString(subSyncWorkConnectResult));

        if (!isSuccess(subSyncWorkConnectResult)) {
            syncWorkErrCode = ServerCodeUtil.toCode8000000(subSyncWorkConnectResult);
        } else {
            if (!isSyncing()) {
                FileLog.logInfo("cathieguan", "subSyncNormalStanza start ");
                int subSyncNormalStanzaResult = runNormalStanza();
                FileLog.logInfo(TAG, "syncEngineWork retCode = " + subSyncNormalStanzaResult);
                FileLog.logInfo("cathieguan", "subSyncNormalStanza result : " + Integer.toString(subSyncNormalStanzaResult));
                syncWorkErrCode = handleExceptionStanza(subSyncNormalStanzaResult);
                disconnectStanza();
            } else {
                syncWorkErrCode = 0;
            }
        }
        FileLog.logInfo("cathieguan", "syncEngineWork result : " + Integer.toString(syncWorkErrCode));

        return syncWorkErrCode;
    }

    /**
     * When the cancelled flag is set and the code's suffix is not 12000, syncCancel is called for
     * its effect on the session. The code is returned as received in every branch.
     */
    private int handleExceptionStanza(int errCode) {

        FileLog.logInfo("cathieguan", "subSyncExceptionStanza : " + Integer.toString(errCode));
        FileLog.logInfo("cathieguan", "subSyncExceptionStanza : SUB_RET_CODE  " + Integer.toString(ServerCodeUtil.getCodeSuffix(errCode)));
        if (isSyncCancelled() && ServerCodeUtil.getCodeSuffix(errCode) != 12000) {
            FileLog.logError(TAG, "isNeedSyncCancel ture errCode = " + errCode);
            int cancelRet = getErrorCode(errCode);
            if (errCode == 16000 && cancelRet == 0) {
                errCode = 16000;
            }
        }
        return errCode;
    }

    /**
     * Posts event 8195 with stage 3. For opType 1 with subType 200, the sync response is fetched
     * and only logged. Init may rewrite subType, which is copied back into the field. That new
     * value decides the branches of uploadPackage and downloadPackage and the protocol id in the
     * result.
     */
    private int runNormalStanza() {
        setParams(8195, 3, 0, null, null);

        if (getOpType() == 1 && subType == 200) {
            int syncResult = getSyncResp();
            FileLog.logInfo(TAG, "SYNC_OP_TYPE_TWO_WAY resp = " + syncResult);
        }

        // This local shadows the field so syncInit can write a new value into it.
        AtomicInteger subType = new AtomicInteger(this.subType);
        FileLog.logInfo("cathieguan", "subSyncWorkInit start ");
        int subSyncWorkInitResult = initSync(subType);
        FileLog.logInfo("cathieguan", "subSyncWorkInit result :  " + Integer.toString(subSyncWorkInitResult));
        FileLog.logInfo("CheckMapDataCtrl", " subSyncNormalStanza subSyncWorkInit result : " + Integer.toString(subSyncWorkInitResult));
        this.subType = subType.get();
        FileLog.logInfo("CheckMapDataCtrl", " subSyncNormalStanza subSyncWorkInit sync type : " + Integer.toString(this.subType));

        int retCode;

        if (isSuccess(subSyncWorkInitResult)) {
            if (!isSyncing()) {
                FileLog.logInfo("cathieguan", "dataSync start ");
                retCode = syncPackageList(packages);
                FileLog.logInfo("cathieguan", "dataSync result :  " + Integer.toString(retCode));
                if (!isSuccess(retCode)) {
                    FileLog.logError(TAG, "break out from sync contact base data 2");
                }
            } else {
                retCode = 0;
            }


            // The map step runs only after a fully successful data sync; of its results, only
            // 25001 replaces retCode.
            if (retCode == 0 && getOpType() == 1) {
                FileLog.logInfo("cathieguan", "subSyncWorkUploadMap start ");
                int uploadMapRet = uploadMap();
                FileLog.logInfo("cathieguan", "subSyncWorkUploadMap result :  " + Integer.toString(uploadMapRet));
                FileLog.logInfo("MapDataCtrl", "subSyncWorkUploadMap result :  " + Integer.toString(uploadMapRet));
                FileLog.logInfo(TAG, "uploadMapRet = " + uploadMapRet);
                if (uploadMapRet == 25001) {
                    retCode = 25001;
                }
            }

            // Stage 10 is recorded before syncEnd2, so a failure inside the end step still reports
            // stage 10. The flag becomes true only when the end step returns 25001.
            if (retCode == 0) {
                SeqNoHolder.setSeqNo(10);
                FileLog.logInfo("cathieguan", "subSyncWorkEnd start ");
                retCode = checkResult(getOpType(), retCode);
                if (retCode == 25001) {
                    setSyncCancelled(true);
                } else {
                    setSyncCancelled(false);
                }
            } else if (retCode != 20000) {
                FileLog.logError(TAG, "subSyncNormalStanza() retCode = " + retCode);
                setSyncCancelled(true);
            }

        } else {
            // An init failure is returned unchanged, with the flag cleared so syncCancel is not
            // called.
            retCode = subSyncWorkInitResult;
            setSyncCancelled(false);

        }
        return retCode;
    }

    private void setSyncCancelled(boolean b) {
        syncCancelled = b;
    }

    private boolean isSyncCancelled() {
        return syncCancelled;
    }

    private void resetStanzaHandler() {
        if (stanzaHandler != null) {
            stanzaHandler.clearWaitingQueue();
        }
    }

    /**
     * Records stages 2, 5 and 8 in SeqNoHolder as it goes; createResult later reports the last
     * stage reached. Progress 1 runs base, group and photo steps on controllers 0, 1 and 2, so it
     * needs three controllers when the default option is on and two otherwise. Progress 4 and 5
     * use only controller 0. Any other value returns 0 without syncing.
     */
    private int syncPackageList(List<DataController> packageList) {
        SeqNoHolder.setSeqNo(2);
        int retCode;
        DataController controller = packageList.get(0);
        int controllerProgress = controller.getProgress();
        if (controllerProgress == 1) {
            ((ContactSyncTask) controller).setWithPhoto(ConfigFacade.isDefaultOptionEnabled());
            retCode = syncBaseData(controller);
            // Each controller is reset after its step whether the step succeeded or not.
            controller.reset();

            if (isSuccess(retCode)) {
                if (!isSyncing()) {
                    SeqNoHolder.setSeqNo(5);
                    controller = packageList.get(1);
                    retCode = syncContactData(controller);
                    controller.reset();
                    if (isSuccess(retCode)) {
                        if (!isSyncing()) {
                            if (ConfigFacade.isDefaultOptionEnabled()) {
                                SeqNoHolder.setSeqNo(8);
                                controller = packageList.get(2);
                                // The photo step's code becomes the method's result; the isSuccess
                                // call below does not change it.
                                retCode = syncMapData(controller);
                                FileLog.logInfo(TAG, "retCode = " + retCode);
                                controller.reset();

                                isSuccess(retCode);
                            }
                        }
                    }
                }
            } else {
                FileLog.logError(TAG, "break out from sync contact base data 1");
            }
        } else if (controllerProgress == 4) {
            // Gives the controller the StreamStats stored by sendPackage with code 1; it may be
            // null if none was stored.
            if (store != null) {
                ((SmsDataCtrl) controller).setQuery(store.getListener());
            }
            retCode = uploadPackage(controller);
            controller.reset();

            if (isSuccess(retCode)) {
                if (!isSyncing()) {
                }
            }
        } else if (controllerProgress == 5) {
            // Gives the controller the CallLogQuery stored by sendPackage with code 2.
            if (store != null) {
                ((CallLogDataCtrl) controller).setQueryParam(store.getCipherHelper());
            }
            retCode = downloadPackage(controller);
            controller.reset();

            if (isSuccess(retCode)) {
                if (!isSyncing()) {
                }
            }
        } else {
            retCode = getDefaultResult();
            isSuccess(retCode);
        }
        return retCode;
    }

    /**
     * A non-zero connect code is returned as is; otherwise syncReConnect2 may write the sequence
     * value into subType, which reconnectWithRetry then resends from.
     */
    private int initWork(AtomicInteger subType) {
        int connRet = connectStanza();
        if (connRet == 0) {
            connRet = syncTask.syncReConnect2(subType);
        }
        return connRet;
    }

    //****************协议操作***********/

    @Override
    public boolean sendPackage(Packet tempPackage) {
        return tempPackage != null && stanzaHandler.sendPackage(tempPackage);
    }

    @Override
    public boolean sendPackageWithRes(Packet tempPackage) {
        return stanzaHandler.sendPackageWithRes(tempPackage);
    }

    @Override
    public Packet  blockingGetRecvPackage2() {
        FileLog.logInfo("cathieguan", "waitingGetRecvPackageAndRetry");
        int retryCount = 3;
        int reconnectRet;
        Packet tempPackage = null;

        int i = 0;
        for (; i < retryCount; i++) {
            tempPackage = stanzaHandler.blockingGetRecvPackage2();
            if ((tempPackage != null && tempPackage.packetType != Packet.PacketType.TYPE_PACKAGE_PROCEDUE) || i >= 2) {
                break;
            }

            //重连
            reconnectRet = reconnectWithRetry();

            if (reconnectRet == 0) {
                continue;
            } else if (reconnectRet == 25001) {
                FileLog.logError(TAG, "waitingGetRecvPackageAndRetry() SUB_RET_CODE.SUB_RET_SERVER_ENDSYNC");

                if (tempPackage != null) {
                    tempPackage.size = reconnectRet;
                    tempPackage.offset = 4100;
                } else {
                    FileLog.logInfo(TAG, "是否要重新初始化一个 tempPackage，然后写上 SUB_RET_CODE.SUB_RET_SERVER_ENDSYNC ？");
                }
            }
            break;
        }

        FileLog.logInfo("cathieguan", "waitingGetRecvPackageAndRetry over");
        return tempPackage;
    }


    @Override
    public Packet getRecvPackage() {
        FileLog.logInfo("cathieguan", "getRecvPackageAndRetry");
        Packet tempPackage = stanzaHandler.getRecvPackage();
        if (tempPackage == null || tempPackage.packetType != Packet.PacketType.TYPE_PACKAGE_PROCEDUE) {
            return tempPackage;
        }

        FileLog.logInfo("cathieguan", "tempPackage.stateCode  " + Integer.toString(tempPackage.offset));

        if (tempPackage.offset == 4099) {
            return tempPackage;
        }

        int reconnectRet;
        FileLog.logInfo("cathieguan", "subSyncWorkReConnect  ");
        reconnectRet = reconnectWithRetry();
        FileLog.logInfo(TAG, "getRecvPackageAndRetry() reconnectRet = " + reconnectRet);
        if (reconnectRet == 0) {
            tempPackage = stanzaHandler.getRecvPackage();
        } else if (reconnectRet == 25001) {
            FileLog.logError(TAG, "getRecvPackageAndRetry() SUB_RET_CODE.SUB_RET_SERVER_ENDSYNC");
            tempPackage.size = reconnectRet;
            tempPackage.offset = 4100;
        }
        return tempPackage;
    }

    @Override
    public Packet scheduleAndTakeLast() {
        return stanzaHandler.blockingGetRecvPackage2();
    }

    @Override
    public void ackRecvPackage(int seqNo) {
        stanzaHandler.ackRecvPackage(seqNo);
    }

    /**
     * 重连(统一使用 3 次)
     */
    @Override
    public int resendFromSeqNo(int errType) {
        return reconnectWithRetry();
    }

    @Override
    public int getNetType() {
        return connectStanza();
    }

    @Override
    public boolean isUploadFinished() {
        return stanzaHandler.isUploadFinished();
    }

    @Override
    public int getCurrentIndex() {
        if (stanzaHandler == null) {
            return 0;
        }
        return stanzaHandler.getLastSeqNo();
    }

    private int connectStanza() {
        return stanzaHandler.connect();
    }

    private int getSyncResp() {
        return syncTask.getSyncResult();
    }

    private int initSync(AtomicInteger subType) {
        return syncTask.syncInit(subType);
    }

    private int syncBaseData(DataController pkg) {
        return syncTask.syncContactBase2(pkg);
    }

    private int syncContactData(DataController pkg) {
        return syncTask.syncContactGroup2(pkg);
    }

    private int syncMapData(DataController pkg) {
        return syncTask.syncContactPhoto2(pkg);
    }

    /**
     * Chooses by the current subType, which init may have changed: 203 passes true, 213 passes
     * false, and any other value gives 13000 without syncing.
     */
    private int uploadPackage(DataController pkg) {
        if (subType == 203) {
            return syncTask.syncSms3(pkg, true);
        } else if (subType == 213) {
            return syncTask.syncSms3(pkg, false);
        }
        return 13000;
    }

    /**
     * Same choice as uploadPackage, for the call-log step.
     */
    private int downloadPackage(DataController pkg) {
        if (subType == 203) {
            return syncTask.syncCalllog2(pkg, true);
        } else if (subType == 213) {
            return syncTask.syncCalllog2(pkg, false);
        }
        return 13000;
    }

    /**
     * Returns the session handler's error code; runNormalStanza reacts only to 25001.
     */
    private int uploadMap() {
        return syncTask.getSyncErrorCode();
    }

    private int checkResult(int opType, int syncEndInput) {
        return syncTask.syncEnd2(opType, syncEndInput);
    }

    private int getErrorCode(int subRetCode) {
        return syncTask.syncCancel(subRetCode);
    }

    private boolean isSuccess(int code) {
        if (code == 0) {
            return true;
        } else {
            return false;
        }
    }

    private int getDefaultResult() {
        return 0;
    }

    /**
     * 本方法，默认使用 3 次重试
     */

    private int reconnectWithRetry() {
        FileLog.logInfo("cathieguan", "subSyncWorkReConnect");
        int tryCount = 3;
        int res = 0;
        int i = 0;
        for (; i < tryCount; i++) {
            FileLog.logInfo("cathieguan", "subSyncWorkReConnect retryTime : " + Integer.toString(i + 1));
            disconnectStanza();
            FileLog.logInfo("cathieguan", "subSyncWorkDisconnect");

            FileLog.logInfo("cathieguan", "sleep start");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            FileLog.logInfo("cathieguan", "sleep over");

            AtomicInteger subType = new AtomicInteger();
            res = initWork(subType);
            FileLog.logInfo("cathieguan", "actionReConnect over res : " + Integer.toString(res));
            FileLog.logInfo(TAG, "subSyncWorkReConnect() res = " + res);
            if (res == 20000 || res == 25001) {
                break;
            }

            if (res == 0) {
                res = stanzaHandler.resendFromSeqNo(subType.get());
                if (res >= 0) {
                    res = 0;
                } else {
                    res = 14000;
                }

                break;
            }
        }
        FileLog.logInfo("cathieguan", "subSyncWorkReConnect over");
        return res;
    }

    /**
     * The same stop() is used by cancel(); stopping here lets the next connect start afresh.
     */
    private void disconnectStanza() {
        if (stanzaHandler != null) {
            stanzaHandler.stop();
        }
    }

    private boolean isSyncing() {
        return syncRunning.get();
    }

    private void setSyncing(boolean isSyncing) {
        syncRunning.set(isSyncing);
    }

    /********** 同步过程状态消息接口 ********/

    @Override
    public void setParams(int event, int subType, int soure, Object result, Object extra) {
        buildAndSend(event, subType, soure, 0, result, extra);
    }

    private void buildAndSend(int event, int subType, int source, int success, Object result, Object extra) {
        PMessage message = new PMessage();
        message.msgId = event;
        message.arg1 = subType;
        message.arg2 = source;
        message.arg3 = success;
        message.obj1 = result;
        message.obj2 = extra;
        dispatchMessage(message);
    }

    /**
     * Calls the listener directly on the current thread, so a slow listener delays the sync.
     */
    private void dispatchMessage(PMessage msg) {
        if (handler != null && msg != null) {
            handler.onMessage(msg);
        }
    }

    private int getOpType() {
        return opType;
    }

    /**
     * The session id is the last stage stored in SeqNoHolder. The ack count adds two counters; for
     * example, 40 nacks and 2 received packets give 42. Null counters leave the counter fields
     * unset.
     */
    private ProtocolConfig createResult(int resultCode, int errCode, TransferCounters stats, long startTime, long endTime) {
        ProtocolConfig result = new ProtocolConfig(resultCode);
        result.setVersion(getOpType());
        result.setProtocolId(subType);
        result.setRetries(errCode);
        result.setStartTime(startTime);
        result.setEndTime(endTime);

        if (stats != null) {
            result.setReadTimeout(stats.getRetries());
            result.setMaxPacket(stats.getErrors());
            result.setWriteTimeout(stats.getTimeouts());
            result.setSequence(stats.getPacketsRecv());
            result.setAckCount(stats.getNacks() + stats.getPacketsRecv());
            result.setWindow(stats.getDuplicates());
            result.setLimit(stats.getSkipped());
            result.setThreshold(stats.getResends());
            result.setPriority(stats.getFiles());
            result.setChannel(stats.getDirs());
        }
        int syncStage = SeqNoHolder.getSeqNo();
        FileLog.logInfo(TAG, "syncStage = " + syncStage);
        result.setSessionId(syncStage);
        return result;
    }


    /********* 进度消息 ****************/

    @Override
    public void reportStatus(int stage, int progress, int payload, int extra, Object data) {
        if (1 != stage && 2 != stage && 3 != stage) {
            if (fallbackBuilder == null) {
                fallbackBuilder = new DataProgressBuilder();
            }
            dispatchMessage(fallbackBuilder.build(stage, progress, payload, extra, data));
        } else if (messageBuilder != null) {
            dispatchMessage(messageBuilder.build(stage, progress, payload, extra, data));
        }
    }

    @Override
    public void setWindowSize(int level) {
        if (stanzaHandler != null) {
            stanzaHandler.setWindowSize(level);
        }
    }
}
