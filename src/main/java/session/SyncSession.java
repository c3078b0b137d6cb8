/*
 * Runs the client side of one sync session between local data stores and a server. A caller asks
 * for outgoing packets by numeric type through getPacketAt and passes incoming server packets to
 * sendPackage. Stream data goes to the DataController set by setDataController, map stream data
 * goes to the SyncState, and other commands are queued on a SyncProtocolProcessor that is built
 * with this session. Results come back through the notify* methods and are kept in shared fields:
 * a send sequence counter, the step result in dataStatus, and a one-shot syncCheckState. setStep
 * should be called for each phase, because it sets the default result and decides which incoming
 * commands are accepted; progress is passed on to the StatusReporter.
 */
package session;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;

import contactsync2.ContactSyncTask;

import app.report2.CounterDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sms.sync.model.IdIndex;
import sms.sync.model.SyncCounter;

import app.messages.Bundle2;
import app.messages.ConfigMessage;

import app.data2.AccountInfo2;
import app.data2.DeviceProfile;
import app.data2.Packet;
import app.data2.TransferCounters;

import app.sync3.PackageQueue;
import app.sync3.StatusReporter;
import app.sync3.SyncListener;
import app.sync3.SyncSession.ResultCode;
import app.sync3.SyncSession.SessionState;
import app.sync3.SyncSession.SyncStep;

import app.sync.session.PackageConverter;
import app.sync.session.ServerGetStuffHelper;
import app.sync.session.SyncProtocolPackHelper;
import app.sync.session.SyncProtocolProcessor;
import app.synclog.SyncKeyLogHelper;

import sdk.transfer.data.DataController;
import sdk.transfer.data.ProgressListener;
import sdk.transfer.data.SyncState;

public class SyncSession implements ProgressListener, SyncListener, app.sync3.SyncSession {
    /**
     * Tag passed to every FileLog call in this class; it is assigned in the static block.
     */
    private static final String logTag;
    /**
     * Result of the current step. setStep gives it a default, and packet building and the notify
     * callbacks overwrite it; it stays null until one of them assigns it.
     */
    private ResultCode dataStatus;
    private DataController dataCtrl = null;
    private SyncState sessionCtrl = null;
    private PackageQueue signalingProcessor = null;
    private ServerGetStuffHelper packetSender = null;
    private AccountInfo2 clientEnv = null;
    /**
     * Sequence number for the next outgoing packet. nextSeqNo post-increments it, rollbackSeqNo
     * undoes that after a failed conversion, and the sync-init package resets it to 1.
     */
    private int sendSeqNo = 1;
    private String sessionId = null;
    private SyncProtocolPackHelper seqTracker = null;
    private StatusReporter listener = null;
    /**
     * Last status or error code stored by setErrorCode; getSendIndex returns it.
     */
    private int retCode = 0;
    /**
     * Chunk size for progress types 1 and 2 in buildDataPackage; set from the init result.
     */
    private int postStreamSize = 0;
    /**
     * Chunk size for progress types 3 to 5 and for the map stream in buildStreamDataPackage.
     */
    private int streamSize = 0;
    private int needUploadCount = 0;
    /**
     * One-shot text: getSessionId returns it and clears it. notifyCounters and notifyCodeMessage
     * fill it.
     */
    private String message = null;
    private int contactNum = 0;
    private int photoNum = 0;
    private List<String> photoList = null;
    /**
     * Running byte offset that onProgress adds up for progressType 4; notifyFileList resets it.
     */
    private int streamOffset = 0;
    /**
     * Value returned by getRetryCount; it is -1 until notifyCode stores a count.
     */
    private int resetSeqNo = -1;
    private int reconnectReqNo = 0;
    /**
     * Sequence number of the last received data command. -1 means none yet, so the first data
     * packet is never flagged as out of order.
     */
    private int lastRecvSeqNo = -1;
    /**
     * Value returned by getErrorCode; -1 until notifyError stores a number.
     */
    private int serverEndSeqNo = -1;
    private TransferCounters statisticInfo = null;
    private int lastErrorCode = 0;
    private boolean serverSyncEnded = false;
    private boolean needMapUpload = false;
    /**
     * One-shot condition flag. getState returns it and resets it to NONE, so each condition is
     * seen once.
     */
    private SessionState syncCheckState = SessionState.NONE;
    private SyncStep syncType = SyncStep.SYNC_INIT;
    private PackageConverter packageFactory;

    static {
        logTag = "f";
    }

