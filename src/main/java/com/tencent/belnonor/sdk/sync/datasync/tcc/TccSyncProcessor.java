/*
 * Runs one full sync pass and reports each stage to an observer through numeric state codes.
 * syncData has the factory build a fresh data engine, gives it the account settings and tasks, and
 * runs it synchronously. When the first result succeeds, it walks the tasks again for follow-up
 * work: a contact photo sync for page index 1 and SMS draft cleanup for page index 4. The class
 * also serves as the data engine's MessageHandler and the photo engine's transport, sending
 * requests through RequestLimiter and HttpSender and counting traffic. The volatile engine and
 * photoSync fields hold whatever is running, so stopSync can halt it while the base class's stop
 * flag gates work that has not started yet.
 */
package com.tencent.belnonor.sdk.sync.datasync.tcc;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.defines.ContactCategory;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.belnonor.sdk.defines.SyncCategory;
import com.tencent.belnonor.sdk.defines.SyncTask;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.belnonor.sdk.net.http.HttpSender;
import com.tencent.belnonor.sdk.net.http.NetPacket;
import com.tencent.belnonor.sdk.net.http.NetResponse;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.net.http.RequestLimiter;
import com.tencent.qqpim.sdk.stat.EventDelegate;
import com.tencent.qqpim.sdk.stat.StatusDelegate;
import com.tencent.qqpim.sdk.sync.datasync.BaseSyncProcessor;
import com.tencent.qqpim.sdk.sync.datasync.SyncSettings;
import com.tencent.belnonor.sdk.sync.photo.data.engine.PhotoSyncEngine;
import com.tencent.belnonor.sdk.sync.photo.transport.PhotoTransport;
import com.tencent.belnonor.sdk.sync.sms.SYSSmsDao;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TccSyncProcessor extends BaseSyncProcessor implements ISyncProcessor, PhotoTransport, MessageHandler {

    /**
     * Photo engine for the contact photo pass. It is set only while processContactPhotoSync2 runs,
     * so stopSync can cancel it, and is null otherwise.
     */
    private volatile PhotoSyncEngine photoSync = null;

    /**
     * Data engine for the current run. syncWithEngine sets it and runTasks clears it. It is
     * volatile so stopSync, called from another thread, sees the current reference.
     */
    private volatile TccDataEngine engine = null;

    public TccSyncProcessor(Context context, ISyncProcessorObsv obs) {
        super(context, obs);
    }

    /**
     * Delegates to the full overload, adding the device identifier, the device info and the stored
     * client token, and setting three flags to true.
     */
    @Override
    public boolean initSyncSettings(int accountId, String accountName, String userName, byte[] password, int appId, int compressMethod, int clientVersion, int callerType) {
        return initSyncSettings(accountId, accountName, userName, password, ImeiUtil.getImei(), PlatformInfo.getDeviceInfo(), PreferenceStore.getInstance().getClientToken(), true, true, true, appId, compressMethod, clientVersion, callerType);
    }

    /**
     * The observer always gets 8192 first and 8216 last. That holds when the engine returns null,
     * which skips stats, logs and reports, and when the try block throws, since the exception is
     * only logged.
     */
    @Override
    public void syncData() {
        
        SyncSettings syncSettings = settings;

        setStartTime(System.currentTimeMillis());

        Logger.i("SyncProcessor", "syncData all begin");

        notifyObserverStateChanged(8192, 0, 0, getSyncTasks(), null);

        List<DataSyncResult> dataSyncResult = null;

        try {
            // dataType ends up as the page index of the last task, or 0 for a null or empty list.
            // For example, tasks with page indices 1 then 4 record 4.
            List<SyncTask>  tasks = getSyncTasks();
            int dataType = 0;
            if(tasks != null) {
                for (SyncTask syncTask : tasks) {
                    dataType = syncTask.getPageIndex();
                }
            }
            Logger.i("SyncProcessor", "dataType = " + dataType);
            EventDelegate.recordStatus(dataType);

            // task execute
            dataSyncResult = runTasks(getSyncTasks(), syncSettings);

            if (dataSyncResult == null) {
                notifyObserverStateChanged(8216, 0, 0, null, null);
                return;
            }

            // Follow-up tasks run only when no stop was requested and the first result has code 0.
            // An empty result list throws at get(0), and the catch below only logs it.
            if (!isNeedStop()) {
                DataSyncResult singleResult = dataSyncResult.get(0);
                if (singleResult != null && singleResult.getResult() == 0) {
                    processAdditionalTasks(getSyncTasks(), syncSettings, context, dataSyncResult);
                }
            }
        } catch (Throwable e) {
            Logger.e("SyncProcessor", "syncData exception=" + e.toString());
        }

        setSyncTimes(getUploadBytes(), getDownloadBytes(), dataSyncResult);

        if (dataSyncResult != null) {
            for (DataSyncResult dataSyncResult2 : dataSyncResult) {
                if (dataSyncResult2 != null) {
                    dataSyncResult2.logDetails();
                }
            }
        }

        setEndTime(System.currentTimeMillis());

        // Elapsed milliseconds between the setStartTime and setEndTime calls above.
        String strTime = "Sync take " + (getEndTime() - getStartTime());

        Logger.e("SyncProcessor", strTime);

        writeSyncLogs(dataSyncResult);

        // Reporting runs only when there is a result list. Its failures are caught here so that
        // the final 8216 notification is still sent.
        if (dataSyncResult != null) {
            try {
                StatusDelegate.reportStatus(dataSyncResult, getSyncTasks());
                EventDelegate.closeEvents();
                EventDelegate.recordItem(dataSyncResult.get(0));
                EventDelegate.flushEvents();
            } catch (Throwable e) {
                Logger.e("SyncProcessor", e.toString());
            }
        }

        Logger.i("SyncProcessor", "syncData all finished dataSynResult=" + (dataSyncResult != null && dataSyncResult.size() > 0));

        notifyObserverStateChanged(8216, 0, 0, dataSyncResult, null);

    }

    /**
     * FUNC::设置同步耗时、流量
     * @param upload 上传字节数
     * @param download 下载字节数
     * @param dataSyncResult 同步结果信息
     * */
    private void setSyncTimes(long upload, long download, List<DataSyncResult> dataSyncResult) {
        // Only the first result takes the counts: upload goes to setStartTime and download to
        // setEndTime. A null or empty list, or a null first entry, changes nothing.
        if (dataSyncResult != null && dataSyncResult.size() > 0) {
            DataSyncResult resTmp = dataSyncResult.get(0);
            if (resTmp != null) {
                resTmp.setStartTime(upload);
                resTmp.setEndTime(download);
            }
        }
    }

    @Override
    public void stopSync() {
        // Sets the stop flag first so work not yet started is skipped, then halts whichever
        // engines are running. Each volatile field is read once into a local, so a concurrent
        // reset to null between the check and the call cannot cause a NullPointerException.
        setNeedStop(true);
        TccDataEngine currentEngine = engine;
        if (currentEngine != null) {
            currentEngine.stop();
        }
        PhotoSyncEngine currentPhotoSync = photoSync;
        if (currentPhotoSync != null) {
            currentPhotoSync.cancel();
        }
    }

    /**
     * Returns the response body. It returns null when data is null, when the limiter grants no
     * packet, or when sending throws. retCode is set only after a packet was actually sent.
     */
    @Override
    public byte[] sendData(String url, byte[] data, AtomicInteger retCode) {

        byte[] recv = null;

        if (data != null) {
            NetPacket outpacket = null;
            int actionId = 0;
            try {
                outpacket = RequestLimiter.getInstance().acquireRequest(url, 6, data);
                if (outpacket != null) {
                    NetResponse netResponse = new NetResponse();

                    HttpSender.getInstance().send(outpacket, netResponse);

                    recv = netResponse.data;
                    actionId = outpacket.getActionId();
                    retCode.set(netResponse.responseCode);

                }
            } catch (Exception e) {
                // failures leave recv as null
            } finally {

                // The packet is released in finally so that a failed send still gives it back to
                // the limiter.
                if (outpacket != null) {

                    RequestLimiter.getInstance().releaseRequest(outpacket);
                }
            }

            // With no packet, actionId stays 0 and 0 is recorded. Traffic still counts the whole
            // request, so a failed 500-byte request adds 500 bytes up and 0 down.
            EventDelegate.recordFlag(actionId);

            recordTraffic(data, recv);

        }

        return recv;
    }

    private void recordTraffic(byte[] data, byte[] recv) {
        // A null array counts as 0 bytes.
        long upload = data != null ? data.length : 0;
        long download = recv != null ? recv.length : 0;
        addTraffic(upload, download);
    }

    @Override
    public void dispatchMessage2(PMessage msg) {
        // Hands engine messages to the base class dispatcher.
        dispatchMessage(msg);
    }

    /**
     * When a stop was already requested, returns null without creating an engine, and syncData
     * then sends 8216 and returns. The engine field is cleared in both cases, so a later stopSync
     * does not reach a finished engine.
     */
    private List<DataSyncResult> runTasks(List<SyncTask> syncTasks, SyncSettings syncSettings) {

        int statusCode = 0;
        if (isNeedStop()) {
            statusCode = 4;
        }

        List<DataSyncResult> dataSyncResults = null;

        if (statusCode == 0) {

            dataSyncResults = syncWithEngine(syncTasks, syncSettings);
        }

        // Clear
        engine = null;

        return dataSyncResults;
    }

    /**
     * Walks the tasks in order and uses serial as the position, so each task takes the result at
     * the same index in dataSyncResults. Page index 1 runs the contact photo sync. Page index 4
     * runs the SMS step unless isSpecialResultCode accepts the task's page size. Any other index
     * is ignored.
     */
    private void processAdditionalTasks(List<SyncTask> syncTasks, SyncSettings syncSettings, Context context, List<DataSyncResult> dataSyncResults) {

        if (syncTasks != null && syncTasks.size() > 0) {

            Logger.i("SyncProcessor", "processAdditionalTask tasks.size()=" + Integer.toString(syncTasks.size()));

            DataSyncResult dataSyncResult = null;

            int serial = -1;

            for (SyncTask syncTask : syncTasks) {

                // Incremented before the null check, so a null task still uses up an index and
                // later tasks stay aligned with their results.
                serial++;

                if (syncTask == null) {
                    continue;
                }
                // contact photo sync
                if (1 == syncTask.getPageIndex()) {


                    if (dataSyncResults != null) {

                        try {
                            // A result list shorter than the task list is tolerated: an index past
                            // the end is ignored.
                            dataSyncResult = dataSyncResults.get(serial);
                        } catch (IndexOutOfBoundsException e) {
                        }

                    }

                    // Stores the current time under a preference key before each contact photo
                    // pass.
                    PreferenceStore.getInstance().putLong("L_C_S_T", System.currentTimeMillis());

                    processContactPhotoSync2(syncTask, syncSettings, dataSyncResult);


                } else if (4 == syncTask.getPageIndex()) {
                    int op = syncTask.getPageSize();
                    if (isSpecialResultCode(op)) {
                        // NOTE: do nothing
                    } else {

                        processSmsUpdateTime(context);
                    }

                }
            }
        }
    }

    /**
     * Sends 8196, creates a fresh engine, submits the settings, adds the tasks, runs the engine
     * synchronously, then sends 8215 with the results. The account type, account, IMEI, payload,
     * flags and dynamic-key setting fill submitData's accountId, account, ticket, cipher, appid
     * and last parameters, in that order.
     */
    private List<DataSyncResult> syncWithEngine(List<SyncTask> syncTasks, SyncSettings syncSettings) {
        List<DataSyncResult> dataSyncResults = null;

        notifyObserverStateChanged(8196, 0, 0, null, null);

        engine = TccDataSyncEngineFactory.create(context, this);

        if (engine != null) {
            engine.submitData(syncSettings.getAccountType(), 
                    syncSettings.getAccount(), 
                    syncSettings.getImei(), 
                    syncSettings.getPayload(), 
                    syncSettings.getFlags(), 
                    syncSettings.isUseDynamicKey());
            engine.addTasks(syncTasks);
            dataSyncResults = engine.runSync();

            notifyObserverStateChanged(8215, 0, 0, dataSyncResults, null);
        }
        return dataSyncResults;
    }

    private void processSmsUpdateTime(Context context) {
        Logger.i("SyncProcessor", "processSmsUpdateTime");

        // Draft deletion is bracketed by 8213 and 8214. A failure in the cast or the delete
        // propagates to syncData's catch, and then 8214 is not sent.
        notifyObserverStateChanged(8213, 0, 0, null, null);

        SYSSmsDao smsDao = (SYSSmsDao) DaoFactory.getDaoByType(4, context);
        smsDao.deleteDrafts();

        notifyObserverStateChanged(8214, 0, 0, null, null);

    }

    private void processContactPhotoSync2(SyncTask syncTask, SyncSettings syncSettings, DataSyncResult dataSyncUnit) {
        Logger.i("SyncProcessor", "processContactPhotoSync");
        // Returns without syncing unless the task has page index 1, a non-null and enabled
        // category, and getFullSync returns true. The category is cast to ContactCategory, and a
        // failed cast propagates up to syncData.
        if (syncTask == null || syncTask.getPageIndex() != 1) {

            Logger.d("SyncProcessor", "processContactPhotoSync():null == task || task.getDatatype() != ISyncDef.SYNC_DATA_CONTACT");

            return;
        }

        final SyncCategory syncTaskFilter = syncTask.getCategory();

        if (syncTaskFilter == null) {

            Logger.d("SyncProcessor", "processContactPhotoSync():syncTaskFilter == null");

            return;
        }

        if (!syncTaskFilter.getEnabled()) {

            Logger.d("SyncProcessor", "processContactPhotoSync():!syncTaskFilter.isEnableFilter");

            return;
        }

        final ContactCategory syncTaskFilterContact = (ContactCategory) syncTaskFilter;
        if (!syncTaskFilterContact.getFullSync()) {

            Logger.d("SyncProcessor", "processContactPhotoSync():!((TaskFilterContact) syncTaskFilter).isNeedContactImage()");

            return;
        }

        // Stored in the field before running so stopSync can cancel it during runSync, and cleared
        // once the result is applied.
        photoSync = new PhotoSyncEngine(context, this);

        // Only these six fields are copied, and every other field keeps the default of a new
        // SyncSettings.
        SyncSettings photoSettings = new SyncSettings();
        photoSettings.setAccount(syncSettings.getAccount());
        photoSettings.setImei(syncSettings.getImei());
        photoSettings.setLoginKey(syncSettings.getLoginKey());
        photoSettings.setFlags(syncSettings.getFlags());
        photoSettings.setLcString(syncSettings.getLcString());
        photoSettings.setCipherKey(syncSettings.getCipherKey());

        photoSync.startSync(photoSettings, syncTask.getPageSize());

        // Blocks until the photo sync ends. Only a return of 0 lets applyPhotoResult change the
        // counts.
        int syncPhotoRet = photoSync.runSync();

        applyPhotoResult(dataSyncUnit, syncPhotoRet, photoSync);

        photoSync = null;

        Logger.i("SyncProcessor", "processContactPhotoSync syncPhotoRet = " + syncPhotoRet);

    }

    /**
     * Each side is overwritten only when its own add-plus-modify total is zero. Example: client
     * add 0 and modify 0, server add 2 and modify 1, photos uploaded 5 and downloaded 3.
     * clientModify becomes 3 and the server side stays unchanged because its total is 3.
     */
    private void applyPhotoResult(DataSyncResult dataSyncUnit, int syncPhotoRet, PhotoSyncEngine photoSync) {

        if (dataSyncUnit != null && photoSync != null && syncPhotoRet == 0) {
            // 当dataSyncUnit对应的联系人客户端本地变化项统计为零时，将照片同步的数量算作客户端本地实际变化数目
            int clientTotal = dataSyncUnit.getClientAdd() + dataSyncUnit.getClientModify();

            int serverTotal = dataSyncUnit.getServerAdd() + dataSyncUnit.getServerModify();

            int photoSyncDeltaUp = photoSync.getUploaded();

            int photoSyncDeltaDown = photoSync.getDownloaded();

            if (clientTotal == 0) {
                dataSyncUnit.setClientModify(photoSyncDeltaDown); // 服务器数量
            }

            if (serverTotal == 0) {
                dataSyncUnit.setServerModify(photoSyncDeltaUp); // 客户端数量
            }
        }
    }

    /**
     * The photo engine's first request goes straight through NetworkUtil, with no RequestLimiter
     * and no traffic or flag record, unlike sendData and postPackage.
     */
    @Override
    public byte[] sendRequest(String url, byte[] data, AtomicInteger respCode) {

        Logger.i("SyncProcessor", "postSyncData photo first request url=" + url);

        return NetworkUtil.sendDataWithStatus(data, url, respCode);
    }

    @Override
    public void start() {
        Logger.i("SyncProcessor", "onPhotoSyncBegin");

        // Announces the start of the photo sync with state 8209.
        notifyObserverStateChanged(8209, 0, 0, null, null);
    }

    /**
     * Sends reqData starting at offset, passing both offset and responseBufferSize to
     * acquireRequest. Returns the response code, or 0 when reqData is null. With no granted packet
     * nothing is sent and the code comes from the fresh NetResponse. Traffic always counts the
     * full reqData length, not just the part from offset.
     */
    @Override
    public int postPackage(String url, byte[] reqData, int offset, int responseBufferSize) {

        Logger.i("SyncProcessor", "postContactPhoto url=" + url + " start=" + offset + " length=" + responseBufferSize + " data=" + (reqData != null));

        int respCode = 0;
        if (reqData != null) {
            NetResponse netResponse = new NetResponse();
            NetPacket outPacket = RequestLimiter.getInstance().acquireRequest(url, 6, reqData, offset, responseBufferSize);
            if (outPacket != null) {
                HttpSender.getInstance().send(outPacket, netResponse);
            }

            if (outPacket != null) {
                RequestLimiter.getInstance().releaseRequest(outPacket);
            }

            if (outPacket != null) {
                EventDelegate.recordFlag(outPacket.getActionId());
            }

            recordTraffic(reqData, netResponse.data);

            respCode = netResponse.responseCode;
        }

        return respCode;
    }

    @Override
    public void reportScanProgress(int current, int total) {

    }

    @Override
    public void reportUploadProgress(int progress, int uploadedCount, int totalCount) {
        Logger.i("SyncProcessor", "onSyncPhotoProgressChaned progress=" + progress + " index=" + uploadedCount + " total=" + totalCount);
        // Forwards photo upload progress as state 8210, with the progress and the uploaded and
        // total counts.
        notifyObserverStateChanged(8210, progress, uploadedCount, totalCount, null, null);
    }

    @Override
    public void reportResult(int retCode) {
        Logger.i("SyncProcessor", "onPhotoSyncEnd ret=" + retCode);
        // Forwards the photo sync result code as the first value of state 8211.
        notifyObserverStateChanged(8211, retCode, 0, null, null);
    }

    @Override
    public void useExternalNetEngine(INetAdapter adapter) {

    }

}
