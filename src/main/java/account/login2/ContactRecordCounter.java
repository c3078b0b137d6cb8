/*
 * Asks the server for record counts of contacts, SMS and call logs and caches them in static
 * fields shared by all instances, guarded by the class lock. start resets the retry count and
 * calls requestRecordNum. That method rejects an empty or "BELNONOR" login key with arg1 2;
 * otherwise it gets a GUID asynchronously and sends command 7040. LoginResponseListener parses the
 * reply into the static counts and reports to the observer. When the reply's code is 2 and fewer
 * than three requests have gone out, it refreshes the login key and, on success, sends the request
 * again instead of notifying. fetchRecordNums is a separate path on command 7043; its reply goes
 * straight to the observer with what 2.
 */
package account.login2;

import android.os.Message;
import android.text.TextUtils;

import account.AccountApiProvider;
import protocol.AccountInfo2;
import protocol.ContactRecordNumRequest;
import protocol.ContactRecordNumResponse;
import protocol.RecordNumItem;
import protocol.RecordNumRequest;
import protocol.RecordNumResponse;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.sdk.utils.GuidManager;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.Logger;

import app.report2.SoftUseUploadController;

import java.util.ArrayList;

public class ContactRecordCounter {

    private final static String TAG = "d";

    //联系人服务器总数及总差异操作数
    private static int serverContactNum = -1;//!< 服务器上联系人数量

    /**
     * Stays null when the private constructor is used; every notification is then skipped.
     */
    private IGetRecordNumObserver observer = null;

    private static int serverAddCount = -1;//!< 服务器联系人新增数量

    private static int serverMdfCount = -1;//!< 服务器联系人修改数量

    private static int serverDelCount = -1;//!< 服务器联系人删除数量

    //短信数量
    private static int serverSmsNum = -1;

    //通话记录数量
    private static int serverCallLogNum = -1;

    /**
     * Counts the requests sent in one start() round, including retries after a key refresh. It is
     * per instance, so separate counters have separate retry limits.
     */
    private int callCount = 0;// 调用次数

    private ContactRecordCounter() {

    }

    public ContactRecordCounter(IGetRecordNumObserver observer) {

        this.observer = observer;

    }

    /**
     * 清空缓存
     */
    public static void clearCache() {
        // Uses the same lock as the getters and the reply parser, so a reset cannot interleave
        // with a reply being written.
        FileLog.logInfo(TAG, "clearCache");

        synchronized (ContactRecordCounter.class) {
            serverContactNum = -1;
            serverAddCount = -1;
            serverMdfCount = -1;
            serverDelCount = -1;

            // 短信数量
            serverSmsNum = -1;

            // 通话记录
            serverCallLogNum = -1;

        }
    }

    /**
     * 云端联系人总数
     */
    public static int getServerContactNum() {
        // The lock matches the one LoginResponseListener holds while writing, so a reader never
        // sees a half-updated set of counts.
        synchronized (ContactRecordCounter.class) {
            return serverContactNum;
        }
    }

    /**
     * 短信总数
     *
     */
    public static int getServerSmsNum() {
        synchronized (ContactRecordCounter.class) {
            return serverSmsNum;
        }
    }

    /**
     * 通话记录总数
     *
     */
    public static int getServerCallLogNum() {
        synchronized (ContactRecordCounter.class) {
            return serverCallLogNum;
        }
    }

    public static void setServerContactNum(int contactNum) {
        // Only the contact total is overwritten; the add, modify and delete counts keep their
        // values.
        FileLog.logInfo(TAG, "setServerContactNum " + contactNum);

        synchronized (ContactRecordCounter.class) {
            serverContactNum = contactNum;
        }
    }

    /**
     * 新增联系人数
     */
    public static int getServerAddCount() {
        synchronized (ContactRecordCounter.class) {
            return serverAddCount;
        }
    }

    /**
     * 获取修改联系人数
     */
    public static int getServerMdfCount() {
        synchronized (ContactRecordCounter.class) {
            return serverMdfCount;
        }
    }

    /**
     * 获取删除联系人数
     */
    public static int getServerDelCount() {
        synchronized (ContactRecordCounter.class) {
            return serverDelCount;
        }
    }

    /**
     * 获取联系人总数和联系人变化的总数等信息
     */
    public void start() {
        // Resetting here gives each new round the full retry allowance, because requestRecordNum
        // increments the counter.
        callCount = 0;
        requestRecordNum();
    }

