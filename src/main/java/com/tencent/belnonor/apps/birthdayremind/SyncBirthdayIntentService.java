/*
 * Syncs the birthday rows stored on the device with the server. An intent carrying the sync action
 * reaches onHandleIntent, which calls requestSync. requestSync builds a SyncDataRequest from every
 * row in the DAO and sends it through SharkNetworkManager. buildRequest turns each row into a
 * serialized, hashed and encrypted record, then splits the records into already-synced rows
 * (reported only as dataId with version and md5) and changed rows (sent in full). When the reply
 * has result 0, its added and modified records are decrypted, deserialized and written back
 * through applyOperation. A local ACTION_BIRTHDAY_SYNC broadcast then reports success or failure.
 * The same birthdayManager DAO is used for both reading and writing.
 */
package com.tencent.belnonor.apps.birthdayremind;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import syncproto.SyncDataResponse;
import syncproto.SyncDataRequest;
import syncproto.SyncDataRecord;
import syncproto.BirthdayRecordBody;
import syncproto.DataVersionInfo;
import syncproto.SyncAccountInfo;
import syncproto.SyncedDataMap;
import syncproto.SyncDataHeader;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import app.store.BirthdayDao;
import app.birthday.model.BirthdayData;
import app.birthday.util.BirthdayDateFormatter;
import app.birthday.util.IdGenerator;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.util.Md5Utils;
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
     * Used for the findAll read in buildRequest and for every insert, update, lookup and delete in
     * applyOperation; built once per service instance from the app-wide context.
     */
    BirthdayDao birthdayManager = new BirthdayDao(AppContext.context);

    public SyncBirthdayIntentService() {
        super("SyncBirthdayIntentService");
    }

    /**
     * The action set here must equal the string compared in onHandleIntent, otherwise the intent
     * is dropped without any sync.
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
        // super must run so that IntentService queues the intent for its worker thread, and the
        // foreground step comes after it; the returned START_NOT_STICKY replaces the value from
        // super.
        super.onStartCommand(intent, flags, startId);
        ServiceStarter.startForegroundIfNeeded(intent, this);
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time; a null intent or any
        // other action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.tencent.belnonor.apps.birthdayremind.action.SYNC_BIRTHDAY".equals(action)) {
                requestSync();
            }
        }
    }

    /**
     * Synced records contribute only their version and md5, keyed by header.dataId in dataMap;
     * changed records are copied whole into changedList. Two synced records with the same dataId
     * leave only the later one in the map. For example, 1 synced and 2 changed records give a
     * dataMap of one entry and a changedList of two.
     */
    SyncDataRequest packRequest(ArrayList<SyncDataRecord> syncedBirthday, ArrayList<SyncDataRecord> needToSyncBirthday) {
        SyncDataRequest report = new SyncDataRequest();
        report.account = AccountInfo2.getInstance().getAccount();
        report.accountInfo = new SyncAccountInfo();
        report.accountInfo.accountProto = AccountInfo2.getInstance().toProto();
        report.productId = 1000001;
        report.syncedData = new SyncedDataMap();
        report.syncedData.account = AccountInfo2.getInstance().getAccount();
        // Capacity is sized to the number of synced records, which is also the most entries the
        // map can receive.
        report.syncedData.dataMap = new HashMap<Long, DataVersionInfo>(syncedBirthday.size());
        for (SyncDataRecord s : syncedBirthday) {
            DataVersionInfo value = new DataVersionInfo();
            value.dataVersion = s.header.dataVersion;
            value.md5 = s.header.md5;
            report.syncedData.dataMap.put(s.header.dataId, value);
        }
        // 本地修改的数据
        report.changedList = new ArrayList<SyncDataRecord>(needToSyncBirthday);
        return report;
    }

    private SyncDataRequest buildRequest() {
        ArrayList<BirthdayData> localBirthdayData = birthdayManager.findAll();
        if (localBirthdayData == null || localBirthdayData.isEmpty()) {
            // An empty or null table still produces and sends a request, with an empty dataMap and
            // an empty changedList.
            return packRequest(new ArrayList<SyncDataRecord>(0), new ArrayList<SyncDataRecord>(0));
        } else {
            // 与服务器同步过的数据：之前就与服务器同步过的
            ArrayList<SyncDataRecord> syncedBirthday = new ArrayList<SyncDataRecord>();
            // 本地修改过没有与服务器同步的数据
            ArrayList<SyncDataRecord> needToSyncBirthday = new ArrayList<SyncDataRecord>();
            for (BirthdayData birthdayData : localBirthdayData) {
                SyncDataRecord s = new SyncDataRecord();
                s.header = new SyncDataHeader();
                // The header carries the row's own operation code, its serverId as dataId and its
                // ver as dataVersion; applyOperation reads the same three header fields back on
                // the return path.
                s.header.operation = birthdayData.operation;
                s.header.productId = 1000001;
                s.header.dataId = birthdayData.serverId;
                s.header.dataVersion = birthdayData.ver;

                BirthdayRecordBody op = new BirthdayRecordBody();
                op.name = birthdayData.content;
                op.sourceId = birthdayData.source;
                op.remindMode = birthdayData.remindScheme;

                // Only remind modes 1 and 2 are written to this preference, and any other value
                // leaves it unchanged. Rows are visited in findAll order, so the last row with
                // mode 1 or 2 decides the stored value: for modes 2, 0, 1 the preference ends at
                // 1.
                if (op.remindMode == 1) {
                    SharedPrefsSettings.getInstance().putInt("B_H_M", 1);
                } else if (op.remindMode == 2) {
                    SharedPrefsSettings.getInstance().putInt("B_H_M", 2);
                }

                // Copies the list so removing null does not change the row's own phones.
                if (birthdayData.phones != null && !birthdayData.phones.isEmpty()) {
                    op.phones = new ArrayList<String>(birthdayData.phones);
                    op.phones.remove(null);
                }
                // The date is sent as one string; applyOperation splits it back with
                // parseDateParts and only applies year, month and day when that parse reports a
                // full date.
                op.dateString = BirthdayDateFormatter.toDateString(birthdayData.year, birthdayData.month, birthdayData.day);
                op.calendar = birthdayData.calendar;
                op.isLeapMonth = birthdayData.isLeapMonth;
                op.localUniqueId = birthdayData.localUniqueId;


                JceOutputStream jceOutputStream = new JceOutputStream();
                // UTF-8 is set before writeTo so names and phones serialize as UTF-8;
                // applyPendingItems and applyDeferredItems set the same encoding before readFrom
                // so the text reads back unchanged.
                jceOutputStream.setServerEncoding("UTF-8");
                op.writeTo(jceOutputStream);

                byte[] content = jceOutputStream.toByteArray();
                // The md5 is taken over the raw serialized bytes before encryption. Any field
                // change, even to a phone, changes the hash the server compares.
                s.header.md5 = Md5Utils.md5HexOfBytes(content);
                // The payload uses the default key; the receiving methods call
                // decryptBytesWithDefaultKey on the payload before deserializing it.
                s.payload = EncryptTool.encryptBytesWithDefaultKey(content);
                // A row counts as synced only when operation is 0 and source is positive. For
                // example, rows (operation 0, source 7), (operation 2, source 7) and (operation 0,
                // source 0) give 1 synced and 2 changed.
                if (birthdayData.operation == 0 && birthdayData.source > 0) {
                    syncedBirthday.add(s);
                } else {
                    needToSyncBirthday.add(s);
                }
            }
            return packRequest(syncedBirthday, needToSyncBirthday);
        }
    }

    void requestSync() {
        // Sent as command 7404 with an empty SyncDataResponse as the response type. The callback
        // acts only on command 17404, seqNo 0 and an SyncDataResponse body. Any other response,
        // including a null body, produces no broadcast.
        SharkNetworkManager.getInstance().sendRequestWithCallback(7404, 0, buildRequest(), new SyncDataResponse(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int productId, int cmdId, int seqNo, int resultCode, PrileLia prileLia) {
                        // buildRequest has already run synchronously before the send, so the
                        // request reflects the table as it stood when the intent was handled.
                        if (cmdId == 17404 && seqNo == 0 && prileLia != null && prileLia instanceof SyncDataResponse) {
                            SyncDataResponse callBack = (SyncDataResponse) prileLia;
                            // A non-zero result reports failure and leaves the database untouched.
                            if (callBack.result != 0) {
                                Intent it = new Intent();
                                it.setAction("ACTION_BIRTHDAY_SYNC");
                                it.putExtra("BIRTHDAY_SYNC_RESULT", false);
                                LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(it);
                            } else {
                                // The database writes finish before the success broadcast, so a
                                // receiver that reloads from the DAO on this broadcast sees the
                                // server's changes.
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
    private void handleSyncResult(SyncedDataMap syncedResult, ArrayList<SyncDataRecord> addedBirthday, ArrayList<SyncDataRecord> modifiedBirthday) {
        if (syncedResult != null) {
            for (Map.Entry<Long, DataVersionInfo> entry : syncedResult.dataMap.entrySet()) {
                entry.getKey();
                entry.getValue();
            }
        }
        // Added records are applied before modified ones, but applyOperation dispatches on each
        // record's own header.operation, not on the list the record came from.
        if (addedBirthday != null && !addedBirthday.isEmpty()) {
            applyPendingItems(addedBirthday);
        }
        if (modifiedBirthday != null && !modifiedBirthday.isEmpty()) {
            applyDeferredItems(modifiedBirthday);
        }
    }

    /**
     * Each payload is decrypted and then read into a fresh BirthdayRecordBody. A record whose body
     * fails readFrom is logged and skipped, and the remaining records are still applied.
     */
    private void applyPendingItems(ArrayList<SyncDataRecord> addedBirthday) {
        for (SyncDataRecord record : addedBirthday) {
            JceInputStream jceInputStream = new JceInputStream(EncryptTool.decryptBytesWithDefaultKey(record.payload));
            jceInputStream.setServerEncoding("UTF-8");
            BirthdayRecordBody operator = new BirthdayRecordBody();
            try {
                operator.readFrom(jceInputStream);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            applyOperation(record, operator);
        }
    }

    /**
     * Follows the same decrypt, decode and apply steps as applyPendingItems, this time for the
     * modified list.
     */
    private void applyDeferredItems(ArrayList<SyncDataRecord> modifiedBirthday) {
        for (SyncDataRecord s : modifiedBirthday) {
            JceInputStream jceInputStream = new JceInputStream(EncryptTool.decryptBytesWithDefaultKey(s.payload));
            jceInputStream.setServerEncoding("UTF-8");
            BirthdayRecordBody op = new BirthdayRecordBody();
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
     * Operation 1 adds, 2 modifies and 3 deletes. Any other code is ignored. The stored fields the
     * body does not carry (memory type, star, myself, remaining days, last notice, intimacy, weight,
     * qq) never come from the server; they are copied from the existing row when one is found.
     */
    private void applyOperation(SyncDataRecord s, BirthdayRecordBody op) {
        // The switch reads the server's operation code from the header, not from the body.
        switch (s.header.operation) {
            case 1: {
                BirthdayData addedBirthday = new BirthdayData();
                // An add without a date string stores only a fresh local id, the dataId and operation
                // 3, and applies nothing else. The log marks it ADD DEL.
                if (TextUtils.isEmpty(op.dateString)) {
                    addedBirthday.localUniqueId = new IdGenerator().generate();
                    addedBirthday.operation = 3;
                    addedBirthday.serverId = s.header.dataId;
                    long newId = birthdayManager.insert2(addedBirthday);
                    FileLog.logError("SBIntentService", "_OPERATION_ADD DEL:" + op.name + ", " + newId);
                    return;
                }

                // Without a localUniqueId from the server, a new id is generated and the operation is
                // set to 2, so the next buildRequest puts the row in changedList. With an id,
                // operation keeps the new object's default.
                if (TextUtils.isEmpty(op.localUniqueId)) {
                    addedBirthday.localUniqueId = new IdGenerator().generate();
                    addedBirthday.operation = 2;
                } else {
                    addedBirthday.localUniqueId = op.localUniqueId;
                }
                // The header supplies version, serverId and md5, and the body supplies the rest.
                // buildRequest recomputes md5 from the row's fields and does not read this stored
                // value.
                addedBirthday.source = op.sourceId;
                addedBirthday.ver = s.header.dataVersion;
                addedBirthday.serverId = s.header.dataId;
                addedBirthday.md5 = s.header.md5;
                addedBirthday.content = op.name;

                AtomicInteger cl = new AtomicInteger();
                AtomicInteger ct = new AtomicInteger();
                AtomicInteger cx = new AtomicInteger();
                // parseDateParts fills the three holders with year, month and day and returns
                // whether the string was a full date; when it returns false, those fields keep the
                // new object's defaults.
                boolean isFullDateString = BirthdayDateFormatter.parseDateParts(op.dateString, cl, ct, cx);
                if (isFullDateString) {
                    addedBirthday.year = cl.get();
                    addedBirthday.month = ct.get();
                    addedBirthday.day = cx.get();
                }
                addedBirthday.calendar = op.calendar;
                addedBirthday.isLeapMonth = op.isLeapMonth;
                addedBirthday.remindScheme = op.remindMode;
                // The phone list is stored as received, including a null list when the body has
                // none.
                addedBirthday.phones = op.phones;
                long newId = birthdayManager.insert2(addedBirthday);
                FileLog.logError("SBIntentService", "_OPERATION_ADD " + op.name + ", " + newId);
                // -1 from insert2 is taken as failure. The existing row with this localUniqueId is
                // updated instead, its local reminder fields are kept, and operation 2 queues it for
                // upload.
                if (newId == -1) {
                    // 插入失败时改为更新已有记录，保留其本地字段
                    BirthdayData oldBirthday = birthdayManager.findByUniqueId(addedBirthday.localUniqueId);
                    // When no row has this localUniqueId, the update still runs with only the
                    // server fields, and the eight local fields stay at their defaults.
                    if (oldBirthday != null) {
                        addedBirthday.memoryType = oldBirthday.memoryType;
                        addedBirthday.star = oldBirthday.star;
                        addedBirthday.myself = oldBirthday.myself;
                        addedBirthday.remainDays = oldBirthday.remainDays;
                        addedBirthday.lastNotice = oldBirthday.lastNotice;
                        addedBirthday.intimacy = oldBirthday.intimacy;
                        addedBirthday.weight = oldBirthday.weight;
                        addedBirthday.qq = oldBirthday.qq;
                    }
                    addedBirthday.operation = 2;
                    // The update2 result goes into newId only so that it appears in the log line
                    // below.
                    newId = birthdayManager.update2(addedBirthday);
                    FileLog.logError("SBIntentService", "_OPERATION_ADD UPDATE" + op.name + ", " + newId);
                }
                break;
            }
            case 2: {
                // A modify never inserts: it builds a full row from the server body and hands it
                // to update2, leaving operation at the new object's default.
                BirthdayData modifiedBirthday = new BirthdayData();
                modifiedBirthday.source = op.sourceId;
                modifiedBirthday.ver = s.header.dataVersion;
                modifiedBirthday.md5 = s.header.md5;
                modifiedBirthday.serverId = s.header.dataId;
                modifiedBirthday.content = op.name;

                AtomicInteger cl = new AtomicInteger();
                AtomicInteger ct = new AtomicInteger();
                AtomicInteger cx = new AtomicInteger();
                boolean isFullDateString = BirthdayDateFormatter.parseDateParts(op.dateString, cl, ct, cx);
                if (isFullDateString) {
                    modifiedBirthday.year = cl.get();
                    modifiedBirthday.month = ct.get();
                    modifiedBirthday.day = cx.get();
                }

                // A missing localUniqueId gets a fresh id. findByUniqueId below then finds no row,
                // so the local fields are not copied and stay at their defaults.
                if (TextUtils.isEmpty(op.localUniqueId)) {
                    modifiedBirthday.localUniqueId = new IdGenerator().generate();
                } else {
                    modifiedBirthday.localUniqueId = op.localUniqueId;
                }
                modifiedBirthday.calendar = op.calendar;
                modifiedBirthday.isLeapMonth = op.isLeapMonth;
                modifiedBirthday.remindScheme = op.remindMode;
                modifiedBirthday.phones = op.phones;
                // The lookup is by localUniqueId, so the local-only fields survive only when the
                // server echoes the id the device sent.
                BirthdayData oldBirthday = birthdayManager.findByUniqueId(modifiedBirthday.localUniqueId);
                if (oldBirthday != null) {
                    modifiedBirthday.memoryType = oldBirthday.memoryType;
                    modifiedBirthday.star = oldBirthday.star;
                    modifiedBirthday.myself = oldBirthday.myself;
                    modifiedBirthday.remainDays = oldBirthday.remainDays;
                    modifiedBirthday.lastNotice = oldBirthday.lastNotice;
                    modifiedBirthday.intimacy = oldBirthday.intimacy;
                    modifiedBirthday.weight = oldBirthday.weight;
                    modifiedBirthday.qq = oldBirthday.qq;
                }
                int newDataId = birthdayManager.update2(modifiedBirthday);
                FileLog.logError("SBIntentService", "_OPERATION_MODIFY " + op.localUniqueId + ", " + op.name + ", " + newDataId);
                break;
            }
            case 3: {
                // The delete runs twice, once by the body's localUniqueId and once by the header's
                // dataId, so the row is removed whichever key matches. For example, a row known
                // only by its serverId logs delCnt 0 and delCnt2 1.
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
