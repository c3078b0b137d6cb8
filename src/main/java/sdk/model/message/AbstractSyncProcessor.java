/*
 * Base for sync processors: it validates and stores sync settings, keeps a queue of ConfigHolder
 * tasks, forwards state changes to an observer and writes sync log entries. initSyncSettings
 * resets per-run state and fills the shared SyncConfig that subclasses and event logging read;
 * both SDK overloads gather or derive their values and end in that full overload. State changes
 * flow from notifyState through notifyObserverState to notifyObserver, which reports statistics,
 * logs the event and hands a PMessage to the observer. logFirstSyncResult turns the first
 * ProtocolConfig of a run into one log record filed under accountName.
 */
package sdk.model.message;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ESDKPRODUCT;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.config4.ConfigHolder;
import app.config4.ProtocolConfig;
import app.device.ConfigFacade;
import crypto.DynamicKey;
import app.report2.ReportDispatcher;
import app.report2.ReportDispatcher2;

/**
 * 同步基类<br>
 * 负责初始化，配置参数，提供获取参数接口<br>
 */
public abstract class AbstractSyncProcessor implements ISyncProcessor{

    //		================================================================================
    //		TAG
    //		================================================================================  
    private static final String TAG = "BaseSyncProcessor";

    //		================================================================================
    //		Fields
    //		================================================================================   
    protected ISyncProcessorObsv observer = null;

    /** 上下文*/
    protected Context context = null;

    /**
     * Cleared to false by resetSyncState; only setNeedStop writes it.
     */
    private boolean needStop = false;

    /**
     * Filled by addSyncTask; nothing in this class clears it, so tasks stay queued across repeated
     * initSyncSettings calls.
     */
    private final List<ConfigHolder> syncTasks = new ArrayList<ConfigHolder>();

    //同步配置参数
    protected SyncConfig config = new SyncConfig();

    /**
     * Start and end of a run, zeroed by resetSyncState and set through the protected setters;
     * logFirstSyncResult passes both to the sync log.
     */
    private long startTime = 0;

    private long endTime = 0;

    private long uploadBytes = 0;

    private long downloadBytes = 0;
    
    /**
     * Assigned before validation, so it holds the latest account passed in even when
     * initSyncSettings returns false; writeSyncLog files every entry under it.
     */
    protected String accountName = null;

    //		================================================================================
    //		Constructors
    //		================================================================================  					 		
    public AbstractSyncProcessor(Context context,ISyncProcessorObsv observer){
        this.observer = observer;
        this.context = context;
    }

    //		================================================================================
    //		Methods for/from SuperClass/Interfaces
    //		================================================================================  

    @Override
    public boolean initSyncSettings(int accountType, String account, String loginKey,
                                    byte[] key, String iMEI, String upk, String loginClientType, boolean isEncrypt,
                                    boolean isCompress, boolean isUseDynamicKeyRequest, int backMode, int backFlag, int lastStatus, int lastError,
                                    boolean restrictToWifi) {

        FileLog.logInfo(TAG, "initSyncSettings"
                        + " accountType = " + accountType
                        + " account=" + account
                        + " imei=" + iMEI
                        + " lcString=" + loginClientType
                        + " isEncrypt=" + isEncrypt
                        + " isCompress=" + isCompress
                        + " isUseDynamicKeyRequest=" + isUseDynamicKeyRequest);

        accountName = account;
        
        // Account, login key and login client type must all be non-empty; key, IMEI and upk are
        // not checked. On failure, config and the run state keep their previous values.
        if (TextUtils.isEmpty(account)
                || TextUtils.isEmpty(loginKey)
                || TextUtils.isEmpty(loginClientType)) {
            FileLog.logError(TAG, "initSyncSettings failed key arguments invalid!");
            return false;
        }

        // Reset runs only after validation passes: stop flag off, config back to defaults, times
        // and byte counters at 0.
        this.resetSyncState();

        // 加密标记位为2，压缩标记位为1
        int flag = 0;
        // Encryption adds 2 and compression adds 1, so both give 3, encryption alone 2,
        // compression alone 1, neither 0.
        if (isEncrypt) {
            flag = flag | 2;
        }
        if (isCompress) {
            flag = flag | 1;
        }

        // configure binds its arguments by position, and its parameter names differ from the names
        // used here. Any change to either signature must keep the two orders in step.
        config.configure(accountType, account, loginKey, key, loginClientType, iMEI,
                upk, flag, isUseDynamicKeyRequest, backMode, backFlag, lastStatus, lastError, restrictToWifi);

        return true;
    }