    /**
     * clientEnv is dereferenced at once, so it must not be null here, even though isRunning tests
     * it for null. The session key is set as the SyncState payload before the helpers are built.
     */
    public SyncSession(AccountInfo2 env, SyncState ctrl, StatusReporter l) {
        this.clientEnv = env;
        this.sessionCtrl = ctrl;
        this.sessionCtrl.setPayload(this.clientEnv.getSessionKey());
        this.listener = l;
        this.reconnectReqNo = 0;
        this.signalingProcessor = new SyncProtocolProcessor(this.clientEnv, this);
        this.packetSender = new ServerGetStuffHelper();
        this.seqTracker = new SyncProtocolPackHelper();
        this.packageFactory = new PackageConverter();
    }

    @Override
    public boolean isRunning() {
        // Has a side effect: a nonzero account status is stored as the error code, so getSendIndex
        // reports why the session stopped.
        if (this.clientEnv == null) {
            return false;
        }
        int rank = this.clientEnv.getAccountStatus();
        if (rank != 0) {
            setErrorCode(rank);
            return false;
        }
        return true;
    }

    @Override
    public void setStep(SyncStep syncType) {
        this.syncType = syncType;
        if (syncType == SyncStep.DOWNLOAD_MAP) {
            this.dataStatus = ResultCode.HAS_DATA;
        } else if (syncType == SyncStep.SYNC_INIT) {
            this.dataStatus = ResultCode.FAIL;
        } else if (syncType == SyncStep.SEND_DATALIST) {
            this.dataStatus = ResultCode.HAS_DATA;
        } else if (syncType == SyncStep.SEND_STREAM_DATA_END) {
            this.dataStatus = ResultCode.FAIL;
        } else if (syncType == SyncStep.RECEIVE_STREAM_DATA) {
            this.dataStatus = ResultCode.HAS_DATA;
        } else if (syncType == SyncStep.SEND_DATA_OPRET) {
            this.dataStatus = ResultCode.HAS_DATA;
        } else if (syncType == SyncStep.SYNC_END) {
            this.dataStatus = ResultCode.FAIL;
        } else if (syncType == SyncStep.SYNC_RECONNECT) {
            this.syncCheckState = SessionState.RECONNECT;
        } else if (syncType == SyncStep.SYNC_CANCLE) {
            this.dataStatus = ResultCode.FAIL;
        }
    }

    @Override
    public void setDataController(DataController dataCtrl) {
        // Registers this session as the controller's progress listener and hands it the account
        // rank, the session key and the app context. Package types 2 and 3 return null with FAIL
        // until this has run. notifyProgress and reportStatistic use dataCtrl without a null
        // check, so it must be set before they run.
        this.dataCtrl = dataCtrl;
        this.dataCtrl.setListener(this);
        this.dataCtrl.setErrorCode(this.clientEnv.getRank());
        this.dataCtrl.setup(100, 100, this.clientEnv.getSessionKey(), AppContext.context);
    }

    @Override
    public int getRetryCount() {
        return this.resetSeqNo;
    }

    @Override
    public void setDeviceInfo(DeviceProfile deviceInfo) {
        this.signalingProcessor.setDeviceProfile(deviceInfo);
    }

    @Override
    public Packet getPacketAt(int packageType) {
        Packet request;
        FileLog.logInfo(logTag, "getPackage() type = " + packageType);
        switch (packageType) {
            case 1:
                FileLog.logInfo(logTag, "PACKAGE_TYPE_CSSyncInit");
                dispatchStreamEvent(0, 1, 0, 0, null);
                // The init package starts a new numbering, so it always carries sequence number 1.
                this.sendSeqNo = 1;
                this.signalingProcessor.retryPackage(nextSeqNo());
                request = sendPackageByType(packageType);
                break;
            case 2:
                request = buildDataPackage();
                break;
            case 3:
                request = buildOperateRetPackage();
                break;
            case 4:
                FileLog.logInfo(logTag, "PACKAGE_TYPE_CSSyncEnd");
                dispatchStreamEvent(0, 14, 0, 0, null);
                this.signalingProcessor.retryPackage(nextSeqNo());
                request = sendPackageByType(packageType);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 14:
                this.signalingProcessor.retryPackage(nextSeqNo());
                request = sendPackageByType(packageType);
                break;
            default:
                // Types above 14 are handled here: 22 and 23 take no sequence number, 24 is the
                // map stream chunk, and 25 to 28 take one.
                switch (packageType) {
                    case 22:
                        request = sendPackageByType(packageType);
                        break;
                    case 23:
                        request = sendPackageByType(packageType);
                        break;
                    case 24:
                        request = buildStreamDataPackage();
                        break;
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                        this.signalingProcessor.retryPackage(nextSeqNo());
                        request = sendPackageByType(packageType);
                        break;
                    default:
                        FileLog.logInfo(logTag, "type = " + packageType);
                        request = sendPackageByType(packageType);
                        break;
                }
                break;
        }
        CounterDelegate.recordDuration(packageType);
        return request;
    }

