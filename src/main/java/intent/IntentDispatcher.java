package intent;

import android.content.Intent;

/**
 * Intent 分发接口。
 */
public interface IntentDispatcher {

    /**
     * 按请求码发起请求，结果通过回调返回。
     *
     * @param requestCode 请求码
     * @param callback    结果回调
     */
    void dispatch(int requestCode, IntentCallback callback);

    /**
     * Intent 结果回调接口。
     */
    interface IntentCallback {
        /**
         * Intent 返回结果。
         *
         * @param resultCode 结果码
         * @param data       返回的 Intent
         */
        void onResult(int resultCode, Intent data);
    }
}
