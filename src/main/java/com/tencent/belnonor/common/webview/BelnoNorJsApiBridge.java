package com.tencent.belnonor.common.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import app.AppContext;
import app.config.intercept.HostInterceptionConfig;
import app.config.sync.ConfigEntry;
import app.config.sync.ConfigNotifier;
import app.configfile.parse.ConfigParserManager;
import app.device.DeviceInfoFacade;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;
import configfile.pull.CloudConfigFileManager;
import executor.BackgroundExecutor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView与JS之间的桥接
 */
public final class BelnoNorJsApiBridge {
    /**
     * 构造时传入的页面地址，下载apk时优先作为weburl
     */
    private String currentUrl = "";

    private HashMap<String, String> extraParams = new HashMap<String, String>();

    /**
     * 扩展存放WebView参数
     */
    private HashMap<String, String> extraMap = new HashMap<String, String>();

    /**
     * 当前页面地址，在onPageStarted时更新
     */
    private String currentUrl2 = null;

    /**
     * 保存上一个正常加载的URL，用来作为加载404时的备用地址
     */
    private String fallbackUrl = null;

    /**
     * 最近一次下载的地址，页面地址与其相同时不处理标题和JS注入
     */
    private String accountType = null;

    /**
     * 页面加载出错时为true，开始加载新页面时重置为false
     */
    private boolean isFinished = false;
    private WebView webView;
    // 工作线程Handler
    private Handler workHandler = null;
    // 主线程Handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // 工作线程
    private HandlerThread workerThread = null;
    HostInterceptionConfig bridgeHelper;
    /**
     * 分享工具类
     */
    private ShareUtil shareHelper = null;
    /**
     * 微信Api
     */
    private IWXAPI wxApi;
    /**
     * 接收各类结果广播
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileLog.logInfo("", "onReceive(), intent = " + intent);
            if (intent == null)
                return;
            JsSession jsh = session;
            if (jsh == null)
                return;
            jsh.handleOutsideCallback(intent);
        }
    };

    /**
     * 权限控制列表配置变更监听
     */
    private final ConfigNotifier.ConfigListener permissionObserver = new ConfigNotifier.ConfigListener() {
        @Override
        public void onChanged(ConfigEntry changedEntry) {
            FileLog.logInfo("", "WebviewJSFileObverse.IObverse notify()");

            if (changedEntry != null) {
                synchronized (JsSession.class) {
                    if (plugins == null) {
                        plugins = new ArrayList<SyncSelection>();
                    } else {
                        plugins.clear();
                    }

                    plugins.addAll(changedEntry.entries);
                    FileLog.logInfo("", "mPermControlList.length = " + plugins.size());
                }
            }
            ConfigNotifier.getInstance().removeListener(this);
        }
    };
    private Activity activity;
    private JsSession session;
    /**
     * 下载监听器
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                accountType = url;
                WebView localWebView = webView;
                if (localWebView != null)
                    currentUrl2 = localWebView.getUrl();
                FileLog.logInfo("", "onDownloadStart(), url=" + url);
                if (url.endsWith(".apk")) {
                    Intent intent = new Intent("com.tencent.belnonor.action.ACTION_DOWNLOAD_FOR_WEBVIEW");
                    restrictToApp(intent);
                    intent.putExtra("weburl", TextUtils.isEmpty(currentUrl) ? currentUrl2 : currentUrl);
                    intent.putExtra("url", url);
                    getContext().sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * WebView客户端，回调接口
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        /**
         * 是否需要注入JS，在onPageStarted时设置为true，注入一次后重置为false
         */
        private boolean shouldInjectJs = false;
        private String lastUrl;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            FileLog.logInfo("", "shouldOverrideUrlLoading() url = " + url);
            if (URLUtil.isNetworkUrl(url)) {
                if (url.equals("http://pages.example/404") || url.equals("")) {
                    // 打开备用页面
                    String backupUrl = currentUrl2;
                    if (backupUrl != null && (backupUrl.equals("http://pages.example/404") || backupUrl.equals("")))
                        backupUrl = fallbackUrl;
                    if (backupUrl != null) {
                        String params[] = {
                                String.valueOf(DeviceInfoFacade.getVersionCode()), backupUrl
                        };
                        Intent intent = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
                        restrictToApp(intent);
                        intent.putExtra("STRING_EXTEND", params);
                        intent.putExtra("IS_STRING_FEATURE", true);
                        intent.putExtra("OneDayOnce", false);
                        intent.putExtra("FEATURE", 33457);
                        try {
                            getContext().sendBroadcast(intent);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    view.loadUrl("file:///android_asset/news404.html");
                } else
                    view.loadUrl(url);
            } else {
                try {
                    if (url.startsWith("")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        launchIntent(intent);
                    } else if (url.startsWith("sms:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        launchIntent(intent);
                    } else if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        launchIntent(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        launchIntent(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            FileLog.logInfo("", "onPageStarted() url = " + url);
            super.onPageStarted(view, url, favicon);
            // 打开新链接，立即保存为 mCurrentUrl2
            view.getUrl();
            currentUrl2 = url;
            saveFallbackUrl(url);
            isFinished = false;
            final JsBridgeListener listener = BelnoNorJsApiBridge.this.listener;
            if (listener != null)
                listener.onFinish();
            shouldInjectJs = true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            FileLog.logInfo("", "onPageFinished() url = " + url);
            injectJsUrls(view, url);
            try {
                super.onPageFinished(view, url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            WebView localWebView = webView;
            if (localWebView != null && localWebView.getSettings() != null)
                localWebView.getSettings().setBlockNetworkImage(false);

            // 如果是下载地址, 不会响应title，但会出现直接跳转。忽略次回调。
            if (accountType != null && accountType.equals(url)) {
                FileLog.logInfo("", "url == mDownLoadUrl: " + url);
            } else {
                if (view != null && !isFinished) {
                    String title = view.getTitle();
                    if (title == null)
                        title = "";

                    final JsBridgeListener listener = BelnoNorJsApiBridge.this.listener;
                    if (listener != null)
                        listener.onTitleChanged(title);
                }

                // 同一地址不重复注入JS
                if (shouldInjectJs) {
                    shouldInjectJs = false;
                    if (!StringUtil.nullToEmpty(lastUrl).equals(StringUtil.nullToEmpty(url))) {
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                FileLog.logInfo("", "" + url);
                                loadJsLibrary();
                                lastUrl = url;
                            }
                        });
                    }
                } else {
                    FileLog.logInfo("", "mShouldInjectJs false ");
                }
            }

            final JsBridgeListener listener = BelnoNorJsApiBridge.this.listener;
            if (listener != null)
                listener.onStart();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            FileLog.logInfo("", "onReceivedError() errorCode = " + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);

            isFinished = true;
            final JsBridgeListener listener = BelnoNorJsApiBridge.this.listener;
            if (listener != null)
                listener.onCancel();
        }
    };
    private JsBridgeListener listener;
    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            FileLog.logInfo("", "onProgressChanged() newProgress = " + newProgress);

            injectJsUrls(view, currentUrl2);
            super.onProgressChanged(view, newProgress);
            final JsBridgeListener listener = BelnoNorJsApiBridge.this.listener;
            if (listener != null)
                listener.onProgressChanged2(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            FileLog.logInfo("", "onReceivedTitle() title = " + title);
            super.onReceivedTitle(view, title);

            // 页面加载出错时不更新标题
            if (!isFinished) {
                if (title == null)
                    title = "";

                final JsBridgeListener listener = BelnoNorJsApiBridge.this.listener;
                if (listener != null)
                    listener.onTitleChanged(title);
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            FileLog.logInfo("", "onJsConfirm() url : message = " + url + " : " + message);
            if (message == null)
                return super.onJsConfirm(view, url, null, result);
            if (message.startsWith("#js_invoke#")) {
                handleInvokeMessage(message, result);
                return true;
            } else if (message.startsWith("")) {
                handleEventMessage(message, result);
                return true;
            } else
                return super.onJsConfirm(view, url, message, result);
        }

        private void handleInvokeMessage(String message, JsResult result) {
            String json = message.substring("#js_invoke#".length());
            int callbackId = 0;
            String sessionId = null;
            String funcName = null;
            String paramStr = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                sessionId = jsonObject.getString("sessionId");
                callbackId = jsonObject.getInt("callbackId");
                funcName = jsonObject.getString("funcName");
                paramStr = jsonObject.getString("paramStr");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (session != null)
                session.dispatch(sessionId, callbackId, funcName, paramStr);
            if (result != null) {
                result.confirm();
            }
        }

        private void handleEventMessage(String message, JsResult result) {
            String json = message.substring("".length());
            String sessionId = null;
            String eventName = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                sessionId = jsonObject.getString("sessionId");
                eventName = jsonObject.getString("eventName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (session != null)
                session.queueFunction(sessionId, eventName);
            if (result != null) {
                result.confirm();
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            FileLog.logInfo("", "onJsPrompt() url = " + url);
            if (compatBridge != null && compatBridge.handleJsInterface(url, message, result))
                return true;
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (webViewCallback != null)
                webViewCallback.onFileChooser(webView, filePathCallback, fileChooserParams);
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            FileLog.logInfo("", "onJsAlert() url = " + url);

            return super.onJsAlert(view, url, message, result);
        }
    };
    private WebViewEx.FileChooserListener webViewCallback;
    private CompatibleJsApiBridge compatBridge;

    private List<SyncSelection> plugins = null;
    private HashMap<String, Integer> callbackTypes = null;

    /**
     * @param quReadWebView WebView容器，不能为null
     * @param listener      页面加载状态回调 {@link JsBridgeListener}，可以为null
     * @param url           页面地址
     * @param extraParam    扩展参数
     */
    public BelnoNorJsApiBridge(WebView quReadWebView, JsBridgeListener listener, String url, HashMap<String, String> extraParam) {
        if (quReadWebView == null) {// WebView对象为空时抛出异常
            throw new IllegalArgumentException("");
        }
        extraMap = extraParam;
        this.webView = quReadWebView;
        this.listener = listener;
        initialize();
        wxApi = WXAPIFactory.createWXAPI(getContext(), WeChatAppIds.getAppId());
        shareHelper = new ShareUtil(getContext());
        currentUrl = url;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void onResume() {
        session.broadcastEvent("onResume");
    }

    private Context getContext() {
        if (webView == null)
            return AppContext.context;
        return webView.getContext();
    }

    /**
     * 启动一个Activity
     *
     * @param intent Intent
     */
    private void launchIntent(Intent intent) {
        if (intent == null) return;
        getContext().startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initialize() {
        FileLog.logInfo("", "doInitialize()");
        bridgeHelper = ConfigParserManager.getTransferConfig();
        try {
            List<Integer> list = new ArrayList<Integer>();
            list.add(Integer.valueOf(100018));
            CloudConfigFileManager.getInstance().onConfigFilePush(list);
            ConfigNotifier.getInstance().addListener(permissionObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        try {
            workerThread = new HandlerThread("", Process.THREAD_PRIORITY_FOREGROUND) {
                @Override
                protected void onLooperPrepared() {
                    super.onLooperPrepared();
                    workHandler = new Handler(workerThread.getLooper());
                }
            };
            workerThread.start();
            session = new JsSession();
            webView.setDownloadListener(downloadListener);
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(chromeClient);
            webView.getSettings().setJavaScriptEnabled(true);// 设置支持Javascript调用
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // 页面加载完成前先不加载网络图片
            webView.getSettings().setBlockNetworkImage(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            int sdkInt = Build.VERSION.SDK_INT;
            appendUserAgent();
            // 地理位置数据库路径
            String appCachePath = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setGeolocationEnabled(true);
            webView.getSettings().setGeolocationDatabasePath(appCachePath);

            if (Build.VERSION.SDK_INT >= 21 /* Build.VERSION_CODES.LOLLIPOP */) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*
         * 注册结果广播
         * */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.belnonor.action.GET_QQ_LOGIN_STATE_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.GET_WX_LOGIN_STATE_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.GET_QQ_LOGIN_KEY_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.GET_WX_LOGIN_KEY_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.LOGIN_QQ_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.LOGIN_WX_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.LOGIN_PHONE_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.GET_ACCOUNT_FACE_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.LOGOUT_QQ_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.GET_GUID_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.DOWNLOAD_CALLBACK");
        intentFilter.addAction("com.tencent.belnonor.action.LOGIN_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.GET_ACT_TOKEN_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.ACTION_GET_NETWORK_TYPE_RESULT");
        intentFilter.addAction("com.tencent.belnonor.GET_ACCOUNT_LOGIN_INFO_RESULT");     // 获取帐号登录信息
        intentFilter.addAction("com.tencent.belnonor.action.ACTION_GET_APP_LIST_RESULT");  // 获取应用列表
        intentFilter.addAction("com.tencent.belnonor.action.DOWNLOAD_IMAGE_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.DO_BELNONOR_SOURCE_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.ACTION_CHECK_DOWNLOAD_STATE_FOR_WEBVIEW_RESULT");
        intentFilter.addAction("com.tencent.belnonor.action.WX_MINNIAPP_TOKEN_RESULT");
        intentFilter.addAction("com.tencent.belnonor.ACTION_GET_VIP_INFO_RESULT");
        intentFilter.addAction("com.tencent.belnonor.ACTION_OPEN_VIP_RESULT");

        try {
            // 注册广播
            getContext().registerReceiver(resultReceiver, intentFilter);
            FileLog.logInfo("", "doInitialize(), intentFilter = " + intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 丰富WebView的UserAgent属性
     */
    private void appendUserAgent() {
        try {
            String defaultAgent = webView.getSettings().getUserAgentString();
            StringBuilder sb = new StringBuilder();
            sb.append(defaultAgent);
            sb.append("");
            sb.append(DeviceInfoFacade.getStatusCodeFromContext(getContext()));
            webView.getSettings().setUserAgentString(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        FileLog.logInfo("", "_destroy()");
        try {
            if (workerThread != null) {
                workerThread.quit();
            }
            if (callbackTypes != null) {
                callbackTypes.clear();
            }
            if (plugins != null) {
                plugins.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getContext().unregisterReceiver(resultReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConfigNotifier.getInstance().removeListener(permissionObserver);
        destroyWebView();
        listener = null;
        shareHelper = null;
        wxApi = null;
    }

    private void destroyWebView() {
        try {
            if (webView != null) {
                webView.setVisibility(View.GONE);
                webView.stopLoading();
                webView.clearCache(true);
                webView.removeAllViews();
                webView = null;
            }
        } catch (Exception e) {
            FileLog.logError("", "destoryWebView crash = " + e);
        }
    }

    /**
     * WebView加入JS接口类
     *
     * @param toBeExposed JS接口类
     * @param interfaceName 接口类别名
     */
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface3(Object toBeExposed, String interfaceName) {
        FileLog.logInfo("", "addJavascriptInterface() interfaceName = " + interfaceName);
        if (TextUtils.isEmpty(interfaceName))
            return;
        if (webView == null) {
            return;
        }
        // 判断是否需要构造
        if (compatBridge == null) {
            compatBridge = new CompatibleJsApiBridge(webView);
        }
        compatBridge.addJavascriptInterface2(toBeExposed, interfaceName);
    }

    /**
     * 设置编码
     * @param encoding 编码字符串
     */
    public void setTextEncoding(String encoding) {
        if (TextUtils.isEmpty(encoding))
            return;
        if (webView == null || webView.getSettings() == null)
            return;
        webView.getSettings().setDefaultTextEncodingName(encoding);
    }

    /**
     * 记录非404的有效地址，作为加载404时的备用地址
     *
     * @param url 地址
     */
    private void saveFallbackUrl(String url) {
        if (TextUtils.isEmpty(url) || url.equals("http://pages.example/404") || url.equals("")) {
            return;
        }
        fallbackUrl = url;
    }

    /**
     * 依据注入列表，并且依据当前网址匹配地址，注入对应JS
     *
     * @param view 目标WebView
     * @param url  当前网址
     */
    private void injectJsUrls(WebView view, String url) {
        if (bridgeHelper != null) {
            if (!TextUtils.isEmpty(url) && bridgeHelper.hostRules != null && bridgeHelper.hostRules.size() > 0) {
                for (Map.Entry<String, List<String>> entry : bridgeHelper.hostRules.entrySet()) {
                    if (url.contains(entry.getKey())) {
                        List<String> jsUrlList = entry.getValue();
                        for (String jsUrl : jsUrlList) {
                            FileLog.logInfo("", jsUrl);
                            view.loadUrl(jsUrl);
                        }
                    }
                }
            }
            if (bridgeHelper.allNeedInterception != null && bridgeHelper.allNeedInterception.size() > 0) {
                for (String jsUrl : bridgeHelper.allNeedInterception) {
                    view.loadUrl(jsUrl);
                }
            }
        }
    }

    void setFileChooser(WebViewEx.FileChooserListener listener) {
        // H5文件选择回调
        webViewCallback = listener;
    }

    /**
     * 读取并解密JS脚本，在主线程注入
     */
    private void loadJsLibrary() {
        FileLog.logInfo("", "lazyLoadJsLibrary()");
        if (webView == null) {
            return;
        }
        try {
            byte[] encryptData = FileUtils.readAssetBytes("", 1024);
            if (encryptData == null || encryptData.length <= 0) {
                FileLog.logInfo("", "encryptData == null");
                return;
            }

            byte[] jsByte = EncryptTool.decryptBytesWithDefaultKey(encryptData);
            if (jsByte != null && jsByte.length > 0) {
                final String jsStr = new String(jsByte, "utf-8");
                FileLog.logInfo("", "lazyLoadJsLibrary() jsStr = " + jsStr);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        evaluateJs(jsStr);
                    }
                });
            }
        } catch (Throwable e) {
            FileLog.logInfo("", "lazyLoadJsLibrary() exception = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 页面加载状态回调
     */
    public interface JsBridgeListener {
        void onBackPressed();

        /**
         * 页面开始加载
         */
        void onFinish();

        /**
         * 页面加载出错
         */
        void onCancel();

        /**
         * 页面加载完成
         */
        void onStart();

        void onBack();

        void onProgressChanged2(int progress);

        void onTitleChanged(String s);

        void onErrorCode(int errorCode);

        void onVisibilityChanged(boolean b);
    }
}
