package app.intent;

import android.content.Intent;

/**
 * Intent 回调接口 — 接收 Intent 数据回调
 */
public interface IntentCallback {

    /**
     * Intent 数据回调
     *
     * @param value 接收到的 Intent
     */
    void onIntent(Intent value);
}