    @Override
    public void sendPackage(Bundle2 pack) {
        if (pack == null) {
            FileLog.logInfo(logTag, "writeBackResp() Package == null");
            return;
        }
        ConfigMessage headerCS = pack.config;
        int cmd = headerCS.revision;
        CounterDelegate.recordSize(cmd);
        int seqno = headerCS.versionCode;
        FileLog.logInfo(logTag, "header.cmd / header.seqNo = " + headerCS.revision + " : " + headerCS.versionCode);
        if (!isCmdValid(cmd)) {
            FileLog.logInfo(logTag, "cmd = " + cmd + " is not valide");
            return;
        }
        if (this.seqTracker.isDataCmd(cmd)) {
            // Data commands must arrive with consecutive numbers. Example: the last was 7 and 9
            // arrives, so ERROR_SeqNo is flagged. The packet is still accepted, and 9 becomes the
            // new reference.
            if (this.lastRecvSeqNo != -1 && seqno != this.lastRecvSeqNo + 1) {
                this.syncCheckState = SessionState.ERROR_SeqNo;
            }
            this.lastRecvSeqNo = seqno;
            this.signalingProcessor.cancelPackage(seqno);
        }
        if (cmd == 1006) {
            FileLog.logInfo(logTag, "_SC_StreamData");
            int dataType = headerCS.retries;
            if (this.dataCtrl == null) {
                FileLog.logInfo(logTag, "writeBackResp() mDataCtrl == null");
                return;
            }
            // The sequence number is recorded on the helper before the write, so it is kept even
            // when the write fails.
            this.packetSender.setClientDealWithNo(seqno);
            FileLog.logInfo(logTag, "writeBackResp() seqno = " + seqno);
            // These data types match the operation-result types that buildOperateRetPackage writes
            // for progress 1 to 3. They go through checkWriteBack, and neither statistics nor
            // result is updated.
            if (dataType == 1002 || dataType == 1003 || dataType == 1004) {
                FileLog.logInfo(logTag, "writeBackResp() mDataCtrl.writeBackOpret cmd = " + cmd);
                this.dataCtrl.checkWriteBack(pack.blob);
                return;
            }
            FileLog.logInfo(logTag, "writeBackResp() mDataCtrl.writeBack cmd / dataType = " + cmd + " / " + dataType);
            int resp = this.dataCtrl.writeBack2(pack.blob);
            FileLog.logInfo(logTag, "mDataCtrl.writeBack() resp=" + resp);
            // For data types 1, 4 and 5, statistics are refreshed on each chunk without key-log
            // output; the logged summary comes at stream end.
            if (dataType == 1 || dataType == 4 || dataType == 5) {
                reportStatistic(false);
            }
            // Only a database execution error changes the result; any other response keeps
            // dataStatus as it was.
            if (resp == DataController.ResultCode.EXE_DB_ERROR.toInt()) {
                FileLog.logError(logTag, "resp==IDHW_ERROR_CODE.EXE_DB_ERROR.toInt 数据库执行出错");
                this.dataStatus = ResultCode.FAIL;
                setErrorCode(resp);
                return;
            }
            return;
        }
        if (cmd == 1018) {
            FileLog.logInfo(logTag, "_SC_ClientMapStreamData 从云端收到的Map表数据包");
            // Only data type 1007, the type buildStreamDataPackage writes, is parsed; other types
            // under command 1018 are ignored.
            if (headerCS.retries == 1007) {
                FileLog.logInfo(logTag, "DATA_TYPE._DATA_TRANS_STREAM_MAP map表数据");
                int step = this.sessionCtrl.parsePayload(pack.blob);
                if (step == DataController.DataStatus.DATA_STATUS_END.toInt()) {
                    this.dataStatus = ResultCode.DATA_END;
                    return;
                }
                // A parse error sets FAIL. When the SyncState is also no longer valid, 201 is
                // reported, and with server port 1 that clears the SyncState.
                if (step == DataController.DataStatus.DATA_STATUS_ERROR.toInt()) {
                    FileLog.logInfo(logTag, "writeBackResp() map download fail 201");
                    if (!this.sessionCtrl.isValid()) {
                        FileLog.logInfo(logTag, "map unavail");
                        reportSyncError(201);
                    }
                    this.dataStatus = ResultCode.FAIL;
                    return;
                }
                return;
            }
            return;
        }
        FileLog.logInfo(logTag, "writeBackResp() mSignalingProcessor.writeBack 从云端收到的命令包 cmd = " + cmd);
        this.signalingProcessor.enqueuePackage(pack);
    }

