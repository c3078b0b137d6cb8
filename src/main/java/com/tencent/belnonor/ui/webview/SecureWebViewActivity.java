/*
 * Hosts a WebView that loads a page URL passed in the launching Intent, or a bundled fallback
 * page, keeps the top bar title in step with the page, and gives page script a native bridge
 * reached through confirm() dialogs. TitleChromeClient intercepts confirm messages that start with
 * "#js_invoke#" or "#js_on#", parses their JSON and hands them to JsBridge. JsBridge checks the
 * current page's host, dispatches by function name and answers by running handleMessageFromTcs
 * through javascript: URLs. Blocking work goes to a HandlerThread started in initWebView, while
 * replies and view updates are posted to the main looper. currentUrl is shared state: page
 * callbacks and the download listener write it, and the bridge reads it for the access check and
 * as the default share link.
 */
package com.tencent.belnonor.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.apps.backup2.SoftwareUtil;
import com.tencent.qqpim.sdk.context.ContextHolder;
import app.util.AppInfo;
import com.tencent.belnonor.common.webview.TrustedHostChecker;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.ToastUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.wxapi.WeChatConfig;
import com.tencent.tccsync.TccTeaEncryptDecrypt;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureWebViewActivity extends Activity {
    
    private AndroidLTopbar topbar;
    /**
     * Created while the activity is being constructed, before onCreate runs; only shareToWeixin
     * uses it, and it first checks that the app is installed and supports the API.
     */
    private IWXAPI wxApi = WXAPIFactory.createWXAPI(this, WeChatConfig.getAppId());
    /**
     * Stays null until initWebView starts the worker thread; bridge calls post their blocking work
     * here, and onDestroy quits its looper.
     */
    private Handler workHandler = null;
    /**
     * WebView methods must be called on the UI thread, so every javascript: reply, title change
     * and script injection is posted through this handler, including replies produced on the
     * worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Latest page URL, set from the Intent, from onPageStarted and from the download listener;
     * isAllowed checks its host, and the share functions fall back to it when no link is given.
     */
    private String currentUrl = null;
    /**
     * URL of the last download; onPageFinished compares against it so that a finish event for a
     * download skips the title update and script injection.
     */
    private String downloadUrl = null;
    /**
     * Set when a load fails so that later title callbacks keep the error text; onPageStarted
     * clears it for each new page.
     */
    private boolean titleLocked = false;
    private WebView webView;
    /**
     * Created at the end of initWebView, so it stays null if setup threw; onJsConfirm still
     * consumes bridge messages in that case but does not dispatch them.
     */
    private JsBridge jsBridge = null;
    private Dialog pendingDialog = null;
    /**
     * Holds the most recent dialog from showLoading; dismissLoading closes it when the page
     * finishes, when progress reaches 100, or when the activity stops.
     */
    private Dialog loadingDialog = null;
    private HashMap<String, Integer> permIndex = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_secure_webview);
        webView = (WebView) findViewById(R.id.activity_secure_webview);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes a JavaScript interface that the platform WebView may register under this
            // name, so page script cannot reach it; removeJavascriptInterface exists only from API
            // 11, hence the version check.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        
        topbar = (AndroidLTopbar) findViewById(R.id.activity_secure_webview_topbar);
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.topbar_back_def);
        
        // Clients, settings and the bridge must be in place before the first loadUrl, so that the
        // first page already reports start, finish and confirm events.
        initWebView();
        Intent intent = getIntent();
        // finish() does not return from onCreate, so the code continues; showLoading then sees
        // isFinishing() and shows nothing, and the null check below skips the load.
        if (intent == null) {
            finish();
        }
        showLoading(getString(R.string.lanvevan_loading));
        
        if(intent != null) {
            // A missing or empty extra sends control to loadDefaultPage, which reads the same
            // extra again.
            currentUrl = intent.getStringExtra("EXTRA_URL");
            if(!TextUtils.isEmpty(currentUrl)) {
                webView.loadUrl(currentUrl);
            } else {
                loadDefaultPage();
            }
        }
    }
    
    /**
     * The dialog is built with this activity class as its tag, which lets onDestroy close it
     * through DialogManager.dismissAll; any failure while building or showing it is swallowed, so
     * the page still loads.
     */
    private void showLoading(String message) {
        if(!this.isFinishing()) {
            try {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, SecureWebViewActivity.class);
                builder.setMessage(message).setCancelable(true);
                loadingDialog = builder.create(3);
                loadingDialog.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Can be called repeatedly from onPageFinished, onProgressChanged and onStop; it only acts
     * while the dialog is showing, and errors from dismiss are swallowed.
     */
    private void dismissLoading() {
        try {
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    
    //******************************************************************************
    // Init WebView
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        Logger.i("SecureWebViewActivity", "doOnCreate");
        try {
            // Worker thread for blocking bridge calls; it lives until onDestroy quits its looper.
            HandlerThread ht = new HandlerThread("webview-work", -2);
            ht.start();
            // getLooper waits until the thread has prepared its looper and returns null if the
            // thread is not alive; in that case the activity finishes without attaching any
            // clients.
            Looper looper = ht.getLooper();
            if (looper == null) {
                finish();
                return;
            }
            this.workHandler = new Handler(looper);
            // Downloads, navigation, title updates and confirm interception all flow through these
            // three listeners; the bridge depends on the chrome client seeing every confirm()
            // call.
            webView.setDownloadListener(downloadListener);
            webView.setWebViewClient(new PageViewClient());
            webView.setWebChromeClient(new TitleChromeClient());
            // JavaScript must be enabled for injectJs and for page script to send bridge messages;
            // with LOAD_NO_CACHE every load goes to the network instead of the HTTP cache.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            this.jsBridge = new JsBridge();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Logger.i("SecureWebViewActivity", "doOnCreate end");
    }
    
    private void loadDefaultPage() {
        // onCreate calls this only when the extra is empty, so on that path url becomes the asset
        // page; the sdcard check below matters only when this exact sdcard URL arrives here.
        String url = getIntent().getStringExtra("EXTRA_URL");
        // 判断打开的是内部页面还是sdcard页面
        if(TextUtils.isEmpty(url)) {
            url = "file:///android_asset/demo.html";
        }
        // The sdcard page is used only when the file exists; otherwise the bundled asset page is
        // loaded instead.
        if(url != null && (url.equals("file:///sdcard/demo.html"))) {
            if(!new File("/sdcard/demo.html").exists()) {
                url = "file:///android_asset/demo.html";
            }
        }
        if(url != null) {
            if(webView != null) {
                Logger.i("SecureWebViewActivity", "loadUrl: "+url);
                webView.loadUrl(url);
            }
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Closes the loading dialog so that it is not left showing behind a stopped activity.
        dismissLoading();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes every dialog tagged with this class, including one still pending from
        // showLoading.
        DialogManager.dismissAll(SecureWebViewActivity.class);
        if (workHandler != null) {
            // Quitting the looper ends the worker thread and drops any bridge tasks still queued
            // on it.
            workHandler.getLooper().quit();
        }
    }
    
    /**
     * A download does not start a page, so currentUrl is refreshed from the WebView here to keep
     * the access check and share defaults pointing at the visible page.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Logger.i("SecureWebViewActivity", "onDownloadStart: "+url+" "+Thread.currentThread());
                downloadUrl = url;
                if(webView != null) {
                    currentUrl = webView.getUrl();
                    Logger.i("SecureWebViewActivity", "onDownloadStart, reset mCurUrl: "+currentUrl);
                }
                
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The Intent is started from the application context, which is not an Activity, so
                // FLAG_ACTIVITY_NEW_TASK is required; when no app can handle the URL, the
                // exception is caught and only logged.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    //******************************************************************************
    // PageViewClient
    
    private class PageViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(URLUtil.isNetworkUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    if(url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } else if(url.startsWith("sms:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } else if(url.startsWith("mailto:")) {
                        if(canHandleMailto()) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            SecureWebViewActivity.this.startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.lanvevan_no_email_app), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        
        /**
         * Any activity that matches a VIEW intent for a sample mailto URI counts as a mail app; an
         * empty or null result means none.
         */
        private boolean canHandleMailto() {
            PackageManager manager = getApplicationContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("mailto:?subject=suject&body=body"));
            List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
            if(resolveInfoList != null && resolveInfoList.size() > 0) {
                return true;
            }
            return false;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.i("SecureWebViewActivity", "onPageStarted, url: "+url);
            super.onPageStarted(view, url, favicon);
            // From here on the bridge checks this new URL, even before the page has finished
            // loading.
            currentUrl = url;
            // Each new page may set its title again, even after an earlier load failed.
            titleLocked = false;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.i("SecureWebViewActivity", "onPageFinished, url: "+url);
            // Whichever comes first, this or progress 100, closes the loading dialog; the other
            // call then does nothing.
            dismissLoading();
            try {
                super.onPageFinished(view, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if(downloadUrl != null && downloadUrl.equals(url)) {
                Logger.i("SecureWebViewActivity", "download url, do nothing");
            } else {
                // A failed load has locked the title, so the error text stays; a null title is
                // shown as empty.
                if(view != null && !titleLocked) {
                    String title = view.getTitle();
                    if(title == null) {
                        title = "";
                    }
                    topbar.setTitleText(title);
                }
                Logger.i("SecureWebViewActivity", "not a download url, reset to client menu setting and loadJS");
                // Posting runs injectJs after this callback returns, on a later turn of the main
                // loop.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        injectJs();
                    }
                });
            }
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.e("SecureWebViewActivity", "onReceivedError: "+Thread.currentThread());
            Logger.e("SecureWebViewActivity", "errorCode: "+errorCode);
            Logger.e("SecureWebViewActivity", "description: "+description);
            Logger.e("SecureWebViewActivity", "failingUrl: "+failingUrl);
            // Locking stops onReceivedTitle and onPageFinished for the error page from replacing
            // this message until the next onPageStarted.
            titleLocked = true;
            topbar.setTitleText("Err, try again");
        }
    }
    
    //******************************************************************************
    // JS Bridges
    
    private void injectJs() {
        // Runs on the main thread after each page finish that is not a download. It reads the
        // asset "j", Base64-decodes it and runs the result as a javascript: URL. It then sends
        // handleMessageFromTcs('sys:init', ...) with a log type and a session id built from the
        // current time. An empty read or decode skips everything without a message, and every
        // exception is swallowed.
        if(webView == null) {
            Logger.w("SecureWebViewActivity", "loadJS, mWebView is null, return");
            return;
        }
        try {
            final String assetFileName = "j";
            byte[] bOriginJs = FileUtils.readAssetBytes(assetFileName, 1024);
            if(bOriginJs != null && bOriginJs.length > 0) {
                bOriginJs = Base64Util.decode(bOriginJs);
                if(bOriginJs != null && bOriginJs.length > 0) {
                    String assetContent = new String(bOriginJs, "utf-8");
                    // Checked again because the WebView reference is read after the asset work.
                    if(webView == null) {
                        Logger.w("SecureWebViewActivity", "loadJS_, mWebView is null, return");
                        return;
                    }
                    webView.loadUrl("javascript:"+assetContent);
                    
                    JSONObject wvParams = new JSONObject();
                    try {
                        wvParams.put("logType", "console");
                        wvParams.put("sessionId", "WebSession_"+System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike bridge replies, this JSON is not passed through toJsLiteral; both
                    // values are built here and contain no quote or backslash.
                    webView.loadUrl(String.format("javascript:handleMessageFromTcs('sys:init', '%s')", wvParams.toString()));
                    
                    Logger.i("SecureWebViewActivity", "js prepared, load from encrypted");
                    // Shown after each successful injection, so it appears once for every finished
                    // page.
                    Toast.makeText(ContextHolder.context, "js prepared", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Gets 0 after a reply has been sent to the page, or -1 when there is no WebView; every call
     * in this class goes through the three-argument respond, which passes no callback.
     */
    private interface ResultCallback {
        public void onResult(int ret);
    }
    
    /**
     * Dispatcher for bridge messages; onJsConfirm calls it on the UI thread. Replies go back
     * asynchronously through handleMessageFromTcs, tagged with the caller's sessionId and
     * callbackId.
     */
    private class JsBridge {
        
        /**
         * Fixed folder under external storage where downloadImage caches images; it is built once,
         * when the bridge is created.
         */
        private final String cacheDir;
        
        public JsBridge() {
            String sdPath = Environment.getExternalStorageDirectory() + File.separator + "tencent";
            this.cacheDir = sdPath + File.separator + "belnonor";
        }
        
        /**
         * The checks run in a fixed order. A null funcName gets an error reply, "isTcsWebview" is
         * answered before the access check, and "checkPermission" replies with the result of that
         * check. Every other function is refused unless the current page's host passes isAllowed.
         * Constant answers are sent directly, work that queries the system or parses parameters is
         * posted to the worker or main thread, and unknown names get "system:function_not_exist".
         */
        public void invoke(final String sessionId, final int callbackId, final String funcName, final String paramStr) { 
            Logger.i("SecureWebViewActivity", "invoke: "+callbackId+" "+funcName+" "+paramStr);
            if (funcName == null) {
                respondError(sessionId, callbackId, "check_arg:funcName is null");
                return;
            }
            if("isTcsWebview".equals(funcName)) {
                respond(sessionId, callbackId, true);
                return;
            }
            if("checkPermission".equals(funcName)) {
                // Lets the page learn whether its host is trusted without being refused; the reply
                // is the boolean as text.
                respond(sessionId, callbackId, isAllowed(null, true));
                return;
            }
            // func access controll
            if(!isAllowed(funcName, true)) {
                respondError(sessionId, callbackId, "access_control:not_allow");
                return;
            }
            // processJsCall
            if("appKey".equals(funcName)) {
                respond(sessionId, callbackId, "com.tencent.belnonor");
            } else if("platform".equals(funcName)) {
                respond(sessionId, callbackId, "android");
            } else if("apiVersion".equals(funcName)) {
                respond(sessionId, callbackId, "20150811");
            } else if("isQQSecureInstalled".equals(funcName)) {
                // Even a constant reply posted here takes two hops, worker and then main looper,
                // so it can arrive after replies to later calls answered directly.
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        respond(sessionId, callbackId, true);
                    }
                });
            } else if("isQQSecureOfficial".equals(funcName)) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        respond(sessionId, callbackId, isOfficial());
                    }
                    private boolean isOfficial() {
                        // Its boolean result is sent back as the reply text "true" or "false".
                        return TccTeaEncryptDecrypt.init(ContextHolder.context);
                    }
                });
            } else if("getQQSecureVersionCode".equals(funcName)) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        respond(sessionId, callbackId, AppInfo.getVersionCode(getApplicationContext()));
                    }
                });
            } else if("getQQSecureVersionName".equals(funcName)) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        respond(sessionId, callbackId, AppInfo.getVersionName(getApplicationContext()));
                    }
                });
            } else if("getQQSecureBuildNo".equals(funcName)) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The build-number query is answered with AppInfo.getChannelIdAsInt.
                        respond(sessionId, callbackId, AppInfo.getChannelIdAsInt());
                    }
                });
            } else if("isPkgInstalled".equals(funcName)) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getStringArg sends its own error reply on failure and returns null, or
                        // "" for an empty value because empty is not allowed here;
                        // TextUtils.isEmpty catches both cases, so no second reply is sent.
                        String pkgName = getStringArg(sessionId, callbackId, funcName, paramStr, "pkgName", false);
                        if(!TextUtils.isEmpty(pkgName)) {
                            boolean isPkgInstalled = SoftwareUtil.isPackageInstalled(ContextHolder.context, pkgName);
                            respond(sessionId, callbackId, isPkgInstalled);
                        }
                    }
                });
            } else if("shareTimeline".equals(funcName) || "sendAppMessage".equals(funcName)) {
                // The two function names share this code and differ only in the isTimeline flag
                // passed to shareToWeixin, which selects the transaction tag and the scene.
                final boolean isTimeline = "shareTimeline".equals(funcName);
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isTimeline) {

                        }
                        // title and desc are required, so a missing key falls into the outer catch
                        // and the page gets an error reply; link and img_url are optional and
                        // default to "".
                        if (paramStr == null) {
                            respondError(sessionId, callbackId, "check_arg:params is null");
                            return;
                        }
                        String title;
                        String desc;
                        String url = "";
                        String imgUrl = "";
                        try {
                            JSONObject json = new JSONObject(paramStr);
                            title = json.getString("title");
                            desc = json.getString("desc");
                            try {
                                url = json.getString("link");
                            } catch (JSONException e) {}
                            try {
                                imgUrl = json.getString("img_url");
                            } catch (JSONException e) {}
                        } catch (JSONException e) {
                            String errMsg = "invoke " + funcName + ", parse arguments exception: " + e.getMessage();
                            Logger.e("SecureWebViewActivity", errMsg);
                            respondError(sessionId, callbackId, errMsg);
                            return;
                        }
                        if (title == null) {
                            title = "";
                        }
                        if (desc == null) {
                            desc = "";
                        }
                        String shareWebUrl = "";
                        if(TextUtils.isEmpty(url)) {
                            shareWebUrl = (currentUrl == null ? "" : currentUrl);
                        } else {
                            shareWebUrl = url;
                        }
                        if (imgUrl == null) {
                            imgUrl = "";
                        }

                        ShareUtil.ShareResultCallback callback = new ShareUtil.ShareResultCallback() {
                            @Override
                            public void onShared() {
                                respond(sessionId, callbackId, 0);
                            }
                            @Override
                            public void onShareError(int errorNo) {
                                respond(sessionId, callbackId, errorNo);
                            }
                        };
                        shareToWeixin(title, desc, shareWebUrl, imgUrl, isTimeline, callback);
                    }
                });
            } else if("setTitle".equals(funcName)) {
                // Posted to the main thread because the top bar is a view.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Empty titles are allowed, so {"title":""} clears the bar; a missing key
                        // or a null paramStr gets an error reply from getStringArg and nothing
                        // else.
                        String title = getStringArg(sessionId, callbackId, funcName, paramStr, "title", true);
                        if (title != null) {
                            // titleLocked is not set here, so a later onReceivedTitle or page
                            // finish can replace this title.
                            topbar.setTitleText(title);
                            respond(sessionId, callbackId, null);
                            // Sent after the reply, so the page sees the callback for setTitle
                            // before the titleChange event.
                            broadcastEvent("titleChange");
                        }
                    }
                });
            } else if("share2App".equals(funcName)) {
                // Both helpers run their own parameter checks and pick their own threads.
                share2App(sessionId, callbackId, funcName, paramStr);
            } else if("launch3rdApp".equals(funcName)) {
                launch3rdApp(sessionId, callbackId, funcName, paramStr);
            } else {
                respondError(sessionId, callbackId, "system:function_not_exist");
            }
        }
        
        // 分享文本和图片到指定app
        private void share2App(final String sessionId, final int callbackId, final String funcName, final String paramStr) {
            // A null paramStr is rejected at once on the calling thread; everything else is parsed
            // on the worker.
            if (paramStr == null) {
                respondError(sessionId, callbackId, "check_arg:params is null");
                return;
            }
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    String title = "";
                    String imgUrl = "";
                    String link = "";
                    String pkgName = "";
                    final String desc;
                    try {
                        JSONObject json = new JSONObject(paramStr);
                        // desc is the only required key, so missing desc makes the whole call fail
                        // with a parse error; title, pkg_name, img_url and link fall back to ""
                        // when missing.
                        desc = json.getString("desc");
                        try {
                            title = json.getString("title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(title == null) {
                            title = "";
                        }
                        try {
                            pkgName = json.getString("pkg_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            imgUrl = json.getString("img_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            link = json.getString("link");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(link)) {
                            // An empty link becomes currentUrl, which may itself be null.
                            link = currentUrl;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        respondError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                        return;
                    }
                    final ShareUtil.ShareResultCallback callback = new ShareUtil.ShareResultCallback() {
                        @Override
                        public void onShared() {
                            respond(sessionId, callbackId, 0);
                        }
                        @Override
                        public void onShareError(int errorNo) {
                            // Error number 1 also shows a toast before the number is sent back to
                            // the page.
                            if(errorNo == 1) {
                                Toast.makeText(getApplicationContext(), "wv_no_app_to_share", Toast.LENGTH_SHORT).show();
                            }
                            respond(sessionId, callbackId, errorNo);
                        }
                    };
                    // This package goes through shareToWeixin as a non-timeline share with the
                    // parsed link; any other package takes the image-download path below.
                    if(pkgName.equals("com.tencent.mm")) {
                        shareToWeixin(title, desc, link, imgUrl, false, callback);
                    } else {
                        final String finalImgUrl = imgUrl;
                        final String finalPkgName = pkgName;
                        final String finalTitle = title;
                        // The image download runs on its own thread, so it does not hold up later
                        // bridge calls queued on the worker; with no img_url, share gets a null
                        // file.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File file = null;
                                if (!TextUtils.isEmpty(finalImgUrl)) {
                                    file = downloadImage(finalImgUrl);
                                }
                                new ShareUtil(ContextHolder.context).share(finalPkgName, finalTitle, desc, null, file, callback);
                            }
                        }).start();
                    }
                }
            });
        }

        /**
         * Returns a cached file, a freshly downloaded one, or null. The cache name comes from
         * url.hashCode(): a non-negative hash such as 12345 gives "12345.imgf", and a negative one
         * such as -77 gives "-77_.imgf". Data is written to the matching ".temp" file first and
         * only then renamed.
         */
        public File downloadImage(String url) {
            File file = null;
            String filePath = "";
            int hash = url.hashCode();
            filePath = hash >= 0 ? ""+hash : hash+"_";

            File temp = new File(cacheDir, filePath+".temp");
            File real = new File(cacheDir, filePath+".imgf");
            // A cached file is returned without any network access and without the checks below.
            if (real.exists()) {
                file = real;
            } else {
                // Only http and https URLs are fetched, and only while external storage is
                // mounted; otherwise the result is null.
                if(!URLUtil.isNetworkUrl(url)) {
                    Logger.w("SecureWebViewActivity", "getImageByUrl: not a networkUrl: "+url);
                    return file;
                }
                if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Logger.w("SecureWebViewActivity", "sdcard unmounted");
                    return file;
                }
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // Leftover temp data from an earlier attempt is removed before writing starts.
                    if(temp.exists()) {
                        temp.delete();
                    }
                    File dir = temp.getAbsoluteFile().getParentFile();
                    dir.mkdirs();
                    temp.createNewFile();
                    URL bmpUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) bmpUrl.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    int statusCode = conn.getResponseCode();
                    // Only a 200 response is written; any other status leaves the temp file empty,
                    // the rename below is skipped and the method returns null.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        fos = new FileOutputStream(temp);
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                    }
                    // rename in successful case only
                    if (statusCode == HttpURLConnection.HTTP_OK && temp.renameTo(real)) {
                        file = real;
                        temp.delete();
                    }
                } catch (Exception e) {
                    // Any failure, such as a connection error or timeout, is logged and yields
                    // null.
                    Logger.e("SecureWebViewActivity", "getImageByUrl: "+e);
                } finally {
                    if(is != null) {
                        try { is.close(); } catch (IOException e) {}
                    }
                    if(fos != null) {
                        try { fos.close(); } catch (IOException e) {}
                    }
                }
                // Removes the temp file in every case where it still exists, such as a non-200
                // status, a failed rename or an exception.
                if(temp.exists()) {
                    temp.delete();
                }
            }
            return file;
        }

        /**
         * ret is turned into text with String.valueOf, so true is sent as "true", 0 as "0" and
         * null as "null".
         */
        private void respond(String sessionId, int callbackId, Object ret) {
            respond(sessionId, callbackId, ret, null);
        }

        /**
         * Posts to the main thread and sends a JSON object whose fields are all strings. For
         * example sessionId "s1", callbackId 3 and ret true produce
         * {"sessionId":"s1","callbackId":"3","err_msg":"ok","ret":"true"}. It is escaped and
         * passed as the second argument of handleMessageFromTcs('onCallback', ...). The WebView is
         * checked before posting and again when the post runs.
         */
        private void respond(final String sessionId, final int callbackId, final Object ret, final ResultCallback callback) {
            if (webView == null) {
                if(callback != null) {
                    callback.onResult(-1);
                }
                return;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("sessionId", "" + sessionId);
                        params.put("callbackId", "" + callbackId);
                        params.put("err_msg", "ok");
                        params.put("ret", "" + String.valueOf(ret));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (webView != null) {
                        webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')", toJsLiteral(params.toString())));
                    }
                    if(callback != null) {
                        callback.onResult(0);
                    }
                }
            });
        }

        /**
         * Same transport as respond, but the call is handleMessageFromTcs('event:broadcast', ...)
         * with only the event name, such as "titleChange" from setTitle.
         */
        private void broadcastEvent(final String eventName) {
            if (webView == null) {
                return;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("eventName", "" + eventName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (webView != null) {
                        webView.loadUrl(String.format("javascript:handleMessageFromTcs('event:broadcast', '%s')", toJsLiteral(params.toString())));
                    }
                }
            });
        }

        /**
         * Sends the same callback shape as respond, with the error text in err_msg and no ret
         * field, so the page tells success from failure by err_msg being "ok". Without a WebView
         * nothing is sent.
         */
        private void respondError(final String sessionId, final int callbackId, final String errMsg) {
            if (webView == null) {
                return;
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("sessionId", "" + sessionId);
                        params.put("callbackId", "" + callbackId);
                        params.put("err_msg", "" + errMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (webView != null) {
                        webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')", toJsLiteral(params.toString())));
                    }
                }
            });
        }

        // keeps backslashes and quotes in the JSON from ending the single-quoted JS string
        private String toJsLiteral(String json) {
            // Backslashes are doubled first, so the escapes added for quotes are not doubled
            // again; for example the JSON text {"a":"it's"} becomes {"a":"it\'s"} inside the
            // quoted argument.
            return json.replace("\\", "\\\\").replace("'", "\\'");
        }

        /**
         * Returns the named string from the JSON in paramStr. When it fails, it has already sent
         * the error reply itself, so callers must only reply after a usable value. It returns null
         * for a null paramStr, a missing key or unparsable JSON.
         */
        private String getStringArg(final String sessionId, final int callbackId, final String funcName, final String paramStr, final String argName,
                                    boolean allowEmptyValue) {
            String value = null;
            if (paramStr == null) {
                respondError(sessionId, callbackId, "check_arg:params is null");
            } else {
                try {
                    String result = new JSONObject(paramStr).getString(argName);
                    if (result == null) {
                        respondError(sessionId, callbackId, String.format("argument %s must not be null or empty", argName));
                    } else if (!allowEmptyValue && "".equals(result)) {
                        respondError(sessionId, callbackId, String.format("argument %s must not be null or empty", argName));
                        value = "";
                    } else {
                        value = result;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    respondError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                }
            }
            return value;
        }

        // ==================== check permission ====================
        private boolean isAllowed(final String funcName, boolean isForJsCall) {
            // The answer depends only on currentUrl, read once into a local, so every function and
            // event gets the same answer for a given page, whatever the arguments.
            final String url = currentUrl;
            return TrustedHostChecker.isTrustedHost(url);
        }

        /**
         * Runs on the worker thread. It shows a toast and returns early if the app is missing or
         * does not support the API. Otherwise it sends a webpage message with the given title,
         * description and URL and no thumbnail data. The transaction tag tells timeline shares
         * from other shares, and the result of sendReq is only logged. imgUrl appears only in the
         * log.
         */
        private void shareToWeixin(final String title, final String desc, final String url, String imgUrl, final boolean isTimeline, final ShareUtil.ShareResultCallback callback) {
            Logger.i("SecureWebViewActivity", "[wv_share]share2Weixin \nisTimeline: "+isTimeline+" \ntitle: "+title
                    +" \ndesc: "+desc+" \nurl: "+url+" \nimageUrl: "+imgUrl);
            if(!wxApi.isWXAppInstalled()) {
                Toast.makeText(SecureWebViewActivity.this, "WX NOT INSTALL", Toast.LENGTH_SHORT).show();
                return;
            }

            if(!wxApi.isWXAppSupportAPI()) {
                Toast.makeText(SecureWebViewActivity.this, "WX NOT SUPPORT", Toast.LENGTH_SHORT).show();
                return;
            }
            //创建网页对象
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            //创建微信消息对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;
            msg.thumbData = null;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = isTimeline ? "friendmap_timeline" : "friendmap_friend";
            req.message = msg;
            //分享到朋友圈
            if(isTimeline) {
                req.scene = 1;
            } else {
                req.scene = 0;
            }
            boolean isSendSucc = wxApi.sendReq(req);
            Logger.i("SecureWebViewActivity", "isSendToFriendSucc = "+isSendSucc);
        }

        /**
         * Parsing and launching run on the worker thread, and every key is optional. An action
         * wins over pkgName: it builds an implicit Intent, with the url as data when present, and
         * launches it without any install check. Without an action, pkgName must name an installed
         * package and is started at the given activity or at its launch intent. Both paths add
         * "param" as a string extra. For example {"pkgName":"com.example.app","param":"x"} starts
         * that app's launch intent with param=x and replies 0.
         */
        private void launch3rdApp(final String sessionId, final int callbackId, final String funcName, final String paramStr) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(paramStr)) {
                        respondError(sessionId, callbackId, "check_arg:params is null");
                        return;
                    }
                    String pkgName = null;
                    String activity = null;
                    String param = null;
                    String action = null;
                    String actionUrl = null;
                    int tipType = -1;
                    String tipMsg = null;
                    Intent intent = null;
                    try {
                        JSONObject params = new JSONObject(paramStr);
                        try {
                            pkgName = params.getString("pkgName");
                        } catch (JSONException e) {}
                        try {
                            params.getString("signature");
                        } catch (JSONException e) {}
                        try {
                            activity = params.getString("activity");
                        } catch (JSONException e) {}
                        try {
                            param = params.getString("param");
                        } catch (JSONException e) {}
                        try {
                            action = params.getString("action");
                        } catch (JSONException e) {}
                        try {
                            actionUrl = params.getString("url");
                        } catch (JSONException e) {}
                        // tip arguments
                        tipType = params.optInt("tipType");
                        params.optInt("tipTime");
                        tipMsg = params.optString("tipMsg");

                        // build Intent
                        String tagName = "1300_";
                        if (action != null) {
                            tagName += "action:" + action;
                            if (!TextUtils.isEmpty(actionUrl)) {
                                intent = new Intent(action, Uri.parse(actionUrl));
                            } else {
                                intent = new Intent(action);
                            }
                            if (!TextUtils.isEmpty(param)) {
                                intent.putExtra("param", param);
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK;
                            // when no activity matches, the exception reaches the Throwable catch
                            // and the page gets an error reply.
                            getApplicationContext().startActivity(intent);
                        } else {
                            if (TextUtils.isEmpty(pkgName)) {
                                respondError(sessionId, callbackId, "bad argument, action or pkgName must be set");
                                return;
                            }
                            boolean isInstalled = SoftwareUtil.isPackageInstalled(ContextHolder.context, pkgName);
                            if (!isInstalled) {
                                respondError(sessionId, callbackId, "app not installed!");
                                return;
                            }
                            tagName += pkgName;
                            if (!TextUtils.isEmpty(activity)) {
                                tagName += "_" + activity;
                                intent = new Intent();
                                intent.setClassName(pkgName, activity);
                            } else {
                                // Packages without a launcher entry have no launch intent and get
                                // an error reply instead of being started.
                                intent = getPackageManager().getLaunchIntentForPackage(pkgName);
                                if (intent == null) {
                                    respondError(sessionId, callbackId, "app launch intent not found!");
                                    return;
                                }
                            }
                            if (!TextUtils.isEmpty(param)) {
                                intent.putExtra("param", param);
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);

                            if (!TextUtils.isEmpty(tipMsg) && tipType != -1) {
                                tagName += "_" + tipType;
                                switch (tipType) {
                                    case 1:
                                        // toast
                                        ToastUtil.showToast(tipMsg, 0);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // The reply is sent only after the launch call returned without throwing;
                        // the tag below is only logged.
                        respond(sessionId, callbackId, 0);
                        // record
                        if (tagName != null) {
                            List<String> feature = new ArrayList<String>();
                            feature.add(tagName);
                            Logger.i("SecureWebViewActivity", "[w_v][wv_feature]launch3rdApp()|feature strValues: " + feature);
                        }
                        return;
                    } catch (JSONException e) {
                        String errMsg = "invoke " + funcName + ", parse arguments exception: " + e.getMessage();
                        Logger.e("SecureWebViewActivity", errMsg);
                        respondError(sessionId, callbackId, errMsg);
                        return;
                    } catch (Throwable e) {
                        String errMsg = "invoke " + funcName + ", exception: " + e.getMessage();
                        Logger.e("SecureWebViewActivity", errMsg);
                        respondError(sessionId, callbackId, errMsg);
                        return;
                    }
                }
            });
        }

        /**
         * Handles a "#js_on#" message; only runs the access check for the event.
         *
         * @param sessionId session of the calling page
         * @param eventName name of the event
         */
        public void onEvent(final String sessionId, final String eventName) {
            // No reply is sent on any path, including a null name left by a failed parse in
            // onJsConfirm.
            if (eventName == null) {
                return;
            }

            if (!isAllowed(eventName, false)) {
                return;
            }
        }
    }
    
    private class TitleChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress 100 may come before onPageFinished; dismissLoading closes the dialog on
            // whichever comes first.
            if(newProgress == 100) {
                dismissLoading();
            }
        }
        
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.d("SecureWebViewActivity", "onReceivedTitle: " + title);
            // Keeps the error text set by onReceivedError until the next page starts; a null title
            // is shown as empty.
            if(!titleLocked) {
                if(title == null) {
                    title = "";
                }
                topbar.setTitleText(title);
            }
        }
        
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Logger.i("SecureWebViewActivity", "onJsConfirm(), url: " + url+" message: "+message);
            if(message == null) {
                return super.onJsConfirm(view, url, message, result);
            } else if(message.startsWith("#js_invoke#")) {
                message = message.substring("#js_invoke#".length());
                String sessionId = null;
                int callbackId = 0;
                String funcName = null;
                String paramStr = null;
                try {
                    // Parsing stops at the first missing or bad key, leaving that field and those
                    // after it at null or 0; invoke still runs, and a null funcName gets an error
                    // reply.
                    JSONObject json = new JSONObject(message);
                    sessionId = json.getString("sessionId");
                    callbackId = json.getInt("callbackId");
                    funcName = json.getString("funcName");
                    paramStr = json.getString("paramStr");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(jsBridge != null) {
                    // Called on the UI thread; invoke returns at once and the reply arrives later
                    // through handleMessageFromTcs.
                    jsBridge.invoke(sessionId, callbackId, funcName, paramStr);
                }
                if(result != null) {
                    // Confirmed even when parsing failed, so the page's script goes on without an
                    // open dialog.
                    result.confirm();
                }
                return true;
            } else if(message.startsWith("#js_on#")) {
                message = message.substring("#js_on#".length());
                String sessionId = null;
                String eventName = null;
                try {
                    // A parse failure is only logged; onEvent then gets null fields and returns
                    // without doing anything.
                    JSONObject json = new JSONObject(message);
                    sessionId = json.getString("sessionId");
                    eventName = json.getString("eventName");
                } catch (JSONException e) {
                    String errMsg = "js_on, parse arguments exception: " + e.getMessage();
                    Logger.e("SecureWebViewActivity", errMsg);
                }
                if(jsBridge != null) {
                    jsBridge.onEvent(sessionId, eventName);
                }
                if(result != null) {
                    result.confirm();
                }
                return true;
            } else {
                return super.onJsConfirm(view, url, message, result);
            }
        }
    }

}
