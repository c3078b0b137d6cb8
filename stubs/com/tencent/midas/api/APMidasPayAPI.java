// Stand-in for com.tencent.midas.api.APMidasPayAPI of the Midas payment SDK (not served by any
// registry). Billing answers "unpaid": every purchase ends, on the main thread, with a failed
// response (resultCode -1, payState 2, nothing delivered). Only a test's own call to
// setResponseForTest changes the answer. The H5 pay page hooks handle nothing.
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.tencent.midas.api.request.APMidasBaseRequest;

public class APMidasPayAPI {

    private static volatile String env = "release";
    private static volatile boolean logEnable;
    private static volatile String path;
    private static volatile APMidasResponse responseForTest;

    public static void setEnv(String value) {
        env = value;
    }

    public static void setLogEnable(boolean value) {
        logEnable = value;
    }

    public static void setPath(String value) {
        path = value;
    }

    public static void init(Activity activity, APMidasBaseRequest request) {
    }

    /** Answers the purchase, on the main thread: unpaid unless a test set another response. */
    public static void launchPay(Activity activity, APMidasBaseRequest request, final IAPMidasPayCallBack callBack) {
        if (callBack == null) {
            return;
        }
        final APMidasResponse response = responseForTest != null ? responseForTest : unpaidResponse();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.MidasPayCallBack(response);
            }
        });
    }

    private static APMidasResponse unpaidResponse() {
        APMidasResponse response = new APMidasResponse();
        response.resultCode = -1;
        response.payState = 2;
        response.provideState = -1;
        response.resultMsg = "payment is not available";
        return response;
    }

    /** For tests only: the response launchPay gives from now on; null restores "unpaid". */
    public static void setResponseForTest(APMidasResponse response) {
        responseForTest = response;
    }

    public static void h5PayInit(Activity activity, WebView webView) {
    }

    /** The H5 pay page's alerts are not taken: returns -1 (0 would mean taken). */
    public static int h5PayHook(Activity activity, WebView webView, String url, String message, JsResult result) {
        return -1;
    }
}