    /**
     * 向服务器发送请求
     */
    private void requestRecordNum() {
        // The count goes up before the key check, so an immediate expired-key result also uses up
        // an attempt.
        callCount++;
        final Message msg = Message.obtain();
        msg.what = 1;
        // An empty key or the literal "BELNONOR" both count as expired. Each case reports its own
        // counter before notifying.
        if (TextUtils.isEmpty(AccountApiProvider.getAccount().getLoginKey())) {
            FileLog.logInfo(TAG, "getLoginKey  == null");
            Logger.i(TAG + "    getLoginKey  == null  RESULT_LOGINKEY_EXPIRED");

            msg.arg1 = 2;
            SoftUseUploadController.reportCount(31871, false);
            if (observer != null) {
                observer.getRecordNumFinished(msg);
            }
        } else if (AccountApiProvider.getAccount().getLoginKey().equals("BELNONOR")) {
            FileLog.logInfo(TAG, "getLoginKey  == BELNONOR");
            Logger.i(TAG + "    getLoginKey  == BELNONOR   RESULT_LOGINKEY_EXPIRED");

            msg.arg1 = 2;
            SoftUseUploadController.reportCount(31872, false);
            if (observer != null) {
                observer.getRecordNumFinished(msg);
            }
        } else {
            // The request is built inside the callback, so the account and IMEI are read when the
            // GUID arrives, not when this method runs.
            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                @Override
                public void onGuid(String guid) {
                    RecordNumRequest request = new RecordNumRequest();
                    request.account = AccountApiProvider.getAccount().toProto();
                    request.imei = PlatformInfo.getImei();
                    FileLog.logInfo(TAG, "request.imei = " + request.imei);
                    request.type = 2;
                    // Types 1, 3 and 5 are the item types LoginResponseListener parses: contacts,
                    // SMS and call logs.
                    ArrayList<Integer> arrayList = new ArrayList<Integer>(3);
                    arrayList.add(1);
                    arrayList.add(3);
                    arrayList.add(5);
                    request.types = arrayList;
                    request.guid = guid;
                    FileLog.logInfo(TAG, "request.guid = " + request.guid);
                    // The stored GUID is sent as oldGuid next to the fresh one from the callback;
                    // null is replaced by an empty string.
                    String oldGuid = GuidManager.getGuid();
                    FileLog.logInfo(TAG, "constructRequestData() oldGuid = " + oldGuid);
                    request.oldGuid = oldGuid == null ? "" : oldGuid;

                    // The reply goes to LoginResponseListener, which updates the static counts and
                    // handles retries.
                    SharkNetworkManager.getInstance().sendRequestWithCallback(
                        7040, 0, request,
                        new RecordNumResponse(), new LoginResponseListener());
                }
            });

        }
    }

    /**
     * This path has no login-key check, does not change callCount and does not touch the static
     * cache.
     */
    public void fetchRecordNums(ArrayList<Integer> types, String lastGuid) {
        ContactRecordNumRequest request = buildRequest(
            AccountApiProvider.getAccount().toProto(), PlatformInfo.getImei(), types, lastGuid);

        SharkNetworkManager.getInstance().sendRequestWithCallback(
            7043,
            0, request, new ContactRecordNumResponse(), new RecordNumResponseListener());
    }

    private ContactRecordNumRequest buildRequest(AccountInfo2 accountInfo2, String imei, ArrayList<Integer> types, String lastGuid) {
        ContactRecordNumRequest request = new ContactRecordNumRequest();
        request.account = accountInfo2;
        request.imei = imei;
        request.types = types;
        request.guid = lastGuid;
        return request;
    }

    private final class RecordNumResponseListener implements ResponseCallback {

        @Override
        public void onFinish(int reqId, int cmd, int errCode, int flag, PrileLia rspData) {
            Message msg = Message.obtain();
            // what 2 separates these replies from the what 1 messages of the start() path on the
            // same observer.
            msg.what = 2;
            if (errCode == 0 && rspData != null && rspData instanceof ContactRecordNumResponse) {
                ContactRecordNumResponse response = (ContactRecordNumResponse)rspData;
                msg.arg1 = response.resultCode;
                msg.obj = response.data;
            } else {
                // Failures here are 602, while the start() path uses 601 for the same case.
                msg.arg1 = 602;
            }
            if (observer != null) {
                observer.getRecordNumFinished(msg);
            }
        }
    }

    private final class LoginResponseListener implements ResponseCallback {

        @Override
        public void onFinish(int reqId, int cmd, int errCode, int flag, PrileLia rspData) {
            FileLog.logInfo(TAG, "login_info onFinish retCode=" + errCode);
            Logger.i(TAG + "    GetRecordNumNetworkListener ：onFinish");
            Logger.i(TAG + "    login_info onFinish retCode=" + errCode);
            Message msg = Message.obtain();
            msg.what = 1;
            /* 一、判断服务器是否返回数据，并在返回时获取服务器总数据以及变数据的操作条数 */
            if (rspData == null || errCode != 0 || !(rspData instanceof RecordNumResponse)) {
                // On a transport failure the cached counts are left as they were.
                msg.arg1 = 601;
            } else {// 得到有效的返回包

                RecordNumResponse response = (RecordNumResponse)rspData;

                // The server's result code is passed on as it is; a value of 2 triggers the key
                // refresh below.
                msg.arg1 = response.resultCode;
                ArrayList<RecordNumItem> items = response.items;

                // A null item list leaves all cached counts unchanged.
                if (items != null) {
                    synchronized (ContactRecordCounter.class) {
                        // Only the contact counts are reset. Example: a reply with just a type-3
                        // item sets the contact counts to -1, updates the SMS count and leaves the
                        // call log count unchanged.
                        serverContactNum = -1;
                        serverAddCount = -1;
                        serverMdfCount = -1;
                        serverDelCount = -1;
                        // 遍历返回包,找出关注的db
                        for (RecordNumItem db : items) {
                            // If several type-1 items arrive, the last one wins.
                            if (db.type == 1) { // 联系人
                                FileLog.logInfo(TAG, "db.totalCount=" + db.count);
                                serverContactNum = db.count;
                                serverAddCount = db.addCount;
                                serverMdfCount = db.mdfCount;
                                serverDelCount = db.delCount;
                                Logger.i(TAG + "    mServerContactNum ："
                                    + Integer.toString(serverContactNum));
                                Logger.i(TAG + "    mServerAddCount ："
                                    + Integer.toString(serverAddCount));
                                Logger.i(TAG + "    mServerMdfCount ："
                                    + Integer.toString(serverMdfCount));
                                Logger.i(TAG + "    mServerDelCount ："
                                    + Integer.toString(serverDelCount));
                                FileLog.logInfo(TAG, "***********************");
                                FileLog.logInfo(TAG, "mServerContactNum="
                                    + serverContactNum);
                                FileLog.logInfo(TAG, "mServerAddCount=" + serverAddCount);
                                FileLog.logInfo(TAG, "mServerDelCount=" + serverDelCount);
                                FileLog.logInfo(TAG, "mServerMdfCount=" + serverMdfCount);
                                FileLog.logInfo(TAG, "***********************");
                                FileLog.logDebug("contactrefresh", "mServerContactNum:" + serverContactNum);

                            } else if (db.type == 3) { // 短信

                                serverSmsNum = db.count;
                                FileLog.logInfo(TAG, "mServerSmsNum:" + serverSmsNum);

                            } else if (db.type == 5) { // 通话记录

                                serverCallLogNum = db.count;
                                FileLog.logInfo(TAG, "mServerCallLogNum:" + serverCallLogNum);
                            }
                        }
                    }
                }

            }

            /* 二、返回处理的总数给Controller */
            if (callCount < 3) {
                // Retries are only possible while callCount is below 3. Trace: start makes it 1,
                // and two refresh retries bring it to 3. After that, another code-2 reply goes
                // straight to the observer.
                if (msg.arg1 == 2) {
                    FileLog.logDebug("contactrefresh", "RESULT_TYPE._RESULT_LOGINKEY_EXPIRED mCallNum:" + callCount);
                    FileLog.logInfo(TAG, "RESULT_TYPE._RESULT_LOGINKEY_EXPIRED mCallNum:" + callCount);
                    Logger.i(TAG + "    msg.arg1 == RESULT_TYPE._RESULT_LOGINKEY_EXPIRED");
                    // 数据中心
                    SoftUseUploadController.reportCount(31806, false);

                    // Without a refresh key no retry is possible, so the code-2 message is
                    // reported at once.
                    if (TextUtils.isEmpty(AccountApiProvider.getAccount().getLoginRefreshKey())) {
                        Logger.i(TAG + "    getLoginRefreshKey == NULL");
                        SoftUseUploadController.reportCount(31888, false);
                        if (observer != null) {
                            observer.getRecordNumFinished(msg);
                        }
                    } else {
                        Logger.i(TAG + "    getLoginRefreshKey != NULL  doRefreshLoginKey");
                        // 刷新
                        LoginKeyRefresher.getInstance().refreshLoginKey(new LoginKeyRefresher.RefreshCallback() {
                            // On success the observer is not notified here; it hears from the
                            // retried request's own reply.
                            @Override
                            public void onResult(int resp) {
                                FileLog.logInfo(TAG, "doGetRecordNumOfContact()  _RESULT_LOGINKEY_EXPIRED resp = " + resp);
                                FileLog.logDebug("contactrefresh", "doGetRecordNumOfContact()  _RESULT_LOGINKEY_EXPIRED resp = " + resp);
                                Logger.i(TAG + "    doRefreshLoginKey result ");
                                if (resp == 0) {
                                    SoftUseUploadController.reportCount(31807, false);

                                    FileLog.logInfo(TAG, " _RESULT_LOGINKEY_EXPIRED resp == RESULT_SUCC");

                                    Logger.i(TAG
                                        + "    doRefreshLoginKey result  RESULT_LOGINKEY_EXPIRED resp == RESULT_SUCC");
                                    // The retry reuses this instance, so callCount keeps rising
                                    // toward the limit. This reply's msg is dropped.
                                    requestRecordNum();

                                } else {
                                    Logger.i(TAG
                                        + "    doRefreshLoginKey result  RESULT_LOGINKEY_EXPIRED resp == RESULT_FAIL");
                                    SoftUseUploadController.reportCount(31808, false);
                                    if (observer != null) {
                                        // When the refresh fails, the original message with arg1 2
                                        // is reported.
                                        observer.getRecordNumFinished(msg);
                                    }
                                }
                            }

                        });
                    }

                } else {
                    // Any result other than 2 is reported at once, with no retry.
                    if (observer != null) {
                        observer.getRecordNumFinished(msg);
                    }
                }
            } else {
                if (observer != null) {
                    observer.getRecordNumFinished(msg);
                }
            }
        }
    }

}