    // In the end and cancel steps only a few commands are accepted.
    private boolean isCmdValid(int cmd) {
        // Other steps only log their name and fall through to accept every command.
        if (this.syncType == SyncStep.DOWNLOAD_MAP) {
            FileLog.logInfo(logTag, "DOWNLOAD_MAP");
        } else if (this.syncType == SyncStep.SYNC_INIT) {
            FileLog.logInfo(logTag, "SYNC_INIT");
        } else if (this.syncType == SyncStep.SEND_DATALIST) {
            FileLog.logInfo(logTag, "SEND_DATALIST");
        } else if (this.syncType == SyncStep.SEND_STREAM_DATA_END) {
            FileLog.logInfo(logTag, "SEND_STREAM_DATA_END");
        } else if (this.syncType == SyncStep.RECEIVE_STREAM_DATA) {
            FileLog.logInfo(logTag, "RECEIVE_STREAM_DATA");
        } else if (this.syncType == SyncStep.SEND_DATA_OPRET) {
            FileLog.logInfo(logTag, "SEND_DATA_OPRET");
        } else if (this.syncType == SyncStep.SYNC_RECONNECT) {
            FileLog.logInfo(logTag, "SYNC_RECONNECT");
        } else if (this.syncType == SyncStep.SYNC_END) {
            // The end and cancel lists differ only in 1005 versus 1014.
            return cmd == 1005 || cmd == 2001 || cmd == 1015 || cmd == 1003;
        } else if (this.syncType == SyncStep.SYNC_CANCLE) {
            return cmd == 1014 || cmd == 2001 || cmd == 1015 || cmd == 1003;
        }
        return true;
    }

    @Override
    public ResultCode getResultCode() {
        return this.dataStatus;
    }

    @Override
    public int getSendIndex() {
        // Despite its name, returns the stored status code, not an index.
        return this.retCode;
    }

    private void setErrorCode(int retCode) {
        this.retCode = retCode;
    }

    private int nextSeqNo() {
        // Post-increment: returns the current number and moves the counter on, so the caller owns
        // the returned value.
        int seqNo = this.sendSeqNo;
        this.sendSeqNo++;
        return seqNo;
    }

    private void rollbackSeqNo() {
        // Valid only right after nextSeqNo; it gives the number back so the next package reuses
        // it.
        this.sendSeqNo--;
    }

    private void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private String getSessionId2() {
        return this.sessionId;
    }

    private Packet sendPackageByType(int cmd) {
        // Fetches the command bundle for the type from the signaling processor and converts it to
        // a Packet; null handling is left to the two callees.
        Bundle2 pack = this.signalingProcessor.getPackage(cmd);
        return this.packageFactory.getCommandPackage2(pack);
    }

    private Packet buildDataPackage() {
        // Builds one upload chunk while the controller is in POST. The header uses command 6, and
        // the data type follows the controller's progress: 1→1, 2→2, 3→1001, 4→4, 5→6. A progress
        // outside 1 to 5 leaves the header's data type as built and the size at 0. Null is
        // returned both when nothing is pending and when conversion fails; the caller tells them
        // apart with getResultCode.
        FileLog.logInfo(logTag, "getDataPackage()");
        if (this.dataCtrl == null) {
            FileLog.logInfo(logTag, "getDataPackage() mDataCtrl = null return");
            this.dataStatus = ResultCode.FAIL;
            return null;
        }
        byte[] data = null;
        Bundle2 pack = null;
        int size = 0;
        Packet commandPackage = null;
        if (this.dataCtrl.getStatus() == DataController.DataStatus.DATA_STATUS_POST) {
            ConfigMessage headerCS = this.packageFactory.buildHeader(this.clientEnv);
            headerCS.nickname = getSessionId2();
            headerCS.revision = 6;
            if (this.dataCtrl.getProgress() == 1) {
                headerCS.retries = 1;
                size = this.postStreamSize;
            } else if (this.dataCtrl.getProgress() == 2) {
                headerCS.retries = 2;
                size = this.postStreamSize;
            } else if (this.dataCtrl.getProgress() == 3) {
                headerCS.retries = 1001;
                size = this.streamSize;
            } else if (this.dataCtrl.getProgress() == 4) {
                FileLog.logInfo(logTag, "IDhwDataCtrl.DATA_TYPE_SMS");
                headerCS.retries = 4;
                size = this.streamSize;
            } else if (this.dataCtrl.getProgress() == 5) {
                FileLog.logInfo(logTag, "DATA_TYPE_CALLLOG");
                headerCS.retries = 6;
                size = this.streamSize;
                FileLog.logInfo(logTag, "mStreamSize = " + this.streamSize);
            }
            data = this.dataCtrl.getData2(size);
            // Returning here skips the status update below, so dataStatus keeps its earlier value.
            if (data == null) {
                FileLog.logInfo(logTag, "getDataPackage() data = null");
                return null;
            }
            // The number is taken only after data exists, so an empty poll uses no sequence
            // number.
            int seqno = nextSeqNo();
            headerCS.versionCode = seqno;
            FileLog.logInfo(logTag, "header.seqNo = " + headerCS.versionCode);
            pack = new Bundle2();
            pack.config = headerCS;
            pack.blob = data;
            commandPackage = this.packageFactory.getCommandPackage2(pack);
            if (commandPackage == null) {
                rollbackSeqNo();
            }
        }
        // The status is read again after getData2, because reading the last chunk can move the
        // controller to END or ERROR in the same call, which turns the result into DATA_END or
        // FAIL.
        if (this.dataCtrl.getStatus() == DataController.DataStatus.DATA_STATUS_POST) {
            this.dataStatus = ResultCode.HAS_DATA;
        } else if (this.dataCtrl.getStatus() == DataController.DataStatus.DATA_STATUS_END) {
            this.dataStatus = ResultCode.DATA_END;
        } else if (this.dataCtrl.getStatus() == DataController.DataStatus.DATA_STATUS_ERROR) {
            this.dataStatus = ResultCode.FAIL;
        }
        return commandPackage;
    }

