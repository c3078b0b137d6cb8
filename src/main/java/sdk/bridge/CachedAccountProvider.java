package sdk.bridge;

import app.gold.api.GoldApi;
import app.gold.api.GoldCallback;
import app.gold.api.GoldState;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.wscl.wslib.platform.FileLog;
import belvinix.GoldModules;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 账号缓存
 *
 */
public class CachedAccountProvider implements GoldApi {

    /**
     * Set on the first successful queryState and never cleared, so later account changes are not picked up by
     * this instance.
     */
    private GoldState cachedAccount;

    @Override
    public void requestGold(String string, String requestCode, GoldCallback callback) {

    }

    /**
     * 获取Gold账号信息，已缓存时直接返回缓存，否则从HealthLoginManager读取并缓存
     *
     * @return Gold账号信息
     */
    @Override
    public GoldState queryState(AtomicBoolean cancelConnectingFlag) {
        // Locks on GoldModules.class, so any other code locking that class is serialized with this
        // lookup.
        synchronized (GoldModules.class) {
            FileLog.logInfoByObject(this, "getAccountInfo ");
            if (cachedAccount == null) {
                String uin = HealthLoginManager.getInstance().getAccount();
                String openId = HealthLoginManager.getInstance().getLocalLoginKey();
                cachedAccount = new GoldState();
                try {
                    // A non-numeric uin makes Long.valueOf throw before message is set. That
                    // partial state is returned but not cached.
                    cachedAccount.timestamp = Long.valueOf(uin);
                    cachedAccount.message = openId;
                } catch (Exception e) {
                    e.printStackTrace();
                    GoldState partial = cachedAccount;
                    cachedAccount = null;
                    return partial;
                }
            }

            return cachedAccount;
        }
    }
}
