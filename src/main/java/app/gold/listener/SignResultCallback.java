package app.gold.listener;

import app.gold.data.SignResult;

/**
 * 签到回调
 */

public interface SignResultCallback {
    /**
     * GoldManager uses this for both normal and patch sign-in.
     */
    void onSignResult(int retCode, SignResult signResult);
}