    private Packet buildOperateRetPackage() {
        // Packs the controller's change results under command 6 with the data type from progress:
        // 1→1002, 2→1003, 3→1004, 4→1008, 5→1011. Unlike buildDataPackage, it leaves dataStatus
        // alone except when no controller is set.
        if (this.dataCtrl == null) {
            FileLog.logInfo(logTag, "getOperateRetList() mDataCtrl = null");
            this.dataStatus = ResultCode.FAIL;
            return null;
        }
        byte[] data = null;
        Bundle2 pack = null;
        int seqno = 0;
        Packet commandPackage = null;
        data = this.dataCtrl.getPackedChanges();
        if (data == null) {
            return null;
        }
        pack = new Bundle2();
        ConfigMessage headerCS = this.packageFactory.buildHeader(this.clientEnv);
        headerCS.nickname = getSessionId2();
        headerCS.revision = 6;
        seqno = nextSeqNo();
        headerCS.versionCode = seqno;
        if (this.dataCtrl.getProgress() == 1) {
            headerCS.retries = 1002;
        } else if (this.dataCtrl.getProgress() == 2) {
            headerCS.retries = 1003;
        } else if (this.dataCtrl.getProgress() == 3) {
            headerCS.retries = 1004;
        } else if (this.dataCtrl.getProgress() == 4) {
            headerCS.retries = 1008;
        } else if (this.dataCtrl.getProgress() == 5) {
            FileLog.logInfo(logTag, "IDhwDataCtrl.DATA_TYPE_CALLLOG");
            headerCS.retries = 1011;
        }
        pack.config = headerCS;
        pack.blob = data;
        commandPackage = this.packageFactory.getCommandPackage2(pack);
        if (commandPackage == null) {
            rollbackSeqNo();
        }
        return commandPackage;
    }

    private Packet buildStreamDataPackage() {
        // Reads up to streamSize bytes of the map payload from the SyncState. The result is
        // updated before the null check, so a call that finds no more data still reports DATA_END.
        byte[] data = this.sessionCtrl.getPayloadPart(this.streamSize);
        if (this.sessionCtrl.getStatus() == DataController.DataStatus.DATA_STATUS_POST) {
            this.dataStatus = ResultCode.HAS_DATA;
        } else if (this.sessionCtrl.getStatus() == DataController.DataStatus.DATA_STATUS_END) {
            this.dataStatus = ResultCode.DATA_END;
        }
        if (data == null) {
            return null;
        }
        Bundle2 pack = new Bundle2();
        int seqno = nextSeqNo();
        ConfigMessage headerCS = this.packageFactory.buildHeader(this.clientEnv);
        headerCS.nickname = getSessionId2();
        headerCS.revision = 6;
        headerCS.versionCode = seqno;
        // Data type 1007 marks a map stream chunk; sendPackage checks for the same value on
        // command 1018.
        headerCS.retries = 1007;
        pack.config = headerCS;
        pack.blob = data;
        Packet commandPackage = this.packageFactory.getCommandPackage2(pack);
        if (commandPackage == null) {
            rollbackSeqNo();
        }
        return commandPackage;
    }

    private void setPostStreamSize(int postStreamSize) {
        this.postStreamSize = postStreamSize;
    }

    private void setStreamSize(int streamSize) {
        this.streamSize = streamSize;
    }

    private void setNeedUploadCount(int needUploadCount) {
        this.needUploadCount = needUploadCount;
    }