    @Override
    public boolean initSyncSettingsForSDK(ESDKPRODUCT esdkProduct, int accountType, String account, String loginKey, byte[] key, String imei, String upk, int backMode, int backFlag, boolean restrictToWifi) {

        String iMEI = imei;

        // Products not matched below keep "0" and mode 0; "0" is non-empty, so they still pass
        // validation in initSyncSettings.
        String loginClientType = "0";
        int backModeByMobilUnion = 0x00;

        // Each known product takes its login client type from ConfigFacade and a mode value: 5 for
        // MOLE and LEWA, 8 for CTA_TENCENT_MOBILE_SECURE_CENTER.
        switch (esdkProduct) {
            case MOLE:
                loginClientType = ConfigFacade.getFirstKey();
                backModeByMobilUnion = 5;
                break;
            case LEWA:
                loginClientType = ConfigFacade.getSecondKey();
                backModeByMobilUnion = 5;
                break;
            case CTA_TENCENT_MOBILE_SECURE_CENTER:
                loginClientType =  ConfigFacade.getThirdKey();
                backModeByMobilUnion = 8;
                break;
            default:
                break;
        }

        // The SDK path always asks for encryption, compression and dynamic-key requests, so the
        // packed flag is always 3.
        boolean isEncrypt = true;
        boolean isCompress = true;
        boolean isUseDynamicKeyRequest = true;

        // The product-derived mode fills the backMode position of initSyncSettings, the caller's
        // backMode and backFlag take the next two positions, and -1 fills the last-error position.
        return initSyncSettings(accountType, account, loginKey, key, iMEI, upk, loginClientType,
                isEncrypt, isCompress, isUseDynamicKeyRequest, backModeByMobilUnion,
                backMode, backFlag, -1, restrictToWifi);
    }


    @Override
    public boolean initSyncSettingsForSDK(ESDKPRODUCT esdkProduct, int backMode, int backFlag) {

        // Every value comes from the current account, DynamicKey and PlatformInfo, with the Wi-Fi
        // restriction off. An account without a name or login key makes initSyncSettings return
        // false.
        final AccountInfoApi accountInfo = AccountApiProvider.getAccount();
        int accountType = accountInfo.getAccountType();
        String account = accountInfo.getAccount();
        String loginKey = accountInfo.getLoginKey();
        byte[] key = DynamicKey.getKeyR2();
        String imei = PlatformInfo.getImei();
        String upk = PlatformInfo.getDeviceInfo();
        boolean restrictToWifi = false;

        return initSyncSettingsForSDK(esdkProduct, accountType, account, loginKey, key, imei, upk,
                backMode, backFlag, restrictToWifi);
    }

    @Override
    public boolean addSyncTask(ConfigHolder task) {
        // ArrayList.add always returns true, so every task is accepted, including duplicates and
        // null.
        return syncTasks.add(task);
    }

    //		================================================================================
    //		Methods
    //		================================================================================

    /**
     * 得到同步任务列表
     * @return
     */
    protected List<ConfigHolder> getSyncTasks() {
        // Returns the live list, not a copy, so changes made by a caller show up in later reads.
        return syncTasks;
    }

    /**
     * Leaves the task list and the observer alone; only per-run state and config are cleared.
     */
    private void resetSyncState() {
        setNeedStop(false);

        config.reset();

        setStartTime(0);
        setEndTime(0);
        setUploadBytes(0);
        setDownloadBytes(0);
    }

