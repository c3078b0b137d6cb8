/*
 * Splits post-login setup into two background jobs that finish in any order and meet in one
 * synchronized method. execute obtains a guid off the caller's thread and checks the user identity
 * with it; only an identity result of 0 starts the jobs. One job checks or downloads the map table
 * and fetches its own guid; the other counts cloud records through ContactRecordCounter, with this
 * object as observer. Each job fills one tri-state Boolean field, and the decision runs once
 * neither field is null.
 */
package app.fendevio;

import android.os.Handler;
import android.os.Message;

import account.AccountInfo2;
import account.AccountInfoApi;

import account.login2.ContactRecordCounter;
import account.login2.UserIdentityProcessor;

import accountsecurity.AccountBindChecker;

import executor.BackgroundExecutor;

import login.LoginStep;

import logincallback.SalesInitCallback;

import app.device.ConfigFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.ui.util.SyncInitUtil;

import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.accesslayer.MapShareModel;
import com.tencent.wscl.wslib.platform.FileLog;

import contactsync2.ContactMapSyncer;

/**
 * 登录后获取 guid 并校验用户身份，然后下载 map 表、查询云端记录数，
 * 两个结果都返回后决定是否需要跑初始化，并回调结果。
 */
public class SalesInitializer implements LoginStep, IGetRecordNumObserver {

    /**
     * Null means the map job has not reported in this round; true or false is its outcome, set
     * only inside handleRecordNumOrMapFinish.
     */
    private Boolean isMapAvailable;
    /**
     * Null until getRecordNumFinished reports this round's count result; true means msg.arg1 was
     * 0.
     */
    private Boolean isRecordNumSucc;
    private SalesInitCallback callback;
    private static final String TAG = "a";

    public SalesInitializer(SalesInitCallback callback) {
        FileLog.logInfo(TAG, "sales_init initializer");
        this.callback = callback;
    }