    private void reportSyncError(int errorCode) {
        // Saves the code for getTimeout and as the account rank. It clears the SyncState only when
        // the server port is 1 and the code is not 200 or 202. Example: 201 on port 1 clears it,
        // and 200 never does.
        this.lastErrorCode = errorCode;
        if (this.clientEnv != null && this.clientEnv.getServerPort() == 1 && errorCode != 200 && errorCode != 202) {
            this.sessionCtrl.clear();
        }
        if (this.clientEnv != null) {
            this.clientEnv.setRank(errorCode);
        }
    }

    @Override
    public String getSessionId() {
        // One-shot read: the stored text is returned once, then an empty string until a callback
        // stores more.
        String msg = this.message;
        this.message = null;
        if (msg == null) {
            return "";
        }
        return msg;
    }

    @Override
    public SessionState getState() {
        // Read-and-reset, so two calls in a row return the condition and then NONE.
        SessionState state = this.syncCheckState;
        this.syncCheckState = SessionState.NONE;
        return state;
    }

    @Override
    public void notifyCode(int retryCnt) {
        // Stores the count for getRetryCount and flags RESETSTREAM.
        this.resetSeqNo = retryCnt;
        this.syncCheckState = SessionState.RESETSTREAM;
    }

    @Override
    public void notifyTransfer(int retCode, int syncType, String sessionId, int postStreamSize, int streamSize, int needUploadCount) {
        FileLog.logInfo(logTag, "syncInitResult() syncType = " + syncType);
        setErrorCode(retCode);
        reportSyncError(syncType);
        SyncKeyLogHelper.getInstance().appendSyncType(syncType);
        if (syncType != 200) {
            this.needMapUpload = false;
        }
        setSessionId(sessionId);
        setPostStreamSize(postStreamSize);
        setStreamSize(streamSize);
        setNeedUploadCount(needUploadCount);
        if (this.syncType == SyncStep.SYNC_INIT) {
            if (retCode == 1) {
                this.dataStatus = ResultCode.SUCC;
            } else if (retCode == 163) {
                FileLog.logInfo(logTag, "syncInitResult() need upload map");
                this.needMapUpload = true;
                this.dataStatus = ResultCode.SUCC;
            } else {
                this.dataStatus = ResultCode.FAIL;
            }
        }
    }

    @Override
    public void notifyProgress(int dataType) {
        FileLog.logInfo(logTag, "serverStreamEnd dataType = " + dataType);
        if (dataType == 1) {
            if (this.dataCtrl.getProgress() != 1) {
                return;
            }
            dataType = 1;
        } else if (dataType == 2) {
            if (this.dataCtrl.getProgress() != 2) {
                return;
            }
            dataType = 2;
        } else if (dataType == 1001) {
            if (this.dataCtrl.getProgress() != 3) {
                return;
            }
            dataType = 3;
        }
        int errorCode = this.dataCtrl.flush();
        // A database error stops here with FAIL, so no file list, statistics or end event follow.
        if (errorCode == DataController.ResultCode.EXE_DB_ERROR.toInt()) {
            this.dataStatus = ResultCode.FAIL;
            setErrorCode(errorCode);
            return;
        }
        if (dataType == 1) {
            // The cast requires the controller to be a ContactSyncTask whenever type 1 reaches
            // this line. Only non-null keys of the diff index become file names.
            IdIndex index = ((ContactSyncTask) this.dataCtrl).buildDiff();
            if (index != null) {
                Map<String, List<String>> idmap = index.getIndex();
                if (idmap != null) {
                    ArrayList<String> fileList = new ArrayList<>();
                    for (Map.Entry<String, List<String>> entry : idmap.entrySet()) {
                        String id = entry.getKey();
                        if (id != null) {
                            fileList.add(id);
                        }
                    }
                    this.signalingProcessor.setFileList(fileList);
                }
            }
        }
        reportStatistic(true);
        // Only the receive step finishes on a server stream end; in other steps the result is left
        // as it was.
        if (this.syncType == SyncStep.RECEIVE_STREAM_DATA) {
            this.dataStatus = ResultCode.DATA_END;
        }
        this.syncCheckState = SessionState.SERVER_DATA_END;
        dispatchStreamEvent(dataType, 8, 0, 0, null);
        FileLog.logInfo(logTag, "serverStreamEnd(int dataType) = " + dataType);
    }