    /**
     * Same as notifyObserverState with arg3 fixed at 0.
     */
    protected void notifyState(int msgId, int arg1, int arg2, Object obj1, Object obj2) {
        notifyObserverState(msgId, arg1, arg2, 0, obj1, obj2);
    }

    /**
     * 通知接收者同步状态已经改变 
     * @param msgId 状态id
     * @param arg1
     * @param arg2
     * @param arg3
     * @param obj1
     * @param obj2
     */
    protected void notifyObserverState(int msgId, int arg1, int arg2, int arg3, Object obj1, Object obj2) {
        FileLog.logInfo(TAG, "notifyObsrvStateChanged"
                        + " msgId=" + msgId
                        + " arg1=" + arg1
                        + " arg2=" + arg2
                        + " arg3=" + arg3
        );

        //打包消息对象
        PMessage message = new PMessage();
        message.msgId = msgId;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.arg3 = arg3;
        message.obj1 = obj1;
        message.obj2 = obj2;

        notifyObserver(message);
    }

    /**
     * 通知接收者同步状态已经改变
     * @param message 消息体对象
     */
    protected void notifyObserver(PMessage message) {
        // Statistics reporting through onMessage runs first and for every message, even with no
        // observer registered. Only the event log and the callback below need an observer.
        FileLog.logInfo(TAG, "notifyObsrv()");

        // 处理上报
        onMessage(message);

        if (observer == null) {
            return;
        }

        // 处理上报
        if (!ConfigFacade.isGooglePlay()) {
            // Event logging is skipped on Google Play builds; an empty account string is logged if
            // config is null.
            ReportDispatcher.logEvent(config==null ? "" :config.getAccount());
            ReportDispatcher.logMessage(message);
        }

        // 回调状态通知
        observer.onSyncStateChanged(message);

    }

    // 上报
    private void onMessage(PMessage message) {
        FileLog.logInfo(TAG,"statistics():id=" + message.msgId + ",arg1 = " + message.arg1);

        // Listed ids (8192 to 8197, 8201 and 8208 to 8215) are reported with the id itself cast to
        // short; any other id is not reported.
        switch (message.msgId) {
            case 8201:
                ReportDispatcher2.reportStart((short) 8201);
                break;
            case 8192:
                ReportDispatcher2.reportStart((short) 8192);
                break;
            case 8193:
                ReportDispatcher2.reportStart((short) 8193);
                break;
            case 8194:
                ReportDispatcher2.reportStart((short) 8194);
                break;
            case 8195:
                ReportDispatcher2.reportStart((short) 8195);
                // For 8195, arg1 and arg2 are also reported after a cast to short, so values
                // outside the short range wrap: an arg1 of 70000 is reported as 4464.
                ReportDispatcher2.reportStop((short) message.arg1);
                ReportDispatcher2.reportFail((short) message.arg2);
                break;
            case 8196:
                ReportDispatcher2.reportStart((short) 8196);
                break;
            case 8197:
                ReportDispatcher2.reportStart((short) 8197);
                break;
            case 8208:
                ReportDispatcher2.reportStart((short) 8208);
                break;
            case 8209:
                ReportDispatcher2.reportStart((short) 8209);
                break;
            case 8210:
                ReportDispatcher2.reportStart((short) 8210);
                break;
            case 8211:
                ReportDispatcher2.reportStart((short) 8211);
                break;
            case 8212:
                ReportDispatcher2.reportStart((short) 8212);
                break;
            case 8213:
                ReportDispatcher2.reportStart((short) 8213);
                break;
            case 8214:
                ReportDispatcher2.reportStart((short) 8214);
                break;
            case 8215:
                ReportDispatcher2.reportStart((short) 8215);
                break;
            default: {
                /* no-op */
            }
            break;
        }
    }


    //返回开始同步的时间
    protected long getStartTime(){
        return startTime;
    }
    protected void setStartTime(long startTime){
        this.startTime = startTime;
    }