    /**
     * Returns as soon as the Runnable is queued; the callback later fires from whichever thread
     * delivers the identity result or the final decision.
     */
    @Override
    public void execute() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(final String guid) {
                        FileLog.logInfo(TAG, "login_info \u5f00\u59cb\u4e0b\u8f7dMap\u8868\u3001\u62c9\u4e91\u7aef\u8d44\u6599 LoginWithDownloadMapAndServerContactNumTask guid = " + guid);
                        UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                            @Override
                            public void onResult(int result) {
                                FileLog.logInfo(TAG, "login_info getUserIdentity() result ret = " + result);
                                // Any non-zero identity result aborts before either job starts and
                                // is forwarded unchanged, so callers may receive codes other than
                                // 1 and 2.
                                if (result == 0) {
                                    FileLog.logInfo(TAG, "login_info getUserIdentity\u6210\u529f");
                                    // false means the record count job skips the bind info
                                    // request.
                                    handleUserIdentity(false);
                                } else {
                                    FileLog.logError(TAG, "login_info getUserIdentity\u8fd4\u56de\u9519\u8bef\uff0c\u7ec8\u6b62\u4efb\u52a1");
                                    if (callback != null) callback.onResult(result);
                                }
                            }
                        });
                    }
                });
            }
        });

    }

    private void handleUserIdentity(final boolean needBindInfo) {
        // Both halves are cleared before the jobs start, so the decision waits for a fresh report
        // from each of the two jobs below.
        isMapAvailable = null;
        isRecordNumSucc = null;
        // The two calls only queue work, so map download and record counting run concurrently.
        checkAndDownloadMap3();
        queryRecordNum(needBindInfo);
    }

    /**
     * The guid is fetched again here. RESULT_SUCCESS counts as map available.
     * RESULT_SERVER_BUSY (server code 26000: the cloud needs no map download) depends on whether
     * the local map for this account is valid. Any other result counts as unavailable.
     */
    private void checkAndDownloadMap3() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final MapShareModel mapShareModel = new MapShareModel();
                final AccountInfoApi accountInfo = AccountInfo2.getInstance();
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(final String guid) {
                        FileLog.logInfo(TAG, "login_info checkAndDownloadMap guid = " + guid);
                        String account = accountInfo.getAccount();
                        FileLog.logInfo(TAG, "login_info account = " + account);
                        mapShareModel.fillRequest(account, accountInfo.getAccountType(), accountInfo.getLoginKey(), 1, guid);
                        // Runs synchronously inside the guid callback, and its int result selects
                        // one of the three branches below.
                        int result = mapShareModel.checkAndDownloadMap2();
                        FileLog.logInfo(TAG, "login_info checkAndDownloadMap() result = " + result);

                        if (result == MapShareModel.RESULT_SUCCESS) {
                            FileLog.logInfo(TAG, "login_info map\u8868\u4e0b\u8f7d\u6210\u529f");
                            // Passing null for recordNumSucc leaves the record count half as it
                            // is.
                            handleRecordNumOrMapFinish(true, null);

                            if (ConfigFacade.isDebugSwitch()) {
                                FileLog.logInfo(TAG, "login_info map\u8868\u4e0b\u8f7d\u6210\u529f");
                            }
                        } else if (result == MapShareModel.RESULT_SERVER_BUSY) {
                            boolean valid = new ContactMapSyncer(account).isValid();
                            if (valid) {
                                FileLog.logInfo(TAG, "login_info map\u8868Ok,\u4e0d\u9700\u8981\u8dd1\u521d\u59cb\u5316");
                                handleRecordNumOrMapFinish(true, null);
                            } else {
                                FileLog.logInfo(TAG, "login_info map\u8868\u4e0dOk,\u9700\u8981\u8dd1\u521d\u59cb\u5316");
                                handleRecordNumOrMapFinish(false, null);
                            }
                            if (ConfigFacade.isDebugSwitch()) {
                                FileLog.logInfo(TAG, "login_info \u4e91\u7aef\u8fd4\u56de\u4e0d\u9700\u8981\u4e0b\u8f7dmap\u8868");
                            }
                        } else {
                            FileLog.logInfo(TAG, "login_info map\u8868\u4e0b\u8f7d\u5931\u8d25");
                            handleRecordNumOrMapFinish(false, null);
                            if (ConfigFacade.isDebugSwitch()) {
                                FileLog.logInfo(TAG, "login_info map\u8868\u4e0b\u8f7d\u5931\u8d25");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * With needBindInfo true, bind info is requested first with a null Handler, on the same
     * background thread, before counting starts.
     */
    private void queryRecordNum(final boolean needBindInfo) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (needBindInfo) {
                    FileLog.logInfo(TAG, "getRecordNum() get bind info");
                    AccountBindChecker accountBindChecker = new AccountBindChecker();
                    accountBindChecker.requestBindInfo2((Handler) null);
                }
                // The count result comes back through getRecordNumFinished, because this object is
                // passed as the observer.
                new ContactRecordCounter(SalesInitializer.this).start();
            }
        });
    }

    /**
     * getRecordNumFinished
     *
     * @param msg Message
     */
    @Override
    public void getRecordNumFinished(final Message msg) {
        // A null message, or one whose what is not 1, is ignored, so isRecordNumSucc stays null
        // and no decision or callback follows.
        if (msg == null) {
            return;
        }
        if (msg.what == 1) {
            // arg1 of 0 counts as success; any other value counts as failure.
            if (msg.arg1 == 0) {
                FileLog.logInfo(TAG, "getRecordNumFinished() RESULT_TYPE._RESULT_SUCC true");
                handleRecordNumOrMapFinish(null, true);
            } else {
                FileLog.logInfo(TAG, "getRecordNumFinished() RESULT_TYPE._RESULT_SUCC false");
                handleRecordNumOrMapFinish(null, false);
            }
        }
    }

    /**
     * Synchronized because the map job and the record count observer call it from different
     * threads. Example: the map job reports (false, null), so the fields become false and null and
     * it returns; then the count reports (null, true), both are set, init sync is flagged,
     * recovery init is requested and the callback receives 1.
     */
    private synchronized void handleRecordNumOrMapFinish(Boolean mapAvailable, Boolean recordNumSucc) {
        FileLog.logInfo(TAG, "sales_init handleRecordNumOrGetMapFinish isMapAvail:isRecordNumSucc = " + mapAvailable + ":" + recordNumSucc);

        // Null arguments never overwrite a half that has already been reported.
        if (mapAvailable != null) isMapAvailable = mapAvailable;
        if (recordNumSucc != null) isRecordNumSucc = recordNumSucc;

        if (isMapAvailable == null || isRecordNumSucc == null) return;
        // 都不为null，说明结果都已经给回来了，可以做决策了

        FileLog.logInfo(TAG, "mIsMapAvail:mIsRecordNumSucc = " + isMapAvailable + ":" +
                isRecordNumSucc);

        if (isMapAvailable) {
            FileLog.logInfo(TAG, "sales_init 不需要跑初始化");
            SyncInitUtil.setNeedRunInitSync(false);
        } else {
            FileLog.logInfo(TAG, "sales_init 需要跑初始化");
            SyncInitUtil.setNeedRunInitSync(true);
            // Recovery init is requested only when the map is unavailable.
            BackgroundServiceClient.getInstance().requestLoadRecoverInit2();
        }

        // The code depends only on the record count outcome: 1 for success, 2 for failure. Map
        // availability only sets the sync-init flag.
        if (callback != null) callback.onResult(isRecordNumSucc ? 1 : 2);

    }
}