    private void reportStatistic(boolean show) {
        // Copies the controller's counters into statisticInfo, which is created on first use.
        // Progress 1, 4 and 5 fill the full set, 2 fills pending and completed, and 3 fills
        // failed. A null counter changes nothing, and the key log is written only when show is
        // true.
        SyncCounter counter = this.dataCtrl.getCounter();
        if (counter != null) {
            if (this.statisticInfo == null) {
                this.statisticInfo = new TransferCounters();
            }
            if (1 == this.dataCtrl.getProgress() || 4 == this.dataCtrl.getProgress() || this.dataCtrl.getProgress() == 5) {
                this.statisticInfo.setRetries(counter.getAddSuccCount());
                this.statisticInfo.setTimeouts(counter.getMdfSuccCount());
                this.statisticInfo.setErrors(counter.getDelSuccCount());
                this.statisticInfo.setAcks(counter.getLocalCountBefore());
                this.statisticInfo.setNacks(counter.getLocalCountAfter());
                this.statisticInfo.setPacketsSent(counter.getUploadCount());
                this.statisticInfo.setPacketsRecv(counter.getFilteredCount());
                this.statisticInfo.syncCount = counter.delCount;
                this.statisticInfo.totalCount = counter.totalCount;
                this.statisticInfo.uploadCount = counter.addCount;
                this.statisticInfo.downloadCount = counter.modCount;
                if (show) {
                    SyncKeyLogHelper.getInstance().appendLocalCounts(counter.getLocalCountAfter(), counter.getAddSuccCount(), counter.getDelSuccCount(), counter.getMdfSuccCount(), counter.getUploadCount(), counter.getUploadAddCount(), counter.getUploadDelCount(), counter.getUploadMdfCount());
                }
            }
            if (2 == this.dataCtrl.getProgress()) {
                this.statisticInfo.setPending(counter.getLocalCountBefore());
                this.statisticInfo.setCompleted(counter.getLocalCountAfter());
            }
            if (3 == this.dataCtrl.getProgress()) {
                this.statisticInfo.setFailed(counter.getLocalCountAfter());
            }
        }
    }

    @Override
    public void notifyRetry(int type) {
        if (this.syncType == SyncStep.SYNC_CANCLE) {
            this.dataStatus = ResultCode.SUCC;
        }
    }

    @Override
    public void notifyCounters(String sessionId, TransferCounters counters) {
        this.message = sessionId;
        if (counters != null) {
            if (this.statisticInfo == null) {
                this.statisticInfo = new TransferCounters();
            }
            this.statisticInfo.setDuplicates(counters.getDuplicates());
            this.statisticInfo.setSkipped(counters.getSkipped());
            this.statisticInfo.setChunks(counters.getChunks());
            this.statisticInfo.setFiles(counters.getFiles());
            this.statisticInfo.setResends(counters.getResends());
            this.statisticInfo.setDirs(counters.getDirs());
            SyncKeyLogHelper.getInstance().appendNetCounts(counters.getDirs(), counters.getDuplicates(), counters.getSkipped(), counters.getResends());
        }
        if (this.syncType == SyncStep.SYNC_END) {
            this.dataStatus = ResultCode.SUCC;
        }
        dispatchStreamEvent(0, 15, 0, 0, null);
    }

    @Override
    public void notifyDataBlock(int retCode, int status, int reqNo, String msg) {
        FileLog.logError(logTag, "reConnetResult() retCode:status:reqNo:msg = " + retCode + ":" + status + ":" + reqNo + ":" + msg);
        if (retCode == 1) {
            this.reconnectReqNo = reqNo;
            if (status == 5304) {
                FileLog.logInfo(logTag, "STATUS._STATUS_SERVER_ENDSYNC");
                this.syncCheckState = SessionState.SERVER_SYNC_END;
                return;
            }
            this.syncCheckState = SessionState.NONE;
            return;
        }
        this.syncCheckState = SessionState.RECONNECT;
    }

    @Override
    public void notifyError(int reqNo) {
        // Stores the number read back through getErrorCode and flags it through getState.
        this.serverEndSeqNo = reqNo;
        this.syncCheckState = SessionState.SERVER_RECEIVE_PACKAGE_SEQNO;
    }

    @Override
    public void notifyMessage(int status, String msg) {
        // The server status becomes the error code for getSendIndex, and SERVER_ABNORMAL is
        // flagged.
        FileLog.logInfo(logTag, "serverAbnormal() status = " + status);
        setErrorCode(status);
        this.syncCheckState = SessionState.SERVER_ABNORMAL;
    }

