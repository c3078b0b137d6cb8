/*
 * Runs a backup or restore of the selected data types against the sync server and reports each
 * stage to the observer as numeric event codes. syncData first runs the main data sync through a
 * listener created by DataSyncFactory. Only if the first result has code 0 does it go on to
 * contact photo sync and, for SMS tasks, a last-sync-time update. The sync engines send their
 * network traffic back through postSyncData, postPhotoSyncData and postContactPhoto, which add
 * payload and byte counts to the upload statistics. stopSync sets the cancelled flag and stops
 * whichever engine is currently held in its field.
 */
package com.tencent.qqpim.sdk.sync.datasync.tcc;

import android.content.Context;

import com.tencent.qqpim.bll.BackupCallLogListener;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.qqpim.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.qqpim.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.qqpim.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.qqpim.sdk.common.config.ConfigManager2;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.defines.SyncEntry;
import com.tencent.qqpim.sdk.defines.SyncPlan;
import com.tencent.qqpim.sdk.defines.SyncResult;
import com.tencent.qqpim.sdk.defines.TaskFilterContact;
import com.tencent.qqpim.sdk.softuseinfoupload.stat.UploadHelper;
import com.tencent.qqpim.sdk.softuseinfoupload.stat.UploadStats;
import com.tencent.qqpim.sdk.sync.datasync.SyncParams;
import com.tencent.qqpim.sdk.sync.datasync.SyncProcessorBase;
import com.tencent.qqpim.sdk.sync.photo.callback.PhotoSyncListener;
import com.tencent.qqpim.sdk.sync.photo.engine.contact.ContactPhotoSyncer;
import com.tencent.qqpim.sdk.sync.sms.SYSSmsDao;
import com.tencent.qqpim.sdk.utils.NetConfig;
import com.tencent.qqpim.sdk.utils.net.NetEngine;
import com.tencent.qqpim.sdk.utils.net.NetRequest;
import com.tencent.qqpim.sdk.utils.net.NetRequestPool;
import com.tencent.qqpim.sdk.utils.net.NetResponse;
import com.tencent.qqpim.sdk.utils.net.PhotoDownloader;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 联系人备份恢复入口类
 */
