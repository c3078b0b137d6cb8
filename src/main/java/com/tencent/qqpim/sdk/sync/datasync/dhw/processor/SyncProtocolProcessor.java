/*
 * Acts as the session object that sits between a protocol driver and the data controllers during a
 * sync. Outgoing traffic goes through getPackage, which picks a builder by command number and
 * stamps each package with a running sequence number. Incoming bundles go through setStream, which
 * checks sequence continuity and routes each one to the data controller, the map controller or the
 * signaling processor. Callbacks from those parts update syncResult, a one-shot pendingEvent, the
 * counters and the event listener. The driver then polls getters such as getHandler, getSeqStatus
 * and getSessionId, and some of these clear their value as they read it.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.processor;

import com.tencent.belnonor.sdk.sync.datasync.dhw.processor.SignalingProcessor;
import com.tencent.belnonor.sdk.sync.datasync.dhw.processor.SyncProtocolPackHelper;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.stat.TraceDelegate;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.EventListener;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.PackageHandler;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback.ProtocolCallback;
import com.tencent.qqpim.sdk.sync.datasync.dhw.processor.callback.SyncSession;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.PackageHeader;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncCounter;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncRequest;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.ContactDataController;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.MapDataCtrl;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.ProgressListener;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.DataBlock;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.DataMapInfo;
import com.tencent.qqpim.sdk.util.log.SyncTraceRecorder;
import com.tencent.wscl.wslib.platform.Logger;

import app.messages.Bundle2;
import app.messages.ConfigMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds all per-session state itself; the collaborators created in the constructor report back
 * through the ProgressListener, ProtocolCallback and SyncSession methods below.
 */
