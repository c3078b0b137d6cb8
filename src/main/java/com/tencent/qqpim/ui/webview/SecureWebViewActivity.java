/*
 * Hosts a web page in a WebView, opened with the URL from the launching intent, and can push a
 * decrypted script and an init message into it. onCreate sets up the window, removes a built-in JS
 * object and wires the back button. It then calls initWebView, which starts a worker thread and
 * attaches the clients, download listener and JsBridge. After that it shows a loading dialog and
 * loads EXTRA_URL or a bundled default page. onStop closes the loading dialog, and onDestroy
 * closes dialogs registered under this class and stops the worker thread.
 */
package com.tencent.qqpim.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qqpim.R;
import app.AppContext;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.wxapi.WeixinConfig;
import com.tencent.wscl.wslib.platform.CryptUtil;
import com.tencent.wscl.wslib.platform.DataReader;
import com.tencent.wscl.common.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全WebView组件
 */
public class SecureWebViewActivity extends Activity {


    /**
     * 当前WebView实例
     */
    WebView webView;

    AndroidLTopbar topbar;


    /**
     * webView消息传递器
     */
    JsBridge jsBridge;

    /**
     * 当前的Url
     */
    String url;

    String lastUrl;

    boolean initialized = false;

    /**
     * 微信Api
     */
    IWXAPI wxApi = WXAPIFactory.createWXAPI(this, WeixinConfig.getAppId());

    /**
     * 工作线程的Handler
     */
    Handler workHandler = null;

    /**
     * Bound to the main looper whatever thread runs the constructor, so work can be handed back to
     * the UI thread from the worker.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private Dialog loadingDialog;

    /**
     * Holds only the most recent dialog from showProgress, so a second call replaces the reference
     * and dismissProgress can close only the latest one.
     */
    private Dialog progressDialog;

    /**
     * Skipped while the activity is finishing; the builder is keyed by this class, the same key
     * onDestroy passes to DialogManager.dismissAll, and any Throwable is printed and swallowed so
     * page loading still goes ahead.
     */
    private void showProgress(String text) {
        if (!isFinishing()) {
            try {
                DialogBuilder builder = new DialogBuilder(this, SecureWebViewActivity.class);
                builder.setMessage(text).setCancelable(true);
                progressDialog = builder.create(3);
                progressDialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The null and isShowing checks make this a no-op when no dialog was shown or it is already
     * closed, so repeated calls do nothing.
     */
    final void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_secure_webview);
        webView = (WebView) findViewById(R.id.activity_secure_webview);

        // 移除不用的js对象
        if (Build.VERSION.SDK_INT >= 11) {
            // removeJavascriptInterface exists only from API level 11, hence the version guard.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        topbar = (AndroidLTopbar) findViewById(R.id.activity_secure_webview_topbar);
        topbar.setLeftImageView(true, new TopbarBackListener(this), R.drawable.topbar_back_def);

        // 初始化WebView
        initWebView();

        // 处理传入参数
        Intent theIntent = getIntent();
        // finish() does not leave onCreate; the later theIntent != null check is what skips URL
        // loading.
        if (theIntent == null) {
            finish();
        }

        // 显示等待框
        showProgress(getString(R.string.lanvevan_loading));

        // 获取页面Url
        if (theIntent != null) {
            url = theIntent.getStringExtra("EXTRA_URL");
            // 有Url则直接加载，否则加载默认资源
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            } else {
                // Reached when EXTRA_URL is null or empty; loadDefaultPage reads the extra again
                // and falls back to the bundled asset.
                loadDefaultPage();
            }

        }
    }

    /**
     * Created at field initialization, before onCreate, and attached to the WebView in
     * initWebView.
     */
    DownloadListener downloadListener = new SecureDownloadListener(this);

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        LogUtil.i("SecureWebViewActivity", "doOnCreate");
        try {
            // 创建工作线程
            HandlerThread thread = new HandlerThread("webview-work", Process.THREAD_PRIORITY_FOREGROUND);
            thread.start();
            // getLooper blocks until the started thread has prepared its looper, and returns null
            // only if the thread is no longer alive.
            Looper workLoop = thread.getLooper();
            if (workLoop == null) {
                finish();
                return;
            }
            // Posts to workHandler run on the webview-work thread; onDestroy quits its looper.
            workHandler = new Handler(workLoop);

            webView.setDownloadListener(downloadListener);
            webView.setWebViewClient(new SecureWebViewClient(this));
            webView.setWebChromeClient(new SecureWebChromeClient(this));

            // Needed for the javascript: URLs that loadInjectedJs evaluates.
            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Every load goes to the network and never reuses cached responses.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Created last, so an exception in any earlier step leaves jsBridge null.
            jsBridge = new JsBridge(this);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogUtil.i("SecureWebViewActivity", "doOnCreate end");
    }


    /**
     * 加载默认页面
     */
    private void loadDefaultPage() {
        Intent theIntent = getIntent();
        String theUrl = theIntent.getStringExtra("EXTRA_URL");

        if (TextUtils.isEmpty(theUrl)) {
            theUrl = "file:///android_asset/demo.html";
        }
        if (theUrl != null && theUrl.equals("file:///sdcard/demo.html") && !(new File("/sdcard/demo.html")).exists()) {
            theUrl = "file:///android_asset/demo.html";
        }
        if (theUrl != null && webView != null) {
            LogUtil.i("SecureWebViewActivity", "loadUrl: " + theUrl);
            webView.loadUrl(theUrl);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the loading dialog once the activity is no longer visible.
        dismissProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.dismissAll(SecureWebViewActivity.class);
        if (workHandler != null) {
            // Quitting the looper ends the worker thread and discards any messages still queued.
            workHandler.getLooper().quit();
        }
    }

    /**
     * 注入js脚本
     */
    final void loadInjectedJs() {
        // 检查WebView实例
        if (webView == null) {
            LogUtil.w("SecureWebViewActivity", "loadJS, mWebView is null, return");
            return;
        }

        try {
            // 读取js数据
            byte[] data = DataReader.read("j", 1024);
            // Missing or empty data ends the method silently, with nothing injected.
            if (data == null || data.length <= 0) {
                return;
            }

            // 解密js
            byte[] jsbuf = CryptUtil.decrypt(data);
            if (jsbuf == null || jsbuf.length <= 0) {
                return;
            }

            // 加载js
            String js = new String(jsbuf, "utf-8");
            if (webView == null) {
                LogUtil.w("SecureWebViewActivity", "loadJS_, mWebView is null, return");
                return;
            }
            // The decrypted text runs in the current page as a javascript: URL.
            webView.loadUrl("javascript:" + js);

            // 初始化消息协议
            JSONObject jo = new JSONObject();
            try {
                jo.put("logType", "console");
                // The session id is the prefix plus the current time in milliseconds.
                jo.put("sessionId", "WebSession_" + System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Relies on a handleMessageFromTcs function existing in the page after the script
            // above has run; the JSON is passed as a single-quoted string argument.
            webView.loadUrl(String.format("javascript:handleMessageFromTcs('sys:init', '%s')", jo.toString()));

            LogUtil.i("SecureWebViewActivity", "js prepared, load from encrypted");

            // Uses the application context, so the toast does not depend on this activity staying
            // alive.
            Toast.makeText(AppContext.context, "js prepared", Toast.LENGTH_LONG).show();

        } catch (Throwable e) {
            // Any failure, including decryption or decoding, is printed and swallowed, and the
            // page stays loaded without the script.
            e.printStackTrace();
        }
    }

    private List pendingList = null;
    private HashMap pendingMap = null;
}
