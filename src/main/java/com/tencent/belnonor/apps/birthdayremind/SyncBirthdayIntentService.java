package com.tencent.belnonor.apps.birthdayremind;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import syncproto.ActionCallback;
import syncproto.ActivityItem;
import syncproto.CheckedCountListener;
import syncproto.CloudFileOperator;
import util.DensityUtil;
import syncproto.DetailEntry;
import syncproto.MergeNode;
import BELNONOR.ReportPushRequest;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import app.store.BirthdayDao;
import app.birthday.model.BirthdayData;
import app.birthday.util.BirthdayDateFormatter;
import birthdayutil.IdGenerator;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.util.Md5Utils;
import app.util.TextCodec;
import app.util4.ServiceStarter;
import app.AppContext;
import account.AccountInfo2;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * IntentService that syncs birthdays between local DB and server.
 */
public class SyncBirthdayIntentService extends IntentService {

    /**
     * Every sync run and every change applied from the server goes through this one DAO, built
     * from AppContext.context when the service object is created.
     */
    BirthdayDao birthdayManager = new BirthdayDao(AppContext.context);

    public SyncBirthdayIntentService() {
        super("SyncBirthdayIntentService");
    }

    /**
     * Entry point for callers. onHandleIntent acts only on this action string, so the two strings
     * must stay identical.
     */
    public static void start(Context context) {
        Intent it = new Intent(context, SyncBirthdayIntentService.class);
        it.setAction("com.tencent.belnonor.apps.birthdayremind.action.SYNC_BIRTHDAY");
        ServiceStarter.startServiceSafely(context, it);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Runs after super has queued the intent. START_NOT_STICKY means a killed process does not
        // restart this service, and the sync waits until start is called again.
        ServiceStarter.startForegroundIfNeeded(intent, this);
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent with any other action, or with none, is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.tencent.belnonor.apps.birthdayremind.action.SYNC_BIRTHDAY".equals(action)) {
                requestSync();
            }
        }
    }

    /**
     * Builds the request. syncedData maps each dataId to the version and md5 of rows the server
     * already knows. changedList carries full payloads for rows that must be uploaded. Both lists
     * must be non-null. If two rows share a dataId, the later one overwrites the earlier in the
     * map.
     */
    ActivityItem packRequest(ArrayList<CheckedCountListener> syncedBirthday, ArrayList<CheckedCountListener> needToSyncBirthday) {
        ActivityItem report = new ActivityItem();
        report.account = AccountInfo2.getInstance().getAccount();
        report.accountInfo = new DetailEntry();
        report.accountInfo.accountProto = AccountInfo2.getInstance().toProto();
        report.productId = 1000001;
        report.syncedData = new MergeNode();
        report.syncedData.account = AccountInfo2.getInstance().getAccount();
        report.syncedData.dataMap = new HashMap<Long, DensityUtil>(syncedBirthday.size());
        for (CheckedCountListener s : syncedBirthday) {
            DensityUtil value = new DensityUtil();
            value.dataVersion = s.header.dataVersion;
            value.md5 = s.header.md5;
            report.syncedData.dataMap.put(s.header.dataId, value);
        }
        // 本地修改的数据
        report.changedList = new ArrayList<CheckedCountListener>(needToSyncBirthday);
        return report;
    }

    private ActivityItem buildRequest() {
        // A null or empty store still sends a request with both lists empty, so added items in the
        // response are still applied on a device with no rows.
        ArrayList<BirthdayData> localBirthdayData = birthdayManager.findAll();
        if (localBirthdayData == null || localBirthdayData.isEmpty()) {
            return packRequest(new ArrayList<CheckedCountListener>(0), new ArrayList<CheckedCountListener>(0));
        } else {
            // 与服务器同步过的数据：之前就与服务器同步过的
            ArrayList<CheckedCountListener> syncedBirthday = new ArrayList<CheckedCountListener>();
            // 本地修改过没有与服务器同步的数据
            ArrayList<CheckedCountListener> needToSyncBirthday = new ArrayList<CheckedCountListener>();
            for (BirthdayData birthdayData : localBirthdayData) {
                CheckedCountListener s = new CheckedCountListener();
                s.header = new ReportPushRequest();
                s.header.operation = birthdayData.state;
                s.header.productId = 1000001;
                s.header.dataId = birthdayData.dataId;
                s.header.dataVersion = birthdayData.dataVersion;

                CloudFileOperator op = new CloudFileOperator();
                op.name = birthdayData.name;
                op.sourceId = birthdayData.sourceId;
                op.remark = birthdayData.remark;
                op.detail = birthdayData.detail;
                op.remindMode = birthdayData.remindMode;

                // As a side effect, remindMode 1 or 2 is persisted under "B_H_M". Other values
                // leave the preference unchanged. The last row with mode 1 or 2 wins.
                if (op.remindMode == 1) {
                    SharedPrefsSettings.getInstance().putInt("B_H_M", 1);
                } else if (op.remindMode == 2) {
                    SharedPrefsSettings.getInstance().putInt("B_H_M", 2);
                }

                // Copies the list so removing null does not change the row's own labels.
                if (birthdayData.labels != null && !birthdayData.labels.isEmpty()) {
                    op.labels = new ArrayList<String>(birthdayData.labels);
                    op.labels.remove(null);
                }
                op.dateString = BirthdayDateFormatter.formatDate(birthdayData.year, birthdayData.month, birthdayData.day, birthdayData.hour, birthdayData.minute);
                op.localUniqueId = birthdayData.localUniqueId;
                if (birthdayData.extras != null && !birthdayData.extras.isEmpty()) {
                    op.extras = new HashMap<String, String>(birthdayData.extras);
                }


                // The encoding must match the UTF-8 set in applyPendingItems and
                // applyDeferredItems, or decoded strings differ.
                JceOutputStream jceOutputStream = new JceOutputStream();
                jceOutputStream.setServerEncoding("UTF-8");
                op.writeTo(jceOutputStream);

                byte[] content = jceOutputStream.toByteArray();
                // The md5 is taken over the raw serialized bytes before TextCodec.transform. Any
                // field change, even to the remark, changes the hash the server compares.
                s.header.md5 = Md5Utils.md5HexOfBytes(content);
                s.payload = TextCodec.transform(content);
                // A row counts as synced only when state is 0 and sourceId is positive. For
                // example, rows (state 0, sourceId 7), (state 2, sourceId 7) and (state 0,
                // sourceId 0) give 1 synced and 2 changed.
                if (birthdayData.state == 0 && birthdayData.sourceId > 0) {
                    syncedBirthday.add(s);
                } else {
                    needToSyncBirthday.add(s);
                }
            }
            return packRequest(syncedBirthday, needToSyncBirthday);
        }
    }

    void requestSync() {
        // Sent as command 7404 with an empty ActionCallback as the response type. The callback
        // acts only on command 17404, seqNo 0 and an ActionCallback body. Any other response,
        // including a null body, produces no broadcast.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7404, 0, buildRequest(), new ActionCallback(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int productId, int cmdId, int seqNo, int resultCode, PrileLia prileLia) {
                        if (cmdId == 17404 && seqNo == 0 && prileLia != null && prileLia instanceof ActionCallback) {
                            ActionCallback callBack = (ActionCallback) prileLia;
                            // A non-zero result broadcasts false and leaves the DB untouched. On
                            // zero, changes are applied before broadcasting true, so receivers see
                            // the updated DB.
                            if (callBack.result != 0) {
                                Intent it = new Intent();
                                it.setAction("ACTION_BIRTHDAY_SYNC");
                                it.putExtra("BIRTHDAY_SYNC_RESULT", false);
                                LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(it);
                            } else {
                                handleSyncResult(callBack.syncedData, callBack.addedList, callBack.modifiedList);
                                Intent it = new Intent();
                                it.setAction("ACTION_BIRTHDAY_SYNC");
                                it.putExtra("BIRTHDAY_SYNC_RESULT", true);
                                LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(it);
                            }
                        }
                    }
                });
    }

    /**
     * 处理服务器返回的数据结果
     */
    private void handleSyncResult(MergeNode syncedResult, ArrayList<CheckedCountListener> addedBirthday, ArrayList<CheckedCountListener> modifiedBirthday) {
        if (syncedResult != null) {
            for (Map.Entry<Long, DensityUtil> entry : syncedResult.dataMap.entrySet()) {
                entry.getKey();
                entry.getValue();
            }
        }
        // Additions are applied before modifications. Each list is applied only when non-null and
        // non-empty.
        if (addedBirthday != null && !addedBirthday.isEmpty()) {
            applyPendingItems(addedBirthday);
        }
        if (modifiedBirthday != null && !modifiedBirthday.isEmpty()) {
            applyDeferredItems(modifiedBirthday);
        }
    }

    /**
     * Reverses buildRequest's encoding. A record that fails to decode is skipped and the rest
     * still apply. applyOperation dispatches on the header's operation, not on which list the
     * record came in, so an entry here may also modify or delete.
     */
    private void applyPendingItems(ArrayList<CheckedCountListener> addedBirthday) {
        for (CheckedCountListener checkedCountListener : addedBirthday) {
            JceInputStream jceInputStream = new JceInputStream(TextCodec.transform(checkedCountListener.payload));
            jceInputStream.setServerEncoding("UTF-8");
            CloudFileOperator operator = new CloudFileOperator();
            try {
                operator.readFrom(jceInputStream);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            applyOperation(checkedCountListener, operator);
        }
    }

    /**
     * Same decoding and skip-on-failure as applyPendingItems, and the same dispatch on
     * header.operation.
     */
    private void applyDeferredItems(ArrayList<CheckedCountListener> modifiedBirthday) {
        for (CheckedCountListener s : modifiedBirthday) {
            JceInputStream jceInputStream = new JceInputStream(TextCodec.transform(s.payload));
            jceInputStream.setServerEncoding("UTF-8");
            CloudFileOperator op = new CloudFileOperator();
            try {
                op.readFrom(jceInputStream);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            applyOperation(s, op);
        }
    }

    /**
     * Operation 1 adds, 2 modifies and 3 deletes. Any other code is ignored. Reminder switch,
     * ahead, time, last remind time and local flag never come from the server; they are copied
     * from the existing row when one is found.
     */
    private void applyOperation(CheckedCountListener s, CloudFileOperator op) {
        switch (s.header.operation) {
            case 1: {
                BirthdayData addedBirthday = new BirthdayData();
                // An add without a date string stores only a fresh local id, the dataId and state
                // 3, and applies nothing else. The log marks it ADD DEL.
                if (TextUtils.isEmpty(op.dateString)) {
                    addedBirthday.localUniqueId = new IdGenerator().generate();
                    addedBirthday.state = 3;
                    addedBirthday.dataId = s.header.dataId;
                    long newId = birthdayManager.insert2(addedBirthday);
                    FileLog.logError("SBIntentService", "_OPERATION_ADD DEL:" + op.name + ", " + newId);
                    return;
                }

                // Without a localUniqueId from the server, a new id is generated and the state is
                // set to 2, so the next buildRequest puts the row in changedList. With an id,
                // state keeps the new object's default.
                if (TextUtils.isEmpty(op.localUniqueId)) {
                    addedBirthday.localUniqueId = new IdGenerator().generate();
                    addedBirthday.state = 2;
                } else {
                    addedBirthday.localUniqueId = op.localUniqueId;
                }
                addedBirthday.sourceId = op.sourceId;
                addedBirthday.dataVersion = s.header.dataVersion;
                addedBirthday.dataId = s.header.dataId;
                addedBirthday.md5 = s.header.md5;
                addedBirthday.name = op.name;

                AtomicInteger cl = new AtomicInteger();
                AtomicInteger ct = new AtomicInteger();
                AtomicInteger cx = new AtomicInteger();
                AtomicInteger t = new AtomicInteger();
                AtomicInteger dx = new AtomicInteger();
                // Date fields are set only when parseDateParts reports a full parse. Otherwise
                // they keep the new object's defaults.
                boolean isFullDateString = BirthdayDateFormatter.parseDateParts(op.dateString, cl, ct, cx, t, dx);
                if (isFullDateString) {
                    addedBirthday.year = cl.get();
                    addedBirthday.month = ct.get();
                    addedBirthday.day = cx.get();
                    addedBirthday.hour = t.get();
                    addedBirthday.minute = dx.get();
                }
                addedBirthday.extras = op.extras;
                addedBirthday.remindMode = op.remindMode;
                addedBirthday.labels = op.labels;
                addedBirthday.remark = op.remark;
                addedBirthday.detail = op.detail;
                long newId = birthdayManager.insert2(addedBirthday);
                FileLog.logError("SBIntentService", "_OPERATION_ADD " + op.name + ", " + newId);
                // -1 from insert2 is taken as failure. The existing row with this localUniqueId is
                // updated instead, its local reminder fields are kept, and state 2 queues it for
                // upload.
                if (newId == -1) {
                    // 插入失败时改为更新已有记录，保留其本地字段
                    BirthdayData oldBirthday = birthdayManager.findByUniqueId(addedBirthday.localUniqueId);
                    if (oldBirthday != null) {
                        addedBirthday.localFlag = oldBirthday.localFlag;
                        addedBirthday.lastRemindTime = oldBirthday.lastRemindTime;
                        addedBirthday.remindTime = oldBirthday.remindTime;
                        addedBirthday.remindAhead = oldBirthday.remindAhead;
                        addedBirthday.remindSwitch = oldBirthday.remindSwitch;
                    }
                    addedBirthday.state = 2;
                    newId = birthdayManager.update2(addedBirthday);
                    FileLog.logError("SBIntentService", "_OPERATION_ADD UPDATE" + op.name + ", " + newId);
                }
                break;
            }
            case 2: {
                BirthdayData modifiedBirthday = new BirthdayData();
                modifiedBirthday.sourceId = op.sourceId;
                modifiedBirthday.dataVersion = s.header.dataVersion;
                modifiedBirthday.md5 = s.header.md5;
                modifiedBirthday.dataId = s.header.dataId;
                modifiedBirthday.name = op.name;

                AtomicInteger cl = new AtomicInteger();
                AtomicInteger ct = new AtomicInteger();
                AtomicInteger cx = new AtomicInteger();
                AtomicInteger t = new AtomicInteger();
                AtomicInteger dx = new AtomicInteger();
                boolean isFullDateString = BirthdayDateFormatter.parseDateParts(op.dateString, cl, ct, cx, t, dx);
                if (isFullDateString) {
                    modifiedBirthday.year = cl.get();
                    modifiedBirthday.month = ct.get();
                    modifiedBirthday.day = cx.get();
                    modifiedBirthday.hour = t.get();
                    modifiedBirthday.minute = dx.get();
                }

                // A generated id matches no stored row, so findByUniqueId returns null and local
                // fields stay at defaults. State is not set for modifications.
                if (TextUtils.isEmpty(op.localUniqueId)) {
                    modifiedBirthday.localUniqueId = new IdGenerator().generate();
                } else {
                    modifiedBirthday.localUniqueId = op.localUniqueId;
                }
                modifiedBirthday.extras = op.extras;
                modifiedBirthday.remindMode = op.remindMode;
                modifiedBirthday.labels = op.labels;
                modifiedBirthday.remark = op.remark;
                modifiedBirthday.detail = op.detail;
                BirthdayData oldBirthday = birthdayManager.findByUniqueId(modifiedBirthday.localUniqueId);
                if (oldBirthday != null) {
                    modifiedBirthday.remindSwitch = oldBirthday.remindSwitch;
                    modifiedBirthday.remindAhead = oldBirthday.remindAhead;
                    modifiedBirthday.remindTime = oldBirthday.remindTime;
                    modifiedBirthday.lastRemindTime = oldBirthday.lastRemindTime;
                    modifiedBirthday.localFlag = oldBirthday.localFlag;
                }
                // update2's result is only logged. A modify that matches no row is not turned into
                // an insert.
                int newDataId = birthdayManager.update2(modifiedBirthday);
                FileLog.logError("SBIntentService", "_OPERATION_MODIFY " + op.localUniqueId + ", " + op.name + ", " + newDataId);
                break;
            }
            case 3: {
                // Deletes by local id and again by server dataId, so the row goes even if only one
                // key matches. The counts are only logged.
                int delCnt = birthdayManager.deleteByUniqueId(op.localUniqueId);
                FileLog.logError("SBIntentService", "_OPERATION_DELETE localUniqueID:" + op.localUniqueId + ", " + op.name + ", " + delCnt);
                int delCnt2 = birthdayManager.deleteByServerId(s.header.dataId);
                FileLog.logError("SBIntentService", "_OPERATION_DELETE dataId:" + s.header.dataId + ", " + op.name + ", " + delCnt2);
                break;
            }
            default:
                break;
        }
    }
}