public class TccSyncProcessor
    extends SyncProcessorBase
    implements ISyncProcessor, PhotoSyncListener, SyncCallback {
  private static final String TAG = TccSyncProcessor.class.getSimpleName();
  /** 数据同步任务 */
  private DataSyncListener photoSyncTask = null;

  /** 联系人照片同步任务 */
  private ContactPhotoSyncer contactPhotoSyncer = null;

  public TccSyncProcessor(Context context0, ISyncProcessorObsv ob) {
    super(context0, ob);
  }

  /**
   * Forwards the caller's values to the base class, adding the sync server URL from NetConfig, the
   * current network type, the configured channel id and three fixed true flags; the boolean result
   * comes from the base class.
   */
  @Override
  public boolean initSyncSettings(final int network, final String guid0,
      final String phoneNumber0, final byte[] smsContentBackup,
      final int syncTypeFlag_Contact, final int syncTypeFlag_SMS,
      final int syncTypeFlag_Calendar, final int syncTypeFlag_CallLog,
      final boolean syncTypeFlag_CallLog_withoutNumber) {
    return super.initSyncSettings(network, guid0, phoneNumber0,
        smsContentBackup, NetConfig.getSyncServerUrl(), NetworkUtil.getNetworkType(),
        ConfigManager2.getInstance().getChannelId(), true, true, true, syncTypeFlag_Contact,
        syncTypeFlag_SMS, syncTypeFlag_Calendar, syncTypeFlag_CallLog,
        syncTypeFlag_CallLog_withoutNumber);
  }

  /**
   * Returns only after the whole sync and its statistics are done, sending event 8192 at the start
   * and 8216 at the end with the result list, or null when no results were produced.
   */
  @Override
  public void syncData(String taskId) {
    LogUtil.i(TAG, "TccSyncProcessor syncData()");
    setStartTime(System.currentTimeMillis());

    LogUtil.i(TAG, "syncData all begin");
    notifyObserver(8192, 0, 0, getSyncTasks(), null);
    int dataType = 0;
    List<SyncResult> dataSynResult = null;
    try {
      List<SyncEntry> tasks = getSyncTasks();
      if (tasks != null) {
        Iterator<SyncEntry> iter = tasks.iterator();
        // The loop ends holding the data type of the last task in the list, or 0 when the list is
        // null or empty.
        while (iter.hasNext()) {
          SyncEntry task = iter.next();
          dataType = task.getDataType();
        }
      }
      LogUtil.i(TAG, "dataType = " + dataType);
      UploadStats.setDataType(dataType);
      // Null here means sync was disabled or the factory gave no engine.
      dataSynResult = processDataSyncTask2(getSyncTasks(), mSyncParams);

      if (dataSynResult == null) {
        // The early return skips stamping times, completing results and statistics, so observers
        // get only the 8216 event with null data.
        notifyObserver(8216, 0, 0, null, null);
        return;
      } else {
        if (!isSyncDisabled()) {
          // An empty result list makes get(0) throw, which the catch below logs.
          SyncResult syncResultContact = dataSynResult.get(0);

          // 第一个同步结果成功时再处理额外的同步任务
          if (syncResultContact != null && 0 == syncResultContact.getResultCode()) {
            // For example, a first result with code 0 lets contact photos and SMS times be
            // processed, while any other code skips both.
            processAdditionalTasks(getSyncTasks(), mSyncParams, mContext, dataSynResult, "");
          }
        }
      }
    } catch (Throwable e0) {
      // Any throwable is only logged; a result list obtained before the failure, such as one from
      // before a failing additional task, still goes through the finishing steps below.
      LogUtil.e(TAG, "syncData exception=" + e0.toString());
    }

    // 添加同步起止时间
    updateSyncResult(getSyncBeginTime(), getSyncEndTime(), dataSynResult);
    // Begin and end times are stamped into the first result before complete() is called on each
    // non-null result.
    if (dataSynResult != null) {
      for (SyncResult syncResult : dataSynResult) {
        if (syncResult != null) {
          syncResult.complete();
        }
      }
    }

    setEndTime(System.currentTimeMillis());
    LogUtil.e(TAG, "Sync take " + (getEndTime() - getStartTime()));

    // May receive null when an exception came before any results were obtained.
    handleSyncResults(dataSynResult);

    if (dataSynResult != null) {
      // Failures while reporting statistics are only logged, so the final 8216 event is still
      // sent.
      try {
        UploadHelper.reportSyncResults(dataSynResult, getSyncTasks());
        UploadStats.finishStats();
        UploadStats.recordResult((SyncResult) dataSynResult.get(0));
        UploadStats.save();
      } catch (Throwable e0) {
        LogUtil.e(TAG, e0.toString());
      }
    }
    LogUtil.i(TAG, "syncData all finished dataSynResult="
        + ((dataSynResult == null || dataSynResult.size() <= 0) ? false : true));
    notifyObserver(8216, 0, 0, dataSynResult, null);
  }

  /**
   * Only the first result, treated as the contact result, gets the times; a null or empty list is
   * left untouched.
   */
  private void updateSyncResult(long syncBeginTime, long syncEndTime,
      List<SyncResult> dataSynResult) {
    if (dataSynResult != null && dataSynResult.size() > 0) {

      SyncResult syncResultContact = dataSynResult.get(0);
      if (syncResultContact != null) {
        syncResultContact.setSyncBeginTime(syncBeginTime);
        syncResultContact.setSyncEndTime(syncEndTime);
      }

    }
  }

  /**
   * The flag is set first; the engine fields are non-null only while their sync runs, because both
   * are cleared once it ends.
   */
  @Override
  public void stopSync() {
    setCancelled(true);
    if (photoSyncTask != null) {
      photoSyncTask.stop();
    }
    if (contactPhotoSyncer != null) {
      contactPhotoSyncer.cancel();
    }
  }

  /**
   * With null data this returns null and leaves resultCode unchanged; on an exception it returns
   * whatever response data was read, possibly null.
   */
  @Override
  public byte[] postSyncData(String url, byte[] data,
      AtomicInteger resultCode, String action) {
    byte[] networkResult = null;
    if (data != null) {
      NetRequest myRequest = null;
      int opPayload = 0;
      try {
        myRequest = NetRequestPool.getInstance().obtain(url, 6, data);
        if (null != myRequest) {
          NetResponse networkResponse = new NetResponse();
          NetEngine.getInstance().execute(myRequest, networkResponse, action);
          networkResult = networkResponse.data;
          opPayload = myRequest.getPayloadSize();
          resultCode.set(networkResponse.resultCode);
        }
      } catch (Exception e) {
        // 请求异常时忽略，返回已取得的结果
      } finally {
        // Recycled in finally so the pool gets the request back whether execute returned or threw.
        if (null != myRequest) {
          NetRequestPool.getInstance().recycle(myRequest);
        }
      }

      // opPayload stays 0 if no request was obtained or the exception came before it was read.
      UploadStats.addPayloadSize(opPayload);

      reportTraffic(data, networkResult);
    }
    return networkResult;
  }

  /**
   * Null arrays count as 0 bytes; for example, 200 bytes sent with a null response records (200,
   * 0).
   */
  private void reportTraffic(byte[] data, byte[] networkResult) {
    addTrafficStats(data != null ? data.length : 0, networkResult != null ? networkResult.length : 0);
  }

  /**
   * Messages from the sync engine go to the base class dispatcher.
   */
  @Override
  public void onSyncMessage(PMessage message) {
    dispatchMessage(message);
  }

  /**
   * 同步时执行数据同步任务
   */
  private List<SyncResult> processDataSyncTask2(List<SyncEntry> tasks, SyncParams syncParams) {
    LogUtil.i(TAG, "processDataSyncTask() tasks = " + tasks);

    int status = 0;
    // Bit 4 marks disabled sync; any nonzero status skips the data sync and returns null.
    if (isSyncDisabled()) {
      // 同步被禁用的状态位
      status = status | 4;
    }

    List<SyncResult> dataSynResult = null;

    // 同步未被禁用时才执行
    if (status == 0) {
      dataSynResult = doProcessDataSyncTask2(tasks, syncParams);
    }

    // Cleared after the sync so a later stopSync no longer reaches a finished engine.
    photoSyncTask = null;

    return dataSynResult;
  }

  /**
   * 额外的同步任务：联系人照片以及短信更新时间
   */
  private void processAdditionalTasks(List<SyncEntry> allTasks, SyncParams syncParams,
      Context context, List<SyncResult> dataSynResult, String remark) {
    // Starting at -1 and incrementing before the null check keeps index equal to the task's
    // position, null entries included.
    int index = -1;
    if (allTasks != null && allTasks.size() > 0) {
      LogUtil.i(TAG, "processAdditionalTask tasks.size()=" + Integer.toString(allTasks.size()));
      SyncResult syncResultContact = null;
      for (SyncEntry task : allTasks) {
        ++index;
        if (task == null) {
          continue;
        }
        // 1：联系人，4：短信
        if (1 == task.getDataType()) {
          if (dataSynResult != null) {
            try {
              // Assumes result positions match task positions; if the index is out of range the
              // error is logged and syncResultContact keeps the value from an earlier contact
              // task, or null.
              syncResultContact = dataSynResult.get(index);
            } catch (IndexOutOfBoundsException e) {
              LogUtil.e(TAG, "e = " + e);
              e.printStackTrace();
            }
          }

          // Stores the current time under this key before the photo sync starts.
          ConfigManager2.getInstance().putLong("L_C_S_T",
              System.currentTimeMillis());
          processContactPhotoSync2(task, syncParams, syncResultContact, remark);
        } else if (4 == task.getDataType() && !isIgnoredOperation(task.getSyncOperation())) {
          // 短信最后更新时间数据库
          processSmsUpdateTime(context);
        }
      }

    }
  }

  /**
   * Sends 8196, creates the engine, initialises it from syncParams and sets the tasks before
   * sync(), then sends 8215 with the results; when the factory returns null, no 8215 is sent and
   * null is returned.
   */
  private List<SyncResult> doProcessDataSyncTask2(List<SyncEntry> tasks, SyncParams syncParams) {
    LogUtil.i(TAG, "doProcessDataSyncTask()");

    notifyObserver(8196, 0, 0, null,
        null);
    List<SyncResult> dataSynResult = null;

    photoSyncTask = DataSyncFactory.create(mContext, this);
    if (photoSyncTask != null) {
      photoSyncTask.init(syncParams.getNetworkType(), syncParams.getAccount(), syncParams.getLoginToken(),
          syncParams.getAuthKey(), syncParams.getDeviceName(), syncParams.getProductType());
      photoSyncTask.setTasks(tasks);
      dataSynResult = photoSyncTask.sync();
      notifyObserver(8215,
          0, 0, dataSynResult, null);
    }

    return dataSynResult;

  }

  private void processSmsUpdateTime(Context context) {
    LogUtil.i(TAG, "processSmsUpdateTime");
    notifyObserver(8213, 0, 0,
        null, null);
    // The cast assumes DaoFactory returns an SYSSmsDao for type 4.
    SYSSmsDao smsDao = (SYSSmsDao) DaoFactory.getDao(4, context);
    smsDao.updateLastSyncTime();
    notifyObserver(8214, 0,
        0, null, null);
  }

  /**
   * 联系人照片备份
   */
  private void processContactPhotoSync2(final SyncEntry task, final SyncParams syncParams,
      SyncResult syncResultContact, String remark) {
    LogUtil.i(TAG, "processContactPhotoSync");
    // Photo sync runs only for a contact task whose filter exists, is enabled and asks for contact
    // images; each failed check logs and returns.
    if (null == task || task.getDataType() != 1) {
      LogUtil.d(TAG, "processContactPhotoSync():null == task || task.getDatatype() != "
          + "ISyncDef.SYNC_DATA_CONTACT");
      return;
    }

    SyncPlan syncTaskFilter = task.getTaskFilter();
    if (null == syncTaskFilter) {
      LogUtil.d(TAG, "processContactPhotoSync():syncTaskFilter == null");
      return;
    }

    if (true != syncTaskFilter.isEnableFilter()) {
      LogUtil.d(TAG, "processContactPhotoSync():!syncTaskFilter.isEnableFilter");
      return;
    }

    // The cast assumes a contact task's filter is a TaskFilterContact.
    if (true != ((TaskFilterContact) syncTaskFilter).isNeedContactImage()) {
      LogUtil.d(TAG, "processContactPhotoSync():!((TaskFilterContact)"
          + " syncTaskFilter).isNeedContactImage()");
      return;
    }

    // Held in the field while running so stopSync can cancel it; this object is passed in as its
    // listener.
    contactPhotoSyncer = new ContactPhotoSyncer(mContext, this);
    SyncParams contactPhotoSyncParams = new SyncParams();
    contactPhotoSyncParams.setAccount(syncParams.getAccount());
    contactPhotoSyncParams.setLoginToken(syncParams.getLoginToken());
    contactPhotoSyncParams.setDevice(syncParams.getDeviceId());
    contactPhotoSyncParams.setDevice(syncParams.getDeviceName());
    contactPhotoSyncParams.setServerUrl(syncParams.getServerUrl());
    contactPhotoSyncParams.setClientVersion(syncParams.getClientVersion());

    contactPhotoSyncer.init(contactPhotoSyncParams, task.getSyncOperation());

    // Only a return of 0 lets fillPhotoTimes copy the photo counts.
    int syncPhotoRet = contactPhotoSyncer.sync(remark);
    // 用照片同步的传输次数补齐联系人同步结果
    fillPhotoTimes(syncResultContact, syncPhotoRet, contactPhotoSyncer);

    contactPhotoSyncer = null;

    LogUtil.i(TAG, "processContactPhotoSync syncPhotoRet = " + syncPhotoRet);
  }

  /**
   * For example, with transfer success 0 and fail 0, the total is 0, so the photo syncer's
   * transfer count, say 12, is written; with recover success 3 and fail 1, the total is 4, so
   * recover times are kept.
   */
  private void fillPhotoTimes(SyncResult syncResult, int syncPhotoRet,
      ContactPhotoSyncer photoSyncer) {
    if (syncResult != null && photoSyncer != null) {
      // 照片同步成功才需要
      if (0 == syncPhotoRet) {
        int transferTimesTotal = syncResult.getTransferSuccessTimes() + syncResult.getTransferFailTimes();
        int recoverTimesTotal = syncResult.getRecoverSuccessTimes() + syncResult.getRecoverFailTimes();

        // 次数为0时才用照片同步的备份、恢复次数补齐
        int recoverTimesTmp = photoSyncer.getRecoverTimes();
        int transferTimesTmp = photoSyncer.getTransferTimes();
        if (0 == transferTimesTotal) {
          syncResult.setTransferTimes(transferTimesTmp);
        }
        if (0 == recoverTimesTotal) {
          syncResult.setRecoverTimes(recoverTimesTmp);
        }
      }
    }
  }

  /**
   * Goes through PhotoDownloader instead of the request pool, so no payload or traffic statistics
   * are added here.
   */
  @Override
  public byte[] postPhotoSyncData(String url, byte[] data,
      AtomicInteger resultCode, String action) {
    LogUtil.i(TAG, "postSyncData photo first request url=" + url);
    return PhotoDownloader.post(data, url, resultCode, action);
  }

  /** 联系人照片同步回调 */
  @Override
  public void onPhotoSyncBegin() {
    LogUtil.i(TAG,
        "onPhotoSyncBegin");
    notifyObserver(8209, 0, 0, null, null);
  }

  /**
   * Builds a range request from lastModifyTime and phoneContactId and returns the response result
   * code, or 0 when data is null; unlike postSyncData, exceptions from execute are not caught and
   * propagate after the request is recycled.
   */
  @Override
  public int postContactPhoto(String url, byte[] data, int lastModifyTime,
      int phoneContactId) {
    LogUtil.i(
        TAG,
        "postContactPhoto url=" + url + " start=" + lastModifyTime + " length=" + phoneContactId
            + " data=" + (data != null));
    int ret = 0;
    if (data != null) {
      NetRequest myRequest = null;

      NetResponse networkResponse = new NetResponse();
      myRequest = NetRequestPool.getInstance().obtainRange(url, 6, data,
          lastModifyTime, phoneContactId);
      try {
        if (null != myRequest) {
          NetEngine.getInstance().execute(myRequest, networkResponse, "tccSyncPhoto");
        }
      } finally {
        if (null != myRequest) {
          NetRequestPool.getInstance().recycle(myRequest);
        }
      }

      // Payload is counted only when a request was obtained.
      if (null != myRequest) {
        UploadStats.addPayloadSize(myRequest.getPayloadSize());
      }

      reportTraffic(data, networkResponse.data);

      ret = networkResponse.resultCode;
    }
    return ret;
  }

  /** 联系人照片同步回调 */
  @Override
  public void onPhotoProgress(int index, int total) {

  }

  /** 联系人照片同步回调 */
  @Override
  public void onSyncPhotoProgressChanged(int index, int dataType, int total) {
    LogUtil.i(TAG,
        "onSyncPhotoProgressChaned progress=" + index + " index=" + dataType + " total=" + total);
    // The callback's dataType is passed as the second value and total as the third.
    notifyObserverWithTotal(8210, index, dataType, total, null, null);
  }

  /** 联系人照片同步回调 */
  @Override
  public void onPhotoSyncEnd(int ret) {
    LogUtil.i(TAG, "onPhotoSyncEnd ret=" + ret);
    // The photo sync result code travels as the first integer of event 8211.
    notifyObserver(8211, ret, 0,
        null, null);
  }

  /**
   * Does nothing; the adapter is ignored by this processor.
   */
  @Override
  public void useExternalNetEngine(INetAdapter adapter) {
  }

  /**
   * Does nothing; the listener is ignored.
   */
  @Override
  public void setBackupCallLogForBigButtonListener(BackupCallLogListener listener) {
  }
}
