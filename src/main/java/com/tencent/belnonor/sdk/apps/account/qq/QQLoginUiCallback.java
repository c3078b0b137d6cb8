/*
 * Callback set for login UI events: start, verification needed, finish, an Intent to launch,
 * errors and stop.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import android.content.Intent;

public interface QQLoginUiCallback {
    
    void onStart();
    
    void onNeedVerify(byte[] sigKey, String leftUrl);
    
    void onFinish();
    
    void onIntent(Intent intent);
    
    void onError(int errCode);
    
    void onStop();
}