    //返回结束同步的时间
    protected long getEndTime(){
        return endTime;
    }
    protected void setEndTime(long endTime){
        this.endTime = endTime;
    }

    private void setUploadBytes(long uploadBytes){
        this.uploadBytes = uploadBytes;
    }

    private void setDownloadBytes(long downloadBytes){
        this.downloadBytes = downloadBytes;
    }

    protected void setNeedStop(boolean isNeeded){
        FileLog.logInfo(TAG,"setNeedStop=" + isNeeded);
        needStop = isNeeded;
    }

    /**
     * Only the first result is logged. A null or empty list, a null first entry or a first entry
     * whose state is 1 writes nothing.
     */
    protected void logFirstSyncResult(List<ProtocolConfig> configs) {
        if(configs==null || configs.size()<=0){
            return;
        }
        ProtocolConfig syncResult = configs.get(0);
        if(syncResult==null){
            return;
        }
        if(syncResult.getState()== 1){
            return;
        }
        // The processor's own start and end times give the log's time range; the result's start
        // and end values fill the last two arguments.
        writeSyncLog(syncResult,getStartTime(),getEndTime(),syncResult.getStartTime(),syncResult.getEndTime());
    }

    //写入日志
    private void writeSyncLog(ProtocolConfig syncResult,long beginTime0,long endTime0,long uploadBytes,long downloadBytes){
        if(syncResult==null){
            return;
        }
        // SyncLogMgrFactory turns version, protocol id and state into the log's data type,
        // operation type and result codes.
        int syncLogDataType =SyncLogMgrFactory.convertSyncDataTypeToLogDataType(syncResult.getVersion());
        int syncLogOpType = SyncLogMgrFactory.convertSyncOperationTypeToLogOperType(syncResult.getProtocolId());
        int logResult= SyncLogMgrFactory.convertSyncResultToLogResult(syncResult.getState());

        // For protocol ids 202, 203 and 215, add, mdf and del come from window, threshold and
        // limit; for any other id they come from read timeout, write timeout and max packet. With
        // protocol id 203 and a window of 7, add is 7.
        boolean isSyncOperType = isSyncOperationType(syncResult.getProtocolId());
        int add,mdf,del;
        if(isSyncOperType){
            add = syncResult.getWindow();
            mdf = syncResult.getThreshold();
            del = syncResult.getLimit();
        }else{
            add = syncResult.getReadTimeout();
            mdf = syncResult.getWriteTimeout();
            del = syncResult.getMaxPacket();
        }

        FileLog.logInfo(TAG, "writeSyncLog"
                        + " logResult=" + logResult
                        + " syncLogDataType=" + syncLogDataType
                        + " syncLogOpType=" + syncLogOpType
                        + " startTime=" + beginTime0
                        + " endTime"
                        + " add=" + add
                        + " mdf=" + mdf
                        + " del=" + del
                        + " uploadBytes=" + uploadBytes
                        + " downloadBytes=" + downloadBytes
        );

        // All six raw values are also passed after the result code, so the log gets them whichever
        // branch set add, mdf and del.
        SyncLogMgrFactory.getSyncLogMgr().addSyncLog(accountName,
                syncLogDataType,
                beginTime0,
                endTime0,
                add,
                mdf,
                del,
                syncLogOpType,
                uploadBytes,
                downloadBytes,
                logResult,
                syncResult.getReadTimeout(),
                syncResult.getWriteTimeout(),
                syncResult.getMaxPacket(),
                syncResult.getWindow(),
                syncResult.getThreshold(),
                syncResult.getLimit()
        );
    }

    /**
     * 判断协议id是否为同步操作类型(202/203/215)
     * @param protocolId 协议id
     * @return 是(true)，否则(false)
     */
    protected boolean isSyncOperationType(int protocolId){
        // True only for the three ids 202, 203 and 215.
        return (203 == protocolId || 202 == protocolId||215==protocolId);
    }
}
