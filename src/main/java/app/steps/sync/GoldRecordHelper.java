/*
 * Queries and sets a per-account reward record on the server through two requests. Both methods
 * fill the same account fields: account, login key, version code, synced text, client id and
 * sub-account, with extra left empty. They send these through SharkNetworkManager and collapse
 * every outcome into one boolean on the supplied callback. A transport error, a null response or a
 * non-zero server code all report false.
 */
package app.steps.sync;

import androidx.annotation.NonNull;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.AppContext;
import app.jce3.AppInfo;
import app.jce3.AppInfoCarrier;
import app.jce3.AppInfoRef;
import app.jce3.FlagState;
import app.jce3.IntValue;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

public class GoldRecordHelper {

    public interface GetGoldCallback {

        /**
         * @param result 服务器返回成功且未领取时为 true
         */
        void onGetResult(boolean result);
    }

    /**
     * The result is true only when errCode is 0, a response arrived, its code is 0 and its enabled
     * flag is false.
     */
    public static void queryGoldRecord(String subAccount, String account, String loginKey, @NonNull final GetGoldCallback callback) {
        AppInfoRef req = new AppInfoRef();
        req.accountInfo = new AppInfo();
        req.accountInfo.account = account;
        req.accountInfo.level = DeviceInfoFacade.getVersionCode(AppContext.context);
        req.accountInfo.loginKey = loginKey;
        // extra is left empty here, unlike StepSyncHelper.buildAccount, which copies the account
        // into it.
        req.accountInfo.extra = "";

        req.accountInfo.syncedText = ConfigFacade.getSyncedText();
        req.accountInfo.clientId = PlatformInfo.getClientId();
        req.accountInfo.subAccount = subAccount;
        // The empty FlagState is passed as the object the reply is decoded into, and onFinish
        // later casts it back.
        SharkNetworkManager.getInstance()
                .sendRequestWithCallback(7189, req, new FlagState(),
                        new ResponseCallback() {
                            @Override
                            public void onFinish(int seq, int cmd, int errCode, int errType,
                                                 PrileLia resp) {
                                FileLog.logInfoByObject(GoldRecordHelper.class,
                                        "getGoldRecord onFinish " + errCode);
                                if (errCode == 0 && resp != null) {
                                    FlagState data = (FlagState) resp;
                                    int status = data.code;
                                    // enabled is logged as isReceive; a true value turns into a
                                    // false result.
                                    boolean isReceive = data.enabled;
                                    FileLog.logInfoByObject(GoldRecordHelper.class,
                                            "getGoldRecord " + status + " isReceive=" + isReceive);
                                    // Example: code 0 with enabled false gives true. Code 0 with
                                    // enabled true, or any non-zero code, gives false.
                                    if (data.code == 0) {
                                        callback.onGetResult(!data.enabled);
                                    } else {
                                        callback.onGetResult(false);
                                    }
                                } else {
                                    callback.onGetResult(false);
                                }
                            }
                        });
    }

    public interface SetGoldCallback {

        /**
         * @param result true: 设置成功
         */
        void onSetResult(boolean result);
    }

    /**
     * Reports true only when the reply decodes to an IntValue whose value is 0.
     */
    public static void setGoldRecord(String subAccount, String account, String loginKey,
                                     @NonNull final SetGoldCallback callback) {
        AppInfoCarrier req = new AppInfoCarrier();
        req.accountInfo = new AppInfo();
        req.accountInfo.account = account;
        req.accountInfo.level = DeviceInfoFacade.getVersionCode(AppContext.context);
        req.accountInfo.loginKey = loginKey;
        // Same field population as queryGoldRecord; only the request and response types differ.
        req.accountInfo.extra = "";

        req.accountInfo.syncedText = ConfigFacade.getSyncedText();
        req.accountInfo.clientId = PlatformInfo.getClientId();
        req.accountInfo.subAccount = subAccount;
        // IntValue is the response prototype. Any errCode other than 0, or a null reply, reports
        // false without reading it.
        SharkNetworkManager.getInstance()
                .sendRequestWithCallback(7190, req,
                        new IntValue(), new ResponseCallback() {
                            @Override
                            public void onFinish(int seq, int cmd, int errCode, int errType,
                                                 PrileLia resp) {
                                FileLog.logInfoByObject(GoldRecordHelper.class,
                                        "setGoldRecord onFinish " + errCode);
                                if (errCode == 0 && resp != null) {
                                    IntValue data = (IntValue) resp;
                                    if (data.value == 0) {
                                        callback.onSetResult(true);
                                    } else {
                                        callback.onSetResult(false);
                                    }
                                } else {
                                    callback.onSetResult(false);
                                }
                            }
                        });
    }

}