public class SyncProtocolProcessor
        implements ProgressListener, ProtocolCallback, SyncSession {

    /**
     * Next outgoing sequence number; command 1 resets it to 1, and because nextSeqNo
     * post-increments, the first stamped package carries 1.
     */
    private int seqNo = 1;
    private String sessionId = null;
    private SyncRequest syncConfig = null;
    /**
     * Records the sequence number of the last data bundle handed to the data controller, and the
     * flag raised by onCancel.
     */
    private ServerGetStuffHelper seqNoTracker = null;
    private DataSyncCtrl dataController = null;
    /**
     * Stays null until setSyncStep or a callback assigns it; getHandler returns it to the driver
     * as the outcome of the last step.
     */
    private SyncSession.ResultCode syncResult;
    /**
     * Returned by getSeqNo; written by isActive, onProgress, onMessage and by database write
     * errors.
     */
    private int errorCode = 0;
    private MapDataCtrl mapController = null;
    private PackageHandler signalingProcessor = null;
    private EventListener statusListener = null;
    private DhwPackageHelper packageFactory;
    private SyncProtocolPackHelper packageFilter = null;
    private int dataListNum = 0;
    private int streamDataSize = 0;
    private int extraStreamSize = 0;
    /**
     * Filled by onSyncFinished and onError, and handed out once by getSessionId.
     */
    private String pendingMessage = null;
    private int contactNum = 0;
    private int photoNum = 0;
    private List<String> needUploadPhotos = null;
    /**
     * Running total of the progress totals for pack 4; onDataListReceived resets it to zero.
     */
    private int streamDataBytes = 0;
    /**
     * Step value from onStepStart, returned by getErrorCode; -1 means no step has started.
     */
    private int resetSeqNo = -1;
    private int reconnectDelay = 0;
    /**
     * -1 means no data command has arrived yet, so the first one skips the continuity check in
     * setStream.
     */
    private int lastRecvSeqNo = -1;
    /**
     * Last value from onPackageAck, returned by getErrorCount; -1 before any ack.
     */
    private int serverPackageSeqNo = -1;
    private SyncCounter syncResultInfo = null;
    /**
     * Last value given to updateStatusCode, returned by getOffset.
     */
    private int lastStatusCode = 0;
    private boolean clientMapPending = false;
    private boolean mapUploadNeeded = false;
    /**
     * One-shot event for the driver: callbacks overwrite it, and getSeqStatus returns it and
     * resets it to NONE, so an unread event is lost if a later callback replaces it.
     */
    private SyncSession.SeqStatus pendingEvent = SyncSession.SeqStatus.NONE;
    /**
     * Decides which incoming commands setStream accepts and which callbacks are allowed to change
     * syncResult.
     */
    private SyncSession.SyncStep syncStep = SyncSession.SyncStep.SYNC_INIT;

    public SyncProtocolProcessor(SyncRequest conf, MapDataCtrl map,
            final EventListener l) {
        // conf and map are dereferenced right away, so neither may be null.
        this.syncConfig = conf;
        this.mapController = map;
        // The map controller receives the signature and token before any stream package is built
        // from it.
        this.mapController.setCryptoKeys(syncConfig.getSignature(), syncConfig.getToken());
        this.statusListener = l;
        reconnectDelay = 0;
        // Passes this object as the callback, so signaling results come back through the interface
        // methods below.
        signalingProcessor = new SignalingProcessor(this.syncConfig, this);
        seqNoTracker = new ServerGetStuffHelper();
        packageFilter = new SyncProtocolPackHelper();
        packageFactory = new DhwPackageHelper();
    }

    @Override
    public boolean isActive() {
        // Returns true only when a config is present and its checkState returns 0. A nonzero code
        // is stored as the error code. With no config the result is false and the error code is
        // left as it was.
        int code;
        boolean isMapConnected = false;
        if (syncConfig != null) {
            code = syncConfig.checkState();
            if (code != 0) {
                setErrorCode(code);
            } else {
                isMapConnected = true;
            }
        }

        return isMapConnected;
    }

    @Override
    public void setSyncStep(SyncSession.SyncStep step) {
        // Each step resets syncResult to a default that later callbacks refine. For example,
        // entering SEND_DATALIST sets HAS_DATA, and that value holds until buildDataPackage sees
        // the controller leave the POST state. SYNC_RECONNECT does not touch syncResult; it only
        // queues a RECONNECT event.
        syncStep = step;
        if (step == SyncSession.SyncStep.DOWNLOAD_MAP) {
            syncResult = SyncSession.ResultCode.HAS_DATA;
        } else if (step == SyncSession.SyncStep.SYNC_INIT) {
            syncResult = SyncSession.ResultCode.FAIL;
        } else if (step == SyncSession.SyncStep.SEND_DATALIST) {
            syncResult = SyncSession.ResultCode.HAS_DATA;
        } else if (step == SyncSession.SyncStep.SEND_STREAM_DATA_END) {
            syncResult = SyncSession.ResultCode.FAIL;
        } else if (step == SyncSession.SyncStep.RECEIVE_STREAM_DATA) {
            syncResult = SyncSession.ResultCode.HAS_DATA;
        } else if (step == SyncSession.SyncStep.SEND_DATA_OPRET) {
            syncResult = SyncSession.ResultCode.HAS_DATA;
        } else if (step == SyncSession.SyncStep.SYNC_END) {
            syncResult = SyncSession.ResultCode.FAIL;
        } else if (step == SyncSession.SyncStep.SYNC_RECONNECT) {
            pendingEvent = SyncSession.SeqStatus.RECONNECT;
        } else if (step == SyncSession.SyncStep.SYNC_CANCLE) {
            syncResult = SyncSession.ResultCode.FAIL;
        }
    }

    @Override
    public void setCallback(DataSyncCtrl ctrl) {
        // Call this before any data command: onStepEnd and updateSyncResultInfo use dataController
        // without a null check.
        dataController = ctrl;
        dataController.setListener(this);
        dataController.setBatchSize(syncConfig.getPageSize());
        // The data controller is sized from the config page size and given the token and the
        // shared application context.
        dataController.initContext(100,
                100, syncConfig.getToken(),
                ContextHolder.context);
    }

    @Override
    public int getErrorCode() {
        return resetSeqNo;
    }

    @Override
    public void dispatchSignalingPackage(PackageHeader header) {
        signalingProcessor.handleHeader(header);
    }

    @Override
    public DataPackage getPackage(int cmd) {
        DataPackage dp = null;
        switch (cmd) {
            case 1: {
                notifyListener(0, 1, 0, 0, null);
                // Command 1 restarts numbering, so handleError receives 1 and the counter moves on
                // to 2.
                seqNo = 1;
                signalingProcessor.handleError(nextSeqNo());
                dp = buildSignalingPackage(cmd);
                break;
            }
            case 2: {
                dp = buildDataPackage();
                break;
            }
            case 3: {
                dp = buildOperateRetPackage();
                break;
            }
            case 4: {
                notifyListener(0, 14, 0, 0, null);
                signalingProcessor.handleError(nextSeqNo());
                dp = buildSignalingPackage(cmd);
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 25:
            case 26:
            case 27: {
                signalingProcessor.handleError(nextSeqNo());
                dp = buildSignalingPackage(cmd);
                break;
            }
            case 14: {
                signalingProcessor.handleError(nextSeqNo());
                dp = buildSignalingPackage(cmd);
                break;
            }
            case 22: {
                dp = buildSignalingPackage(cmd);
                break;
            }
            case 23: {
                dp = buildSignalingPackage(cmd);
                break;
            }
            case 24: {
                dp = buildStreamPackage();
                break;
            }
            default: {
                dp = buildSignalingPackage(cmd);
                break;
            }
        }
        // Traced for every command, including ones whose builder returned null.
        TraceDelegate.traceLevel(cmd);
        return dp;
    }

    @Override
    public void setStream(Bundle2 bundle) {
        // A null bundle is logged and dropped, and no state changes.
        if (bundle == null) {
            Logger.i("SyncProtocolProcessor", "writeBackResp() Package == null");
            return;
        }
        ConfigMessage pb = bundle.config;
        // The command sits in revision and the sequence number in versionCode; the subtype for
        // commands 1006 and 1018 is read from retries.
        int cmd = pb.revision;
        TraceDelegate.traceCount(cmd);
        int seqno = pb.versionCode;
        // Commands rejected for the current step are dropped before the sequence check, so they do
        // not advance lastRecvSeqNo.
        boolean isValid = isAcceptableCmd(cmd);
        if (isValid) {
            if (packageFilter.isDataCmd(cmd)) {
                //sequence changed
                if (lastRecvSeqNo != -1 && seqno != lastRecvSeqNo + 1) {
                    pendingEvent = SyncSession.SeqStatus.ERROR_SeqNo;
                }
                lastRecvSeqNo = seqno;
                // The ack goes to the signaling processor even when a gap was detected.
                signalingProcessor.handleAck(seqno);
            }

            // For 1006, subtypes 1002 to 1004 are operation results passed to validateBack; every
            // other subtype goes to writeBack2. Subtypes 1 and 4 also refresh the counters, and a
            // database error ends the step with FAIL.
            if (cmd == 1006) {
                int cmdType = pb.retries;
                if (dataController == null) {
                    Logger.i("SyncProtocolProcessor", "writeBackResp() mDataCtrl == null");
                } else {
                    // The sequence number is recorded before the payload is written, so it is set
                    // even if the write then fails.
                    seqNoTracker.setClientDealWithNo(seqno);
                    Logger.i("SyncProtocolProcessor", "writeBackResp() seqno = " + seqno);
                    // operation results
                    if (cmdType == 1002
                            || cmdType == 1003
                            || cmdType == 1004) {
                        Logger.i("SyncProtocolProcessor", "writeBackResp()  mDataCtrl.writeBackOpret cmd = "
                                + cmd);
                        dataController.validateBack(bundle.blob);
                    } else {
                        Logger.i("SyncProtocolProcessor", "writeBackResp() mDataCtrl.writeBack cmd = " + cmd);
                        int ret = dataController.writeBack2(bundle.blob);
                        if (cmdType == 1
                                || cmdType == 4) {
                            updateSyncResultInfo();
                        }
                        if (ret == DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode()) {
                            syncResult = SyncSession.ResultCode.FAIL;
                            setErrorCode(ret);
                        }
                    }
                }
            } else if (cmd == 1018) {
                // Only subtype 1007 of 1018 is handled; it answers the stream packages built by
                // buildStreamPackage. Other subtypes of 1018 are ignored.
                if (bundle.config.retries == 1007) {
                    int ret = mapController.parseResult(bundle.blob);
                    // END marks the map transfer finished. ERROR fails the step, and status 201 is
                    // recorded only when the map controller also reports itself invalid.
                    if (ret == DataSyncCtrl.DataStatus.DATA_STATUS_END.getCode()) {
                        syncResult = SyncSession.ResultCode.DATA_END;
                    } else if (ret == DataSyncCtrl.DataStatus.DATA_STATUS_ERROR.getCode()) {
                        Logger.i("SyncProtocolProcessor",
                                "writeBackResp() map download fail 201");
                        if (!mapController.isValid()) {
                            Logger.i("SyncProtocolProcessor", "map unavail");
                            updateStatusCode(201);
                        }
                        syncResult = SyncSession.ResultCode.FAIL;
                    }
                }
            } else {
                Logger.i("SyncProtocolProcessor", "writeBackResp() "
                        + "mSignalingProcessor.writeBack cmd = " + cmd);
                // Every accepted command other than 1006 and 1018 is handled by the signaling
                // processor.
                signalingProcessor.sendStream(bundle);
            }
        }
    }

    // In the end and cancel steps only a few server commands are still handled
    private boolean isAcceptableCmd(int cmd) {
        // Every step except SYNC_END and SYNC_CANCLE accepts all commands, and so does an unlisted
        // step through the final return. The two closing steps share 2001, 1015 and 1003; SYNC_END
        // adds 1005, SYNC_CANCLE adds 1014.
        if (syncStep == SyncSession.SyncStep.DOWNLOAD_MAP
                || syncStep == SyncSession.SyncStep.SYNC_INIT
                || syncStep == SyncSession.SyncStep.SEND_DATALIST
                || syncStep == SyncSession.SyncStep.SEND_STREAM_DATA_END
                || syncStep == SyncSession.SyncStep.RECEIVE_STREAM_DATA
                || syncStep == SyncSession.SyncStep.SEND_DATA_OPRET
                || syncStep == SyncSession.SyncStep.SYNC_RECONNECT) {
            return true;
        } else if (syncStep == SyncSession.SyncStep.SYNC_END) {
            return cmd == 1005
                    || cmd == 2001
                    || cmd == 1015
                    || cmd == 1003;
        } else if (syncStep == SyncSession.SyncStep.SYNC_CANCLE) {
            return cmd == 1014
                    || cmd == 2001
                    || cmd == 1015
                    || cmd == 1003;
        }
        return true;
    }

    @Override
    public SyncSession.ResultCode getHandler() {
        // May be null if no step has been set and no callback has assigned a result.
        return syncResult;
    }

    @Override
    public int getSeqNo() {
        // Returns errorCode despite the name.
        return errorCode;
    }

    public void setErrorCode(final int code) {
        errorCode = code;
    }

    private int nextSeqNo() {
        // Post-increment: returns the current number and moves the counter on by one.
        return seqNo++;
    }

    private void rollbackSeqNo() {
        // Only undoes a nextSeqNo call made just before, so that a package that failed to build
        // does not use up a number.
        seqNo--;
    }

    private void setSessionId(final String id) {
        sessionId = id;
    }

    /**
     * Returns the session id taken from onProgress, which differs from the public getSessionId
     * that hands out pendingMessage.
     */
    private String getSessionId2() {
        return sessionId;
    }

    private DataPackage buildSignalingPackage(int cmd) {
        // The signaling processor produces the bundle and the factory wraps it with the config
        // signature. Any sequence number was already given to the signaling processor by
        // getPackage.
        Bundle2 bundle = signalingProcessor.buildStream(cmd);
        DataPackage dp = packageFactory.getCommandPackage2(bundle, syncConfig.getSignature());
        return dp;
    }

    private DataPackage buildDataPackage() {
        // Builds only while the data controller is in the POST state. The controller's type code
        // chooses the subtype and batch size: 1 gives subtype 1 with dataListNum, 2 gives 2 with
        // dataListNum, 3 gives 1001 with streamDataSize, and 4 gives 4 with streamDataSize. Any
        // other code leaves retries unset and asks for size 0.
        DataPackage dp = null;
        Logger.i("SyncProtocolProcessor", "getDataPackage()");
        if (dataController == null) {
            Logger.i("SyncProtocolProcessor", "getDataPackage() mDataCtrl = null return");
            syncResult = SyncSession.ResultCode.FAIL;
            return dp;
        }
        if (dataController.getStatus() == DataSyncCtrl.DataStatus.DATA_STATUS_POST) {
            int size = 0;
            // Payload packages carry revision 6 and the session id in nickname.
            ConfigMessage pb = packageFactory.buildPacket(syncConfig);
            pb.nickname = getSessionId2();
            pb.revision = 6;
            if (dataController.getErrorCode() == 1) {
                pb.retries = 1;
                size = dataListNum;
            } else if (dataController.getErrorCode() == 2) {
                pb.retries = 2;
                size = dataListNum;
            } else if (dataController.getErrorCode() == 3) {
                pb.retries = 1001;
                size = streamDataSize;
            } else if (dataController.getErrorCode() == 4) {
                pb.retries = 4;
                size = streamDataSize;
            }
            byte[] data = dataController.getDataBatch(size);
            // Returns before taking a sequence number and before syncResult is updated.
            if (data == null) {
                Logger.i("SyncProtocolProcessor", "getDataPackage() data = null");
                return dp;
            }
            int currentSeq = nextSeqNo();
            pb.versionCode = currentSeq;
            Bundle2 bundle = new Bundle2();
            bundle.config = pb;
            bundle.blob = data;
            dp = packageFactory.getCommandPackage2(bundle, syncConfig.getSignature());
            if (dp == null) {
                rollbackSeqNo();
            }
        }

        // Status is read again after the batch is taken, so syncResult follows the controller's
        // state after this batch. A status outside POST, END and ERROR leaves syncResult
        // unchanged.
        if (dataController.getStatus() == DataSyncCtrl.DataStatus.DATA_STATUS_POST) {
            syncResult = SyncSession.ResultCode.HAS_DATA;
        } else if (dataController.getStatus() == DataSyncCtrl.DataStatus.DATA_STATUS_END) {
            syncResult = SyncSession.ResultCode.DATA_END;
        } else if (dataController.getStatus() == DataSyncCtrl.DataStatus.DATA_STATUS_ERROR) {
            syncResult = SyncSession.ResultCode.FAIL;
        }

        return dp;
    }

    private DataPackage buildOperateRetPackage() {
        // Sends the local operation results for the current type, mapped 1 to 1002, 2 to 1003, 3
        // to 1004 and 4 to 1008. Incoming 1006 bundles with 1002, 1003 or 1004 go to validateBack
        // in setStream. With no data it returns null, takes no number and keeps syncResult as it
        // is.
        DataPackage dp = null;
        if (dataController == null) {
            Logger.i("SyncProtocolProcessor", "getOperateRetList() mDataCtrl = null");
            syncResult = SyncSession.ResultCode.FAIL;
            return dp;
        }
        byte[] data = dataController.getUpdateData();
        if (data != null) {
            Bundle2 bundle = new Bundle2();
            ConfigMessage pb = packageFactory.buildPacket(syncConfig);
            pb.nickname = getSessionId2();
            pb.revision = 6;
            // The sequence number is taken before the subtype is chosen; a failed build gives it
            // back below.
            int currentSeq = nextSeqNo();
            pb.versionCode = currentSeq;
            if (dataController.getErrorCode() == 1) {
                pb.retries = 1002;
            } else if (dataController.getErrorCode() == 2) {
                pb.retries = 1003;
            } else if (dataController.getErrorCode() == 3) {
                pb.retries = 1004;
            } else if (dataController.getErrorCode() == 4) {
                pb.retries = 1008;
            }
            bundle.config = pb;
            bundle.blob = data;
            dp = packageFactory.getCommandPackage2(bundle, syncConfig.getSignature());
            if (dp == null) {
                rollbackSeqNo();
            }
        }
        return dp;
    }

    private DataPackage buildStreamPackage() {
        // Asks the map controller for a packet sized by streamDataSize. syncResult is set from the
        // map status before the null check, so END is reported even when no packet comes back. An
        // ERROR status leaves syncResult unchanged.
        DataPackage dp = null;
        byte[] data = mapController.buildPacket(streamDataSize);
        if (mapController.getStatus() == DataSyncCtrl.DataStatus.DATA_STATUS_POST) {
            syncResult = SyncSession.ResultCode.HAS_DATA;
        } else if (mapController.getStatus() == DataSyncCtrl.DataStatus.DATA_STATUS_END) {
            syncResult = SyncSession.ResultCode.DATA_END;
        }
        if (data == null) {
            return dp;
        }
        Bundle2 bundle = new Bundle2();
        int seq = nextSeqNo();
        ConfigMessage pb = packageFactory.buildPacket(syncConfig);
        pb.nickname = getSessionId2();
        pb.revision = 6;
        pb.versionCode = seq;
        // Subtype 1007 matches the 1018 replies handled in setStream.
        pb.retries = 1007;
        bundle.config = pb;
        bundle.blob = data;
        dp = packageFactory.getCommandPackage2(bundle, syncConfig.getSignature());
        if (dp == null) {
            rollbackSeqNo();
        }
        return dp;
    }

    private void setDataListNum(int num) {
        dataListNum = num;
    }

    /**
     * Set from onProgress and used as the batch size for type 3 and 4 data and for map packets.
     */
    public void setStreamDataSize(int size) {
        streamDataSize = size;
    }

    public void setExtraStreamSize(int extraSize) {
        extraStreamSize = extraSize;
    }

    private void updateStatusCode(int code) {
        // Stores the code for getOffset. When the config reports exactly one total entry, any code
        // other than 200 or 202 clears the map controller's state. The code is then written into
        // the config through setPageSize. For example, 201 with one entry clears the map state and
        // then sets the value 201.
        lastStatusCode = code;
        if (syncConfig != null && syncConfig.getTotalEntries() == 1) {
            if (code != 200
                    && code != 202) {
                mapController.clearState();
            }
        }
        if (syncConfig != null) {
            syncConfig.setPageSize(code);
        }
    }


    @Override
    public String getSessionId() {
        // Hands out pendingMessage once and clears it; with nothing pending it returns an empty
        // string.
        String id = pendingMessage;
        this.pendingMessage = null;
        if (id == null) {
            id = "";
        }
        return id;
    }

    @Override
    public SeqStatus getSeqStatus() {
        // Read-and-reset, so a second call without a new callback returns NONE.
        SeqStatus event = pendingEvent;
        this.pendingEvent = SeqStatus.NONE;
        return event;
    }

    @Override
    public void onStepStart(int step) {
        // Stores the step for getErrorCode and queues RESETSTREAM.
        this.resetSeqNo = step;
        this.pendingEvent = SeqStatus.RESETSTREAM;
    }

    @Override
    public void onProgress(int seqno, int statusCode, String desc, int contactCount, int size,
            int batch) {
        Logger.i("SyncProtocolProcessor",
                "syncInitResult status = " + seqno + " syncType = " + statusCode
                        + " dataListNum = " + contactCount
                        + " streamDataSize = " + size);
        // The first argument becomes the error code, and in SYNC_INIT it also decides the result.
        setErrorCode(seqno);
        updateStatusCode(statusCode);
        SyncTraceRecorder.getInstance().appendSyncType(statusCode);
        // This runs before the 163 check, so seqno 163 still leaves mapUploadNeeded true even when
        // the status is not 200.
        if (statusCode != 200) {
            this.mapUploadNeeded = false;
        }
        setSessionId(desc);
        setDataListNum(contactCount);
        setStreamDataSize(size);
        setExtraStreamSize(batch);
        // Only SYNC_INIT turns this callback into a result: 1 and 163 succeed, and anything else
        // fails. In other steps only the stored values change.
        if (syncStep == SyncSession.SyncStep.SYNC_INIT) {
            if (seqno == 1) {
                syncResult = SyncSession.ResultCode.SUCC;
            } else if (seqno == 163) {
                Logger.i("SyncProtocolProcessor", "syncInitResult() need upload map");
                this.mapUploadNeeded = true;
                syncResult = SyncSession.ResultCode.SUCC;
            } else {
                syncResult = SyncSession.ResultCode.FAIL;
            }
        }
    }

    @Override
    public void onStepEnd(int pack) {
        int step = pack;
        // Packs 1, 2 and 1001 count only when the controller's current type is 1, 2 or 3
        // respectively; on a mismatch the method returns with no effect. 1001 is mapped to step 3,
        // and any other pack passes through unchecked.
        if (step == 1) {
            if (dataController.getErrorCode() == 1) {
                step = 1;
            } else {
                return;
            }
        } else if (step == 2) {
            if (dataController.getErrorCode() == 2) {
                step = 2;
            } else {
                return;
            }
        } else if (step == 1001) {
            if (dataController.getErrorCode() == 3) {
                step = 3;
            } else {
                return;
            }
        } else {
            step = pack;
        }

        final int streamStep = step;
        // A database error fails the step; then no file list, counter update, event or
        // notification follows.
        final int ret = dataController.finishWrite();
        if (ret == DataSyncCtrl.ResultCode.EXE_DB_ERROR.getCode()) {
            syncResult = SyncSession.ResultCode.FAIL;
            setErrorCode(ret);
        } else {
            if (streamStep == 1) {
                // Step 1 needs dataController to be a ContactDataController, otherwise the cast
                // throws. The non-null keys of the delta mappings are sent to the signaling
                // processor as the file list.
                DataMapInfo info = ((ContactDataController)dataController).buildDeltaList();
                if (info != null) {
                    Map<String, List<String>> mappings = info.getMappings();
                    if (mappings != null) {
                        ArrayList<String> files = new ArrayList<String>();
                        Iterator<Map.Entry<String, List<String>>> iter = mappings.entrySet()
                                .iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, List<String>> entry = iter.next();
                            String key = entry.getKey();
                            if (key != null) {
                                files.add(key);
                            }
                        }

                        signalingProcessor.sendFileList(files);
                    }
                }
            }

            updateSyncResultInfo();

            if (syncStep == SyncSession.SyncStep.RECEIVE_STREAM_DATA) {
                syncResult = SyncSession.ResultCode.DATA_END;
            }

            // Queued on every successful finish, even when the step is not RECEIVE_STREAM_DATA.
            pendingEvent = SeqStatus.SERVER_DATA_END;

            notifyListener(streamStep, 8, 0, 0, null);

            Logger.i("SyncProtocolProcessor", "serverStreamEnd(int dataType) = " + streamStep);
        }
    }

    private void updateSyncResultInfo() {
        // Copies counts from the controller's current block into syncResultInfo, creating it on
        // first use. Types 1 and 4 copy the full set and trace it; type 2 stores the pending count
        // as elapsed time and the done count as server total; type 3 stores the done count as
        // batch total. A null block changes nothing.
        DataBlock block = dataController.getCounter();
        if (block != null) {
            if (syncResultInfo == null) {
                syncResultInfo = new SyncCounter();
            }
            if (1 == dataController.getErrorCode()
                    || 4 == dataController.getErrorCode()) {
                syncResultInfo.setRetryCount(block.getRetryCount());
                syncResultInfo.setTimeoutCount(block.getTimeoutCount());
                syncResultInfo.setAckCount(block.getAckCount());
                syncResultInfo.setPendingCount(block.getPendingCount());
                syncResultInfo.setDoneCount(block.getDoneCount());
                syncResultInfo.setSentCount(block.getSentCount());
                syncResultInfo.setReceivedCount(block.getReceivedCount());
                syncResultInfo.deleteCount = block.deleteCount;
                syncResultInfo.skipCount = block.skipCount;
                syncResultInfo.addCount = block.addCount;
                syncResultInfo.updateCount = block.updateCount;
                /** trace data count */
                SyncTraceRecorder.getInstance()
                        .appendLocalCounts(block.getDoneCount(), block.getRetryCount(), block.getAckCount(),
                                block.getTimeoutCount());
            }
            if (2 == dataController.getErrorCode()) {
                syncResultInfo.setElapsedTime(block.getPendingCount());
                syncResultInfo.setServerTotal(block.getDoneCount());
            }
            if (3 == dataController.getErrorCode()) {
                syncResultInfo.setBatchTotal(block.getDoneCount());
            }
        }
    }


    @Override
    public void onRetry(int pack) {
        // Only during cancel does this report success; in every other step it has no effect.
        if (syncStep == SyncSession.SyncStep.SYNC_CANCLE) {
            syncResult = SyncSession.ResultCode.SUCC;
        }
    }

    @Override
    public void onSyncFinished(String desc, SyncCounter counter) {
        this.pendingMessage = desc;
        if (counter != null) {
            if (syncResultInfo == null) {
                syncResultInfo = new SyncCounter();
            }
            syncResultInfo.setFailCount(counter.getFailCount());
            syncResultInfo.setServerCount(counter.getServerCount());
            syncResultInfo.setTotalBytes(counter.getTotalBytes());
            syncResultInfo.setBatchCount(counter.getBatchCount());
            syncResultInfo.setSizeCount(counter.getSizeCount());
            syncResultInfo.setLocalCount(counter.getLocalCount());
            SyncTraceRecorder.getInstance()
                    .appendNetCounts(
                            counter.getLocalCount(),
                            counter.getFailCount(),
                            counter.getServerCount(),
                            counter
                                    .getSizeCount());
        }
        if (syncStep == SyncSession.SyncStep.SYNC_END) {
            syncResult = SyncSession.ResultCode.SUCC;
        }
        notifyListener(0, 15, 0, 0, null);
    }

    @Override
    public void onFileSent(int ret, int delay, String desc) {
        // 1 stores the delay for getPackageCount and clears any pending event; any other value
        // queues RECONNECT.
        if (1 == ret) {
            reconnectDelay = delay;
            pendingEvent = SeqStatus.NONE;
        } else {
            pendingEvent = SeqStatus.RECONNECT;
        }
    }

    @Override
    public void onPackageAck(int last) {
        // Kept for getErrorCount, and the driver is told through the queued event.
        serverPackageSeqNo = last;
        pendingEvent = SeqStatus.SERVER_RECEIVE_PACKAGE_SEQNO;
    }

    @Override
    public void onMessage(int seqno, String msg) {
        Logger.i("SyncProtocolProcessor", "serverAbnormal() status = " + seqno);
        // The status becomes the error code read by getSeqNo.
        setErrorCode(seqno);
        pendingEvent = SeqStatus.SERVER_ABNORMAL;
    }

    @Override
    public void onDataListReceived(int status, int cnum, int phnum, List<String> phlist) {
        int step = status;
        Logger.i("SyncProtocolProcessor", "clentStreamEndRet() contactNum = "
                + cnum + " photoNum = " + phnum);
        if (phlist != null) {
            Logger.i("SyncProtocolProcessor", "clentStreamEndRet() needupload photosize = "
                    + phlist.size());
        }
        if (status == 1) {
            contactNum = cnum;
            photoNum = phnum;
            needUploadPhotos = phlist;
        } else if (status == 4) {
            contactNum = cnum;
        }
        if (syncStep == SyncSession.SyncStep.SEND_STREAM_DATA_END) {
            syncResult = SyncSession.ResultCode.SUCC;
        }
        if (status == 1) {
            step = 1;
        } else if (status == 2) {
            step = 2;
        } else if (status == 1001) {
            step = 3;
            cnum = phnum;
        }

        // Reset so the pack 4 progress that follows accumulates from zero.
        streamDataBytes = 0;
        notifyListener(step,
                6,
                cnum,
                0, null);
    }

    @Override
    public void onCancel() {
        // Records the listener's level, 0 without a listener, and raises the flag that isFinished
        // reports.
        int id = getProtocolVersion();
        seqNoTracker.setNetReceiveNo(id);
        seqNoTracker.setServerGetStuff(true);
    }

    @Override
    public List<String> getFileList() {
        // The list from a status 1 data-list callback; null until one arrives.
        return needUploadPhotos;
    }

    @Override
    public int getPackageCount() {
        // The delay stored by a successful onFileSent; 0 until then.
        return reconnectDelay;
    }

    @Override
    public SyncCounter getCounter() {
        return syncResultInfo;
    }

    @Override
    public void onProgress(int step, int pack, int weight, int total, Object obj) {
        if (statusListener == null) {
            return;
        }

        if (pack == 4) {
            int num = contactNum;
            if (step == 3) {
                num = photoNum;
            }
            // Cumulative: two pack 4 calls with total 500 report 500 and then 1000.
            streamDataBytes += total;
            notifyListener(step, 7,
                    num, streamDataBytes, obj);
        } else if (pack == 2) {
            notifyListener(step,
                    5, weight, total, obj);
        } else if (pack == 9) {
            notifyListener(step,
                    16, weight, total, obj);
        } else if (pack == 10) {
            notifyListener(step,
                    17, weight, total, obj);
        } else if (pack == 6) {
            notifyListener(step,
                    9, weight, total, obj);
        } else if (pack == 7) {
            notifyListener(step, 10,
                    weight, total, obj);
        } else if (pack == 8) {
            notifyListener(step, 11,
                    weight, total, obj);
        } else if (pack == 1) {
            notifyListener(step, 4,
                    weight, total, obj);
        } else if (pack == 0) {
            notifyListener(step, 3,
                    weight, total, obj);
        }
    }

    private void notifyListener(int i, int j, int k, int m, Object extra) {
        // Events are dropped silently when no listener was given.
        if (statusListener == null) {
            return;
        }

        statusListener.onEvent(i, j, k, m, extra);
    }

    @Override
    public int getErrorCount() {
        return serverPackageSeqNo;
    }

    @Override
    public int getProtocolVersion() {
        // 0 when there is no listener; otherwise the listener's level.
        if (statusListener == null) {
            return 0;
        }

        int level = statusListener.getLevel();
        Logger.d("SyncProtocolProcessor", "getLatestRecvedSeqno:" + level);
        return level;
    }

    @Override
    public int getRemaining() {
        return extraStreamSize;
    }

    @Override
    public void onNotify(int n) {
        Logger.i("SyncProtocolProcessor", "unPackageFail() packageType = " + n);
        // Queues UNPACKAGE_FAIL; the package type is only logged.
        pendingEvent = SeqStatus.UNPACKAGE_FAIL;
    }

    @Override
    public boolean isFinished() {
        // Reports the flag that onCancel raises on seqNoTracker.
        boolean finished = seqNoTracker.consumeServerGetStuff();

        return finished;
    }

    @Override
    public int getOffset() {
        return lastStatusCode;
    }

    @Override
    public void onError(int type, String desc) {
        this.pendingMessage = desc;
        Logger.i("SyncProtocolProcessor", "syncSCGetClientMapRet() status = " + type);
        if (type == 162) {
            clientMapPending = false;
            mapUploadNeeded = false;
        } else if (type == 161) {
            clientMapPending = true;
        } else if (type == 163) {
            mapUploadNeeded = true;
        } else if (type == 164) {
            updateStatusCode(201);
            Logger.i("SyncProtocolProcessor", "syncSCGetClientMapRet() SYNC_DS_MERGE 201");
        }
    }

    @Override
    public boolean isCancelled() {
        // Returns clientMapPending, set by onError type 161 and cleared by 162.
        return clientMapPending;
    }

    @Override
    public boolean isPaused() {
        // Returns mapUploadNeeded, set by init seqno 163 or onError type 163 and cleared by a
        // non-200 status or onError type 162.
        return mapUploadNeeded;
    }

}
