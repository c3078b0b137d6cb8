/*
 * Bridges the GoldApi login and account calls to HealthLoginManager: requestGold runs its login
 * check and reports the outcome, and queryState turns the stored session into a GoldState.
 */
package sdk.bridge;

import app.AppContext;
import app.gold.api.GoldApi;
import app.gold.api.GoldCallback;
import app.gold.api.GoldState;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.wscl.wslib.platform.FileLog;
import garvonor.GarvoNor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 登陆、获取账号信息
 *
 */
public class LoginHandler implements GoldApi {
    @Override
    public void requestGold(final String token, String code, final GoldCallback callback) {
        FileLog.logError(toString(), "gotoLogin!!!");
        // The boolean result of checkAndLogin is relayed unchanged to the caller's callback.
        HealthLoginManager.getInstance().checkAndLogin(AppContext.context, new HealthLoginManager.LoginCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                callback.onResult(isSuccess);
            }
        });
    }

    @Override
    public GoldState queryState(AtomicBoolean cancelConnectingFlag) {
        FileLog.logInfoByObject(this.getClass(), "getAccountInfo...");
        GarvoNor belviNixAccount = HealthLoginManager.getInstance().loadSession();
        // Returns null when there is no stored session or it fails its validity check, so callers
        // must treat null as no account.
        if (belviNixAccount == null || !belviNixAccount.isValid()) {
            FileLog.logInfoByObject(this.getClass(), "getAccountInfo...null belviNixAccount=" + belviNixAccount);
            return null;
        }
        GoldState state = new GoldState();
        // The session's uin goes into timestamp and its openId into message.
        state.timestamp = belviNixAccount.uin;
        state.message = belviNixAccount.openId;

        FileLog.logInfoByObject(this.getClass(), "getAccountInfo..." + state.timestamp + " " + state.message);
        return state;
    }
}
