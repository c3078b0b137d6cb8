package app.crypto;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import crypto.DynamicKey;

/**
 * Safe-mode key check for the SD card screens. The key is the one the user identity exchange
 * (UserIdentityProcessor) decrypts into DynamicKey: the session key R2 and the token T3. A
 * request succeeds only when both are there.
 */
public class CryptoManager {

    private static final String TAG = "CryptoManager";

    private static volatile CryptoManager instance;

    private KeyCallback callback;

    /**
     * Told once per requestKey whether the key is ready.
     */
    public interface KeyCallback {
        void onResult(boolean success);
    }

    private CryptoManager() {
    }

    public static CryptoManager getInstance() {
        if (instance == null) {
            synchronized (CryptoManager.class) {
                if (instance == null) {
                    instance = new CryptoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set before requestKey. The callback is dropped after it is told, so the singleton keeps no
     * screen alive.
     */
    public synchronized void setCallback(KeyCallback callback) {
        this.callback = callback;
    }

    public void requestKey() {
        byte[] key = DynamicKey.getKeyR2();
        String token = DynamicKey.getT3();
        boolean success = key != null && key.length > 0 && !StringUtil.isBlank(token);
        FileLog.logInfo(TAG, "requestKey() success = " + success);

        KeyCallback target;
        synchronized (this) {
            target = callback;
            callback = null;
        }
        if (target != null) {
            target.onResult(success);
        }
    }
}