    @Override
    public void notifyFileList(int retCode, int contactNum, int photoNum, List<String> photoList) {
        FileLog.logInfo(logTag, "clentStreamEndRet() contactNum = " + contactNum + " photoNum = " + photoNum);
        if (photoList != null) {
            FileLog.logInfo(logTag, "clentStreamEndRet() needupload photosize = " + photoList.size());
        }
        if (retCode == 1) {
            this.contactNum = contactNum;
            this.photoNum = photoNum;
            this.photoList = photoList;
        } else if (retCode == 4) {
            this.contactNum = contactNum;
        }
        if (this.syncType == SyncStep.SEND_STREAM_DATA_END) {
            this.dataStatus = ResultCode.SUCC;
        }
        // Map the server data type to the reported type; photos report their own count.
        if (retCode == 1) {
            retCode = 1;
        } else if (retCode == 2) {
            retCode = 2;
        } else if (retCode == 1001) {
            retCode = 3;
            contactNum = photoNum;
        }
        // Restarts the running offset that progressType 4 accumulates in onProgress.
        this.streamOffset = 0;
        dispatchStreamEvent(retCode, 6, contactNum, 0, null);
    }

    @Override
    public void onFinish() {
        // Takes the listener's latest received index (0 without a listener), records it on the
        // helper and sets the flag that isCancelled reads back.
        int retCode = getResultCode2();
        this.packetSender.setNetReceiveNo(retCode);
        this.packetSender.setIsServerGetStuff(true);
    }

    @Override
    public List<String> getFileNames() {
        return this.photoList;
    }

    @Override
    public int getPackageCount() {
        return this.reconnectReqNo;
    }

    @Override
    public TransferCounters getCounters() {
        return this.statisticInfo;
    }

    @Override
    public void onProgress(int dataType, int progressType, int index, int offset, Object obj) {
        if (this.listener == null) {
            return;
        }
        switch (progressType) {
            case 0:
                dispatchStreamEvent(dataType, 3, index, offset, obj);
                return;
            case 1:
                dispatchStreamEvent(dataType, 4, index, offset, obj);
                return;
            case 2:
                dispatchStreamEvent(dataType, 5, index, offset, obj);
                return;
            case 3:
            case 5:
            default:
                return;
            case 4:
                int count = this.contactNum;
                this.streamOffset += offset;
                if (dataType == 3) {
                    count = this.photoNum;
                }
                dispatchStreamEvent(dataType, 7, count, this.streamOffset, obj);
                return;
            case 6:
                dispatchStreamEvent(dataType, 9, index, offset, obj);
                return;
            case 7:
                dispatchStreamEvent(dataType, 10, index, offset, obj);
                return;
            case 8:
                dispatchStreamEvent(dataType, 11, index, offset, obj);
                return;
            case 9:
                dispatchStreamEvent(dataType, 16, index, offset, obj);
                return;
            case 10:
                dispatchStreamEvent(dataType, 17, index, offset, obj);
                return;
        }
    }

    private void dispatchStreamEvent(int type, int status, int index, int offset, Object obj) {
        // Every status event goes through here, so a missing reporter silences all of them without
        // an error.
        if (this.listener != null) {
            this.listener.reportStatus(type, status, index, offset, obj);
        }
    }

    @Override
    public int getErrorCode() {
        return this.serverEndSeqNo;
    }

    @Override
    public int getResultCode2() {
        if (this.listener == null) {
            return 0;
        }
        int maxSeqNo = this.listener.getCurrentIndex();
        FileLog.logVerbose(logTag, "getLatestRecvedSeqno:" + maxSeqNo);
        return maxSeqNo;
    }

    @Override
    public int getMaxRetry() {
        return this.needUploadCount;
    }

    @Override
    public void notifyAbort(int type) {
        FileLog.logInfo(logTag, "unPackageFail() packageType = " + type);
        this.syncCheckState = SessionState.UNPACKAGE_FAIL;
    }

    @Override
    public boolean isCancelled() {
        // Returns the helper flag that onFinish sets.
        return this.packetSender.needServerGetStuff();
    }

    @Override
    public int getTimeout() {
        // Returns the code last passed to reportSyncError.
        return this.lastErrorCode;
    }

    @Override
    public void notifyCodeMessage(int code, String data) {
        this.message = data;
        FileLog.logInfo(logTag, "syncSCGetClientMapRet() status = " + code);
        if (code == 162) {
            this.serverSyncEnded = false;
            this.needMapUpload = false;
        } else if (code == 161) {
            this.serverSyncEnded = true;
        } else if (code == 163) {
            this.needMapUpload = true;
        } else if (code == 164) {
            reportSyncError(201);
            FileLog.logInfo(logTag, "syncSCGetClientMapRet() SYNC_DS_MERGE 201");
        }
    }

    @Override
    public boolean isConnected() {
        // Returns serverSyncEnded, which is set only by code 161 in notifyCodeMessage.
        return this.serverSyncEnded;
    }

    @Override
    public boolean isFinished() {
        // Returns needMapUpload, which is set by code 163 in either the init result or the map
        // status.
        return this.needMapUpload;
    }
}
