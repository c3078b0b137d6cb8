/*
 * Shared base for sync processors. It keeps the session settings, queued sync tasks, a stop flag,
 * and time and traffic counters for subclasses, and turns their state updates into statistics and
 * observer callbacks. initSyncSettings checks the required strings, clears per-session state
 * through start(), packs the encrypt and compress choices into flag bits and passes everything to
 * SyncSettings.configure; the SDK overloads fill in product codes and device or account values
 * first. Subclasses report progress with notifyObserverStateChanged, whose PMessage flows through
 * dispatchMessage to event counts, per-data-type performance records, data reporting and the
 * observer. writeSyncLogs records a run's first result in the sync log.
 */
package com.tencent.qqpim.sdk.sync.datasync;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ESDKPRODUCT;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.qqpim.sdk.crypto.DynamicKey;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.belnonor.sdk.defines.SyncTask;
import com.tencent.qqpim.sdk.report.ReportInfoBuilder;
import com.tencent.qqpim.sdk.stat.DataReportDelegate;
import com.tencent.qqpim.sdk.stat.EventDelegate;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSyncProcessor implements ISyncProcessor {
    protected ISyncProcessorObsv observer = null;

    protected Context context = null;

    /**
     * Cleared by start() at each successful init; subclasses poll it through isNeedStop.
     */
    private boolean needStop = false;

    /**
     * Not cleared by start(), so tasks added before a re-init stay queued; dispatchMessage2 reads
     * its first entry for msgId 8192.
     */
    private final List<SyncTask> syncTasks = new ArrayList<SyncTask>();

    protected SyncSettings settings = new SyncSettings();

    /**
     * Start and end times plus traffic counters, all zeroed by start(); the times go into the sync
     * log as the run's times.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long uploadBytes = 0;
    private long downloadBytes = 0;
    /**
     * Sync log entries are filed under this account.
     */
    protected String account = null;

    public BaseSyncProcessor(Context ctx, ISyncProcessorObsv observer) {
        this.observer = observer;
        this.context = ctx;
    }

    @Override
    public boolean initSyncSettings(int accountType, String account, String loginKey, byte[] payload, String imei, String dynamicKey, String lcStr, boolean reqEncrypt, boolean reqCompress, boolean useDynamicKeyRequest, int productCode, int clientVersion, int reserveParam1, int reserveParam2) {
        Logger.i("BaseSyncProcessor", "initSyncSettings accountType=" + accountType + " account=" + account + " imei=" + imei + " lcString=" + lcStr + " isEncrypt=" + reqEncrypt + " isCompress=" + reqCompress + " isUseDynamicKeyRequest=" + useDynamicKeyRequest);
        boolean ret = false;

        // Stored before validation, so a failed call still replaces the account used by
        // writeSyncLogEntry.
        this.account = account;

        // Only account, loginKey, imei and lcStr must be non-empty; payload and dynamicKey may be
        // null or empty.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(loginKey) || TextUtils.isEmpty(imei) || TextUtils.isEmpty(lcStr)) {
            Logger.e("BaseSyncProcessor", "initSyncSettings failed key arguments invalid!");
            ret = false;
        } else {
            ret = true;

            // Clears the stop flag, counters and settings before configure writes the new values.
            start();

            // bit 2: encrypt, bit 1: compress
            int flags = 0;
            // Both requested gives 2 | 1 = 3, the same value SyncSettings uses by default.
            if (reqEncrypt) {
                flags |= 2;
            }

            if (reqCompress) {
                flags |= 1;
            }

            // The dynamicKey argument goes into the cipherKey parameter; configure sets the
            // dynamic key itself to an empty string.
            settings.configure(accountType, account, loginKey, payload, lcStr, imei, dynamicKey, flags,
                    useDynamicKeyRequest, productCode, clientVersion, reserveParam1, reserveParam2);

        }
        return ret;
    }

    @Override
    public boolean addSyncTask(SyncTask task) {
        // Duplicates and null are accepted; ArrayList.add returns true, so this always reports
        // success.
        return syncTasks.add(task);
    }

    /**
     * Returns the live list, so subclasses can change the queue directly.
     */
    protected List<SyncTask> getSyncTasks() {
        return syncTasks;
    }

    private void start() {
        setNeedStop(false);
        settings.reset();
        setStartTime(0);
        setEndTime(0);
        setUploadBytes(0);
        setDownloadBytes(0);
    }

    protected void notifyObserverStateChanged(int msgId, int arg1, int arg2, Object obj1, Object obj2) {
        // Same as the six-argument form with arg3 set to 0.
        notifyObserverStateChanged(msgId, arg1, arg2, 0, obj1, obj2);
    }

    protected void notifyObserverStateChanged(int msgId, int arg1, int arg2, int arg3, Object obj1, Object obj2) {
        Logger.i("BaseSyncProcessor", "notifyObsrvStateChanged msgId=" + msgId + " arg1=" + arg1 + " arg2=" + arg2 + " arg3=" + arg3);
        PMessage msg = new PMessage();
        msg.msgId = msgId;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.arg3 = arg3;
        msg.obj1 = obj1;
        msg.obj2 = obj2;
        dispatchMessage(msg);
    }

    /**
     * Event and performance statistics are recorded for every message, even with no observer; the
     * account and message are reported only when an observer is set and reporting is enabled, just
     * before the observer receives the message.
     */
    protected void dispatchMessage(PMessage message) {
        onSyncStateChanged2(message);
        dispatchMessage2(message);
        if (null != observer) {
            if (!PlatformInfo.isReportDisabled()) {
                DataReportDelegate.reportString(settings == null ? "" : settings.getAccount());
                DataReportDelegate.reportMessage(message);
            }
            observer.onSyncStateChanged(message);
        }
    }

    private void dispatchMessage2(PMessage message) {
        // For msgId 8216, obj1 must be null or a List of DataSyncResult, or the cast fails.
        if (message.msgId == 8216) {
            List<DataSyncResult> results = (List<DataSyncResult>) message.obj1;
            if (results != null) {

                for (DataSyncResult result : results) {
                    if (null != result) {
                        int reportValue = result.getResult();
                        int reportId = 0;

                        // The report id comes from data type (1, 4, 16 map to the 40s, 50s, 60s)
                        // and outcome (result 0 ends in 2, result 4 in 4, anything else in 3); for
                        // example result 4 for data type 4 gives id 54 with value 4.
                        if (result.getResult() == 0) {
                            if (result.getDataType() == 1) {
                                reportId = 42;
                            } else if (result.getDataType() == 4) {
                                reportId = 52;
                            } else if (result.getDataType() == 16) {
                                reportId = 62;
                            }

                        } else if (result.getResult() == 4) {
                            if (result.getDataType() == 1) {
                                reportId = 44;
                            } else if (result.getDataType() == 4) {
                                reportId = 54;
                            } else if (result.getDataType() == 16) {
                                reportId = 64;
                            }
                        } else {
                            if (result.getDataType() == 1) {
                                reportId = 43;
                            } else if (result.getDataType() == 4) {
                                reportId = 53;
                            } else if (result.getDataType() == 16) {
                                reportId = 63;
                            }
                        }

                        // Other data types leave the id at 0 and record nothing, but timing is
                        // still stopped once for each non-null result.
                        if (reportId != 0) {
                            PerfStatsDelegate.recordNamed(30271, ReportInfoBuilder.build(reportId, reportValue));
                        }
                        PerfStatsDelegate.stopTiming();
                    }
                }
            }
        } else if (message.msgId == 8192) {
            if (syncTasks != null) {
                if (syncTasks.size() > 0) {
                    SyncTask syncTask = syncTasks.get(0);
                    int reportId = 0;
                    int reportValue = 0;
                    if (1 == syncTask.getPageIndex()) {
                        reportId = 41;
                    } else if (4 == syncTask.getPageIndex()) {
                        reportId = 51;
                    } else if (16 == syncTask.getPageIndex()) {
                        reportId = 61;
                    }

                    if (reportId != 0) {
                        PerfStatsDelegate.recordNamed(30271, ReportInfoBuilder.build(reportId, reportValue));
                    }
                }
            }
        }
    }

    /**
     * Records the message id as a short for the listed ids only; others, including 8216, record
     * nothing here.
     */
    private void onSyncStateChanged2(PMessage message) {
        Logger.i("BaseSyncProcessor", "statistics():id=" + message.msgId + ",arg1 = " + message.arg1);
        switch (message.msgId) {
            case 8192: {
                EventDelegate.recordShort((short) 8192);
                break;

            }
            case 8193: {
                EventDelegate.recordShort((short) 8193);
                break;

            }
            case 8194: {
                EventDelegate.recordShort((short) 8194);
                break;

            }
            case 8195: {
                EventDelegate.recordShort((short) 8195);
                // 8195 also records arg1 and arg2, cast to short, so values outside -32768..32767
                // keep only their low 16 bits.
                EventDelegate.recordShortAlt((short) message.arg1);
                EventDelegate.recordShortThird((short) message.arg2);

                break;

            }
            case 8196: {
                EventDelegate.recordShort((short) 8196);
                break;

            }
            case 8197: {
                EventDelegate.recordShort((short) 8197);
                break;

            }
            case 8201: {
                EventDelegate.recordShort((short) 8201);
                break;

            }
            case 8208: {
                EventDelegate.recordShort((short) 8208);
                break;

            }
            case 8209: {
                EventDelegate.recordShort((short) 8209);
                break;

            }
            case 8210: {
                EventDelegate.recordShort((short) 8210);
                break;

            }
            case 8211: {
                EventDelegate.recordShort((short) 8211);
                break;

            }
            case 8212: {
                EventDelegate.recordShort((short) 8212);
                break;

            }
            case 8213: {
                EventDelegate.recordShort((short) 8213);
                break;

            }
            case 8214: {
                EventDelegate.recordShort((short) 8214);
                break;

            }
            case 8215: {
                EventDelegate.recordShort((short) 8215);
                break;

            }
            default:
                break;
        }
    }

    protected long getStartTime() {
        return startTime;
    }

    protected void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    protected long getEndTime() {
        return endTime;
    }

    protected void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    protected long getUploadBytes() {
        return uploadBytes;
    }

    /**
     * Private, so subclasses can only add traffic; the counters return to 0 only in start().
     */
    private void setUploadBytes(long uploadBytes) {
        this.uploadBytes = uploadBytes;
    }

    protected long getDownloadBytes() {
        return downloadBytes;
    }

    private void setDownloadBytes(long downloadBytes) {
        this.downloadBytes = downloadBytes;
    }

    protected void addUploadBytes(long bytes) {
        this.uploadBytes += bytes;
    }

    protected void addDownloadBytes(long bytes) {
        this.downloadBytes += bytes;
    }

    protected boolean isNeedStop() {
        Logger.i("BaseSyncProcessor", "isNeedStop=" + needStop);
        return needStop;
    }

    protected void setNeedStop(boolean needStop) {
        Logger.i("BaseSyncProcessor", "setNeedStop=" + needStop);
        this.needStop = needStop;
    }

    /**
     * Logs only the first result and skips it when its result code is 1; the processor's own start
     * and end times go in as the last sync times and the result's times as the entry times.
     */
    protected void writeSyncLogs(List<DataSyncResult> results) {
        if (results != null && results.size() > 0) {
            DataSyncResult result = results.get(0);
            if (result != null && result.getResult() != 1) {
                writeSyncLogEntry(result, getStartTime(), getEndTime(), result.getStartTime(), result.getEndTime());
            }
        }
    }

    /**
     * The startTime and endTime parameters shadow the fields and carry the result's own times.
     */
    private void writeSyncLogEntry(DataSyncResult result, long lastDataSyncStartTime, long lastDataSyncEndTime, long startTime, long endTime) {
        if (result != null) {
            int SyncLogDataType = SyncLogMgrFactory.convertSyncDataTypeToLogDataType(result.getDataType());
            int SyncLogOperationType = SyncLogMgrFactory.convertSyncOperationTypeToLogOperType(result.getSyncType());
			DataSyncResult logResult = result;
            int syncResult = SyncLogMgrFactory.convertSyncResultToLogResult(logResult.getResult());

			// The sync type, not the result code, is tested against 202, 203 and 215; for sync
			// type 203 the counts logged are serverAdd, serverModify and errCode, otherwise the
			// client add, modify and delete counts are used.
			boolean isSpecialErrorCode = isSpecialResultCode(logResult.getSyncType());

			int succAddCnt = isSpecialErrorCode ? logResult.getServerAdd() : logResult.getClientAdd();
			int succModCnt = isSpecialErrorCode ? logResult.getServerModify() : logResult.getClientModify();
			int succDelCnt = isSpecialErrorCode ? logResult.getErrCode() : logResult.getClientDel();

			Logger.i("BaseSyncProcessor", "writeSyncLog logResult=" + syncResult + " syncLogDataType=" + SyncLogDataType + " syncLogOpType=" + SyncLogOperationType + " startTime=" + lastDataSyncStartTime + " endTime add=" + succAddCnt + " mdf=" + succModCnt + " del=" + succDelCnt + " uploadBytes=" + startTime + " downloadBytes=" + endTime);
            // All six raw counters follow the three chosen counts, so the log keeps both sides
            // either way.
            SyncLogMgrFactory.getSyncLogMgr().addSyncLog(account, SyncLogDataType, lastDataSyncStartTime, lastDataSyncEndTime, succAddCnt, succModCnt, succDelCnt, SyncLogOperationType, startTime, endTime, syncResult, result.getClientAdd(),result.getClientModify(),result.getClientDel(),result.getServerAdd(), result.getServerModify(), result.getErrCode());
        }
    }

	/**
	 * True only for 202, 203 or 215.
	 */
	protected boolean isSpecialResultCode(int errCode) {
		return (errCode == 202
				|| errCode == 203
				|| errCode == 215);
	}

    protected void addTraffic(long uploadBytes, long downloadBytes) {
        addUploadBytes(uploadBytes);
        addDownloadBytes(downloadBytes);
    }


    @Override
    public boolean initSyncSettingsForSDK(ESDKPRODUCT product, int accountType, String account, String loginKey, byte[] payload, String imei, String dynamicKey, int builderVersion, int resreved1) {

        int productId = 0;
        String lcString = "0";
        switch (product) {
            case CTA_TENCENT_MOBILE_SECURE_CENTER:
            {
                productId = 8;
                lcString = "CTA_LC_PLACEHOLDER";
                break;
            }
            case LEWA:
            {
                productId = 5;
                lcString = "LEWA_LC_PLACEHOLDER";
                break;
            }
            case MOLE:
            {
                productId = 5;
                lcString = "MOLE_LC_PLACEHOLDER";
                break;
            }
            default:;
        }
        return initSyncSettings(accountType, account, loginKey, payload, imei, dynamicKey, lcString, true, true, true, productId, builderVersion, resreved1, -1);
    }

    @Override
    public boolean initSyncSettingsForSDK(ESDKPRODUCT product, int builderVersion, int resreved1) {
        // Fills the remaining arguments from the current account info, the device IMEI and the
        // cipher values, with the platform cipher key passed as the dynamicKey argument.
        IAccountInfo ia = AccountInfoFactory.getAccountInfo();
        return initSyncSettingsForSDK(product, ia.getAccountType(), ia.getAccount(), ia.getLoginKey(), DynamicKey.getCipherBytes(), ImeiUtil.getImei(), PlatformInfo.getCipherKey(), builderVersion, resreved1);
    }

}
