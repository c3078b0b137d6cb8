/*
 * Binds one WebView to native app features. Page script calls confirm() with a #js_invoke# JSON
 * message, and JsSession.dispatch checks the page host and routes the call by function name. Most
 * handlers move to a worker HandlerThread and send a broadcast limited to this app, carrying a
 * composite id built by buildSessionId. The result broadcast reaches resultReceiver, and
 * handleOutsideCallback splits that id, fills a JSON reply and posts
 * javascript:handleMessageFromTcs on the main thread. The page URL fields, the listener and the
 * permission lists guarded by the JsSession.class lock are shared across main, worker and
 * background threads, so construct first and call destroy last.
 */
package com.tencent.belnonor.common.webview;

import login.ui.LoginActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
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
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.jump2.JumpTarget;
import app.pridano.SoftwareUtils;
import app.report2.SoftUseUploadController;
import app.tinker.manager.VersionHelper;
import app.ui.util.WeChatShare;
import app.util4.CollectionUtils;
import app.util4.ToastHelper;
import com.tencent.belnonor.apps.health.NotificationSettingsHelper;
import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.startreceiver.access.JSAccountInfo;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.belnonor.apps.startreceiver.tasks.LoginTask;
import com.tencent.belnonor.apps.startreceiver.tasks.QQLoginTask;
import com.tencent.belnonor.apps.startreceiver.tasks.WXLoginTask;
import com.tencent.belnonor.file.ui.local.WechatMiniProgramJump;
import com.tencent.belnonor.file.ui.receiver.FileVipChargeSuccessReceiver;
import com.tencent.belnonor.flutter.service.share.ShareWebPageDialog;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.taiji.PermissionAdapter;
import com.tencent.belnonor.permission.taiji.PermissionGuider;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.tccsync.TccTeaEncryptDecrypt;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import common.display.ScreenUtil;
import configfile.pull.CloudConfigFileManager;
import executor.BackgroundExecutor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.velmetor.LocateListener;
import net.velmetor.NetworkLocateManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import pelmelix.common.module.pgsdk.PermissionGuide;

/**
 * WebView与JS之间的桥接
 */
public final class BelnoNorJsApiBridge {
    /**
     * 构造时传入的页面地址，下载apk时优先作为weburl
     */
    private String currentUrl = "";

    /**
     * Maps a download URL to the extStr the page sent with it. downloadApp writes one entry per
     * download, and installApp, checkDownloadState, continueDownload and pauseDownload look up the
     * same URL, so the extra string travels with every later action on that download. A null URL
     * or extStr is stored through nullToEmpty.
     */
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
    /**
     * The hosted view. destroyWebView sets it to null, and every reply, event and injection checks
     * it again on the main thread, so nothing is loaded into a torn-down view.
     */
    private WebView webView;
    // 工作线程Handler
    private Handler workHandler = null;
    // 主线程Handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // 工作线程
    private HandlerThread workerThread = null;
    /**
     * Injection config read once in initialize. injectJsUrls uses its hostRules map, keyed by a
     * URL substring and holding script URLs, and its allNeedInterception list, whose scripts load
     * on every call.
     */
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
            // A null intent has no action to route, so it is ignored.
            if (intent == null)
                return;
            // Reads session once into a local so the null check and the call use the same
            // reference. registerReceiver was given no Handler, so every result action registered
            // in initialize arrives here on the main thread.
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

            // A null entry still unregisters below but leaves the current list untouched.
            // Otherwise the contents are replaced in place under the JsSession.class lock, the
            // same lock checkPermission holds while reading plugins, so a reader never sees a
            // half-filled list.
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
            // The listener removes itself after its first notification, so only the first config
            // change after initialize reaches plugins through this path.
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
                // Remembers the download URL so onPageFinished can tell that the URL which
                // finished was this download and skip the title update and script injection for
                // it.
                accountType = url;
                WebView localWebView = webView;
                // Refreshes currentUrl2 from the view so the fallback weburl below names the page
                // that started the download.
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
                    // The context may not be an Activity, and starting an activity from a
                    // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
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
        // The last URL for which loadJsLibrary ran. The background task sets it after the library
        // is posted, and onPageFinished compares against it so a second finish at the same address
        // does not inject the library again.
        private String lastUrl;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            FileLog.logInfo("", "shouldOverrideUrlLoading() url = " + url);
            // Every network URL is loaded in this same view by hand, except the 404 marker page.
            // For the marker, a feature report carrying the build number and a backup page URL is
            // broadcast first, and then the bundled news404.html asset is shown instead.
            if (URLUtil.isNetworkUrl(url)) {
                if (url.equals("http://pages.example/404") || url.equals("")) {
                    // 打开备用页面
                    String backupUrl = currentUrl2;
                    // currentUrl2 normally still holds the page that linked to the marker, because
                    // onPageStarted has not run for the marker yet. Only when currentUrl2 is the
                    // marker itself is fallbackUrl, the last non-marker page started, reported
                    // instead.
                    if (backupUrl != null && (backupUrl.equals("http://pages.example/404") || backupUrl.equals("")))
                        backupUrl = fallbackUrl;
                    if (backupUrl != null) {
                        String params[] = {
                                String.valueOf(DeviceInfoFacade.getBuildNo()), backupUrl
                        };
                        // The report goes only to this app's package. The feature value 33457 is
                        // sent with IS_STRING_FEATURE true, so STRING_EXTEND holds the build
                        // number and the backup URL as its two values.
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
                    // The bundled asset replaces the marker page after the report is sent, whether
                    // or not a backup URL existed.
                    view.loadUrl("file:///android_asset/news404.html");
                } else
                    view.loadUrl(url);
            } else {
                // Non-network schemes never load in the view. Each one becomes an Intent and is
                // started, and a failure such as no app handling the scheme is caught, so the page
                // stays as it is.
                try {
                    if (url.startsWith("")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        launchIntent(intent);
                    } else if (url.startsWith("sms:")) {
                        // sms: links open through ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        launchIntent(intent);
                    } else if (url.startsWith("mailto:")) {
                        // mailto: links use ACTION_SENDTO, the action that addresses a message to
                        // the recipient named in the URI.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        launchIntent(intent);
                    } else {
                        // Any other scheme falls back to ACTION_VIEW, so whichever installed app
                        // claims it can open it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        launchIntent(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning true tells WebView the load was handled here, which is why the network
            // branch above has to call loadUrl itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            FileLog.logInfo("", "onPageStarted() url = " + url);
            super.onPageStarted(view, url, favicon);
            // 打开新链接，立即保存为 mCurrentUrl2
            view.getUrl();
            // currentUrl2 follows every page start. checkPermission, the share APIs and the
            // download weburl fallback all use it as the current page.
            currentUrl2 = url;
            // Only non-marker addresses are kept, so fallbackUrl names the last real page that
            // started.
            saveFallbackUrl(url);
            // Clears the error flag so the new page's title can be reported; onReceivedError sets
            // it again if this load fails.
            isFinished = false;
            final JsBridgeListener listener = BelnoNorJsApiBridge.this.listener;
            if (listener != null)
                listener.onFinish();
            // Arms the one-time library injection that onPageFinished performs for this load.
            shouldInjectJs = true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            FileLog.logInfo("", "onPageFinished() url = " + url);
            // Config scripts load on every finish and also on every progress step through
            // onProgressChanged, so a matching script can run several times for one page.
            injectJsUrls(view, url);
            try {
                super.onPageFinished(view, url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            WebView localWebView = webView;
            // Lifts the network-image block set in initialize, so images start loading once the
            // document has finished.
            if (localWebView != null && localWebView.getSettings() != null)
                localWebView.getSettings().setBlockNetworkImage(false);

            // 如果是下载地址, 不会响应title，但会出现直接跳转。忽略次回调。
            if (accountType != null && accountType.equals(url)) {
                FileLog.logInfo("", "url == mDownLoadUrl: " + url);
            } else {
                if (view != null && !isFinished) {
                    String title = view.getTitle();
                    // A null title is sent as empty text, so listeners never receive null.
                    if (title == null)
                        title = "";

                    final JsBridgeListener listener = BelnoNorJsApiBridge.this.listener;
                    if (listener != null)
                        listener.onTitleChanged(title);
                }

                // 同一地址不重复注入JS
                if (shouldInjectJs) {
                    // The flag is cleared before the task is queued, so a second onPageFinished
                    // for the same load does not queue another injection.
                    shouldInjectJs = false;
                    // Skips the injection when this URL equals the last one injected, with null
                    // compared as empty text.
                    if (!StringUtil.nullToEmpty(lastUrl).equals(StringUtil.nullToEmpty(url))) {
                        // loadJsLibrary reads and decrypts an asset, so it runs on
                        // BackgroundExecutor; it posts the actual evaluateJs back to the main
                        // thread.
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
            // onStart is signalled for every finish, including download URLs and failed loads.
            if (listener != null)
                listener.onStart();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            FileLog.logInfo("", "onReceivedError() errorCode = " + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Marks the load as failed. onReceivedTitle and onPageFinished then skip title updates
            // until the next onPageStarted resets the flag.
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

            // Injection here uses currentUrl2 from the last onPageStarted, not the view's own URL.
            injectJsUrls(view, currentUrl2);
            super.onProgressChanged(view, newProgress);
            // Copies the field into a local so the null check and the call see the same reference
            // even if destroy clears it.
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
            // A null message has no prefix to test, so the default confirm dialog handles it.
            if (message == null)
                return super.onJsConfirm(view, url, null, result);
            // A #js_invoke# message is a native API call. Returning true consumes the confirm, so
            // WebView shows no dialog.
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
            // The rest of the message is a JSON object. For example,
            // #js_invoke#{"sessionId":"s1","callbackId":3,"funcName":"platform","paramStr":"{}"}
            // becomes dispatch("s1", 3, "platform", "{}"), which answers android.
            String json = message.substring("#js_invoke#".length());
            int callbackId = 0;
            String sessionId = null;
            String funcName = null;
            String paramStr = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Keys are read in order, so a JSONException keeps the values already read. A
                // message without paramStr still dispatches with null params, and one without
                // funcName reaches dispatch with a null name and gets the check_arg error.
                sessionId = jsonObject.getString("sessionId");
                callbackId = jsonObject.getInt("callbackId");
                funcName = jsonObject.getString("funcName");
                paramStr = jsonObject.getString("paramStr");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs on the main thread, where WebChromeClient callbacks arrive. dispatch
            // answers constant queries inline and posts the other handlers' work to the worker.
            if (session != null)
                session.dispatch(sessionId, callbackId, funcName, paramStr);
            if (result != null) {
                // Confirming at once releases the page's blocked confirm() call with true; the
                // real answer arrives later through handleMessageFromTcs.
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
            // The event JSON carries sessionId and eventName. queueFunction records the event name
            // so later broadcasts, such as the one shareMenu sends, are delivered.
            if (session != null)
                session.queueFunction(sessionId, eventName);
            if (result != null) {
                result.confirm();
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            FileLog.logInfo("", "onJsPrompt() url = " + url);
            // The compatibility bridge exists only after addJavascriptInterface3 has run. It gets
            // the first look at every prompt and consumes the prompt when it recognises the
            // message.
            if (compatBridge != null && compatBridge.handleJsInterface(url, message, result))
                return true;
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // File selection is delegated to the listener set through setFileChooser, which
            // receives the WebView callback used to deliver the chosen URIs.
            if (webViewCallback != null)
                webViewCallback.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            FileLog.logInfo("", "onJsAlert() url = " + url);

            // Alerts keep WebView's default dialog; they are only logged.
            return super.onJsAlert(view, url, message, result);
        }
    };
    /**
     * Receives file-chooser requests. It is set by setFileChooser and may be null.
     */
    private WebViewEx.FileChooserListener webViewCallback;
    /**
     * Created lazily by addJavascriptInterface3. It stays null when no interface was added, and
     * then evaluateJs and onJsPrompt skip it.
     */
    private CompatibleJsApiBridge compatBridge;

    /**
     * Host permission entries matched against the current page host. The list is null until
     * checkPermission loads it or the config observer fills it, is guarded by the JsSession.class
     * lock, and is cleared by destroy.
     */
    private List<SyncSelection> plugins = null;
    /**
     * Maps a function name to a numeric API id. loadJsApiMap2 builds it once, and checkPermission
     * uses it to test an API against an entry's selected or excluded ids.
     */
    private HashMap<String, Integer> callbackTypes = null;

    /**
     * @param quReadWebView WebView容器，不能为null
     * @param listener      页面加载状态回调 {@link JsBridgeListener}，可以为null
     * @param url           页面地址
     * @param extraParam    扩展参数
     */
    public BelnoNorJsApiBridge(WebView quReadWebView, JsBridgeListener listener, String url, HashMap<String, String> extraParam) {
        // A null view is rejected at once, because initialize, getContext and every reply path
        // depend on it.
        if (quReadWebView == null) {// WebView对象为空时抛出异常
            throw new IllegalArgumentException("");
        }
        // The caller's map replaces the empty default and may be null; the handlers that read
        // KEY_GOLD_MODULE or KEY_VIP_FROM check for null first.
        extraMap = extraParam;
        this.webView = quReadWebView;
        this.listener = listener;
        // initialize runs after webView and listener are set, because it configures the view and
        // registers the receiver through the view's context. The WeChat API and the share helper
        // are created after it.
        initialize();
        wxApi = WXAPIFactory.createWXAPI(getContext(), WeChatAppIds.getAppId());
        shareHelper = new ShareUtil(getContext());
        // currentUrl is kept apart from currentUrl2 and is preferred as weburl in the download and
        // install broadcasts.
        currentUrl = url;
    }

    public void setActivity(Activity activity) {
        // showNotificationGuide, openWebPage and callPhone need this Activity; it is null until
        // this method is called.
        this.activity = activity;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void onResume() {
        // Sends an onResume event to the page through broadcastEvent; session is created in
        // initialize.
        session.broadcastEvent("onResume");
    }

    private Context getContext() {
        // After destroyWebView clears webView, the application context is used, so late broadcasts
        // still have a context.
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
        // A null intent is ignored. Start failures propagate to the caller, and each caller shown
        // here catches them.
        if (intent == null) return;
        getContext().startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initialize() {
        FileLog.logInfo("", "doInitialize()");
        // Loads the transfer config that injectJsUrls uses before any page starts.
        bridgeHelper = ConfigParserManager.getTransferConfig();
        try {
            List<Integer> list = new ArrayList<Integer>();
            // Requests a push of config file 100018 and registers permissionObserver, which fills
            // plugins when a ConfigEntry arrives. A failure here only leaves plugins to be loaded
            // lazily by checkPermission.
            list.add(Integer.valueOf(100018));
            CloudConfigFileManager.getInstance().onConfigFilePush(list);
            ConfigNotifier.getInstance().addListener(permissionObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // These three interface names can be registered by the platform WebView itself on
            // older releases. Removing them leaves page script only the interfaces this bridge
            // adds.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        try {
            // workHandler is assigned in onLooperPrepared on the new thread, so it stays null
            // until that thread has started its looper. Every handler that posts to it relies on
            // that having happened.
            workerThread = new HandlerThread("", Process.THREAD_PRIORITY_FOREGROUND) {
                @Override
                protected void onLooperPrepared() {
                    super.onLooperPrepared();
                    workHandler = new Handler(workerThread.getLooper());
                }
            };
            workerThread.start();
            // Creating the session here also runs its field initializers: sessionName takes the
            // current time and sessionKey picks the image cache directory.
            session = new JsSession();
            webView.setDownloadListener(downloadListener);
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(chromeClient);
            webView.getSettings().setJavaScriptEnabled(true);// 设置支持Javascript调用
            // Database and DOM storage let pages keep local data between loads.
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // 页面加载完成前先不加载网络图片
            webView.getSettings().setBlockNetworkImage(true);
            // A wide viewport with overview mode lays pages out at their declared width and zooms
            // out to fit the screen.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            int sdkInt = Build.VERSION.SDK_INT;
            appendUserAgent();
            // 地理位置数据库路径
            String appCachePath = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
            // Geolocation is enabled, with its database kept in the app-private database
            // directory.
            webView.getSettings().setGeolocationEnabled(true);
            webView.getSettings().setGeolocationDatabasePath(appCachePath);

            if (Build.VERSION.SDK_INT >= 21 /* Build.VERSION_CODES.LOLLIPOP */) {
                // From API 21, WebView blocks http sub-resources on https pages by default.
                // Compatibility mode lets some of them, such as images, load.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                // From API 21, third-party cookies are off by default for a WebView, so they are
                // turned on for this view.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*
         * 注册结果广播
         * */
        IntentFilter intentFilter = new IntentFilter();
        // Each action here is a result broadcast answered by another part of the app.
        // handleOutsideCallback checks the action again before it uses the payload.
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
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 the flag form is used with RECEIVER_NOT_EXPORTED, so other apps
                // cannot deliver to this receiver. The requests themselves are already limited by
                // restrictToApp.
                getContext().registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(resultReceiver, intentFilter);
            }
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
            // The default agent string is kept and extended with a suffix and this app's version
            // code. Any failure leaves the agent unchanged.
            String defaultAgent = webView.getSettings().getUserAgentString();
            StringBuilder sb = new StringBuilder();
            sb.append(defaultAgent);
            sb.append("");
            sb.append(DeviceInfoFacade.getVersionCode(getContext()));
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
                // Quitting the worker looper drops every task still queued, so pending JS API
                // calls are never answered.
                workerThread.quit();
            }
            // The lists are cleared, not set to null, so checkPermission does not reload them;
            // after destroy it finds no entries and denies every host.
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
            // Unregistering throws if registration failed in initialize; that case is caught and
            // logged.
            getContext().unregisterReceiver(resultReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removes permissionObserver in case no config notification has arrived since initialize.
        ConfigNotifier.getInstance().removeListener(permissionObserver);
        // After destroyWebView, webView is null, so every queued reply, event and injection
        // returns without touching the view.
        destroyWebView();
        // Dropping the listener stops page-load and title events, because every client callback
        // checks it for null.
        listener = null;
        shareHelper = null;
        wxApi = null;
    }

    private void destroyWebView() {
        // Hides and stops the view, clears its cache including disk files, removes child views and
        // drops the reference. Errors are only logged, since this runs during teardown.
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
        // An empty alias or a destroyed view adds nothing.
        if (TextUtils.isEmpty(interfaceName))
            return;
        if (webView == null) {
            return;
        }
        // 判断是否需要构造
        if (compatBridge == null) {
            // The compatibility bridge is created on first use and kept for the life of this
            // bridge. evaluateJs injects its interfaces after the library script, and their calls
            // come back through onJsPrompt.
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
        // An empty encoding, or a view or settings that are gone, leaves the WebView default in
        // place.
        webView.getSettings().setDefaultTextEncodingName(encoding);
    }

    /**
     * 记录非404的有效地址，作为加载404时的备用地址
     *
     * @param url 地址
     */
    private void saveFallbackUrl(String url) {
        // Empty and 404-marker addresses are never kept, so a failed page cannot become its own
        // backup.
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
            // Global scripts load on every call, even when the URL is empty and no host rule
            // applied.
            if (bridgeHelper.allNeedInterception != null && bridgeHelper.allNeedInterception.size() > 0) {
                for (String jsUrl : bridgeHelper.allNeedInterception) {
                    view.loadUrl(jsUrl);
                }
            }
        }
    }

    /**
     * Package-private setter that replaces any earlier listener.
     */
    void setFileChooser(WebViewEx.FileChooserListener listener) {
        // H5文件选择回调
        webViewCallback = listener;
    }

    /**
     * 读取并解密JS脚本，在主线程注入
     */
    private void loadJsLibrary() {
        FileLog.logInfo("", "lazyLoadJsLibrary()");
        // A destroyed bridge has no view to inject into.
        if (webView == null) {
            return;
        }
        try {
            // Reads the bundled encrypted script. A null or empty read ends here with only a log
            // line.
            byte[] encryptData = FileUtils.readAssetBytes("", 1024);
            if (encryptData == null || encryptData.length <= 0) {
                FileLog.logInfo("", "encryptData == null");
                return;
            }

            // Decryption uses EncryptTool's default key, and the plain bytes are decoded as UTF-8.
            // An empty result skips injection.
            byte[] jsByte = EncryptTool.decryptBytesWithDefaultKey(encryptData);
            if (jsByte != null && jsByte.length > 0) {
                final String jsStr = new String(jsByte, "utf-8");
                FileLog.logInfo("", "lazyLoadJsLibrary() jsStr = " + jsStr);
                // WebView methods must run on the main thread, so the script goes to mainHandler
                // instead of being evaluated on this background thread.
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
        /**
         * Called for closeweb when no usable result_code is given, and after a file VIP charge
         * success is broadcast.
         */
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

        /**
         * Called for the goBackOrQuitWeb API, which takes no arguments.
         */
        void onBack();

        /**
         * Receives each WebView progress value from onProgressChanged.
         */
        void onProgressChanged2(int progress);

        /**
         * Receives titles from onPageFinished, onReceivedTitle and the setTitle API, never null.
         */
        void onTitleChanged(String s);

        /**
         * Receives the numeric result_code of a closeweb call.
         */
        void onErrorCode(int errorCode);

        /**
         * Receives the showable flag from setRightTopBtnShowable.
         */
        void onVisibilityChanged(boolean b);
    }

    private List<SyncSelection> syncSelections = null;

    private HashMap<String, Integer> callbackTypeMap = null;

    private void evaluateJs(String jssource) {
        // load sdk loader js library
        if (webView == null) {
            FileLog.logInfo("BelnoNorJsApiBridge", "mWebView == null");
            return;
        }
        // From API 19 the script is skipped while the view is detached from a window. Earlier
        // releases have no isAttachedToWindow and always try.
        if (Build.VERSION.SDK_INT >= 19) {
            if (!webView.isAttachedToWindow()) {
                FileLog.logInfo("BelnoNorJsApiBridge", "mWebView.isAttachedToWindow() false");
                return;
            }
        }
        try {
            // The decrypted library runs as a javascript: URL. Errors are logged, and the init
            // message below is still sent.
            webView.loadUrl("javascript:" + jssource);

        } catch (Throwable ex) {
            ex.printStackTrace();
            FileLog.logInfo("BelnoNorJsApiBridge", "_lazyLoadJsLibrary() exception = " + ex.toString());
        }

        // Builds the sys:init payload with console logging and a fresh WebSession_ id taken from
        // the clock. It is sent after the library script, so the page receives the script first
        // and the init message second.
        JSONObject sysinfo = new JSONObject();
        try {
            sysinfo.put("logType", "console");
            sysinfo.put("sessionId", "WebSession_" + System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
            FileLog.logInfo("BelnoNorJsApiBridge", "_lazyLoadJsLibrary() exception2 = " + e.toString());
        }

        try {
            webView.loadUrl(String.format("javascript:handleMessageFromTcs('sys:init', '%s')", sysinfo.toString()));
        } catch (Throwable ex) {
            ex.printStackTrace();
            FileLog.logInfo("BelnoNorJsApiBridge", "_lazyLoadJsLibrary() exception3 = " + ex.toString());
        }

        // Compatibility interfaces are injected last, after the library and the init message.
        if (compatBridge != null) {
            compatBridge.injectJavascriptInterfaces();
        }
    }

    public boolean shareMenu(boolean isTimerLine) {
        // Without a view or a session there is nothing to notify, so the caller gets false.
        if (webView == null) {
            return false;
        }
        if (session == null) {
            return false;
        }
        String key = null;
        // true selects the timeline key and false the app-message key.
        if (isTimerLine) {
            key = "menu:share:timeline";
        } else {
            key = "menu:share:appmessage";
        }

        // The event is sent only if the page registered that key through the event path handled by
        // queueFunction; otherwise false tells the caller the page did not take the share. For
        // example, after the page registers menu:share:timeline, shareMenu(true) broadcasts it and
        // returns true, while shareMenu(false) returns false.
        if (session.hasSession(key)) {
            session.broadcastEvent(key);
        } else {
            return false;
        }

        return true;
    }

    /**
     * setPackage limits delivery to receivers in this app's own package. The intent is changed in
     * place and also returned.
     */
    private static Intent restrictToApp(Intent intent) {
        if (intent != null) {
            intent.setPackage(AppContext.context.getPackageName());
        }
        return intent;
    }

    JsSession jsApiHandler;

    private CompatibleJsApiBridge compatibleJsApiBridge;

    private String shareTitle = null;

    private String shareDescription = null;

    private String shareUrl = null;

    private HandlerThread workThread = null;

    private List<SyncSelection> jsApiInfoList = null;

    private HashMap<String, Integer> jsApiIndexMap = null;

    JsBridgeListener jsCallback;

    private String pendingSessionId = null;

    private String pendingMethod = null;

    private boolean finished = false;

    private HashMap<String, Integer> methodMap = null;

    private UiListener uiListener;

    public interface UiListener {
        void onFinish();

        void onProgress(int progress);

        void onTitle(String title);

        void onLoading(boolean loading);

        void onReady();

        void onStatus(int status);

        void onShow();

        void onHide();

        void onRefresh();
    }

    CompatibleJsApiBridge jsApiDelegate;

    private JsSession jsSession;

    JsBridgeListener jsApiCallback;

    private CompatibleJsApiBridge compatibleBridge;

    private HashMap<String, String> callbackMap = new HashMap<>();

    private String pendingCallbackId = null;

    private String pendingAction = null;

    private String pendingParams = null;

    private boolean released = false;

    private ShareUtil jsApiHelper = null;

    private JsBridgeListener bridgeListener;

    /**
     * Dispatches JS API calls from the page to the native handlers.
     */
    private final class JsSession {
        /**
         * Event names the page registered through queueFunction, appended on the worker thread.
         * Duplicates are kept, and hasSession only tests membership.
         */
        private ArrayList<String> sessionIds = new ArrayList<String>();

        /**
         * Per-session tag made from the creation time. It is the third part of every composite id,
         * and handleOutsideCallback rejects results whose tag differs, so another bridge's answers
         * are ignored.
         */
        private final String sessionName = "WVSession_" + System.currentTimeMillis();

        /**
         * Directory path for cached share images, chosen once when the session is created.
         */
        private final String sessionKey = buildCacheDir();

        /**
         * Counter behind nextSeq, shared by every call from this session.
         */
        private int callCount = 0;

        private void dispatch(String sessionId, int callbackId, String func, String paramStr) {
            // webView is read here without a null check, so dispatch assumes the bridge has not
            // been destroyed.
            FileLog.logInfo("BelnoNorJsApiBridge", "url : " + webView.getUrl() +
                    "  invoke() sessionId : callbackId : funcName : params = " +
                    sessionId + " : " + callbackId + " : " + func + " : " + paramStr);

            // A null function name cannot be routed, so the page gets check_arg:funcName is null.
            if (func == null) {
                callbackError(sessionId, callbackId, "check_arg:funcName is null");
                return;
            }
            // Every call is gated on the view's current URL before routing. A URL that fails the
            // host check gets access_control:not_allow, and no handler runs.
            String url = webView.getUrl();
            FileLog.logError("BelnoNorJsApiBridge", " url  = " + url);
            if (!TrustedHostChecker.isTrustedHost(url)) {
                FileLog.logError("BelnoNorJsApiBridge", " host  = " + url);
                callbackError(sessionId, callbackId, "access_control:not_allow");
                return;
            }

            // Routing is an exact string match on the function name. Constant answers such as
            // isTcsWebview, appKey, platform and apiVersion are sent at once; the other handlers
            // post their own work to the worker thread.
            if ("isTcsWebview".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_isTcsWebview funcName = " + func);
                final Boolean bool = true;
                dispatchCallback(sessionId, callbackId, bool);
            } else if ("appKey".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_appKey");
                dispatchCallback(sessionId, callbackId, "com.tencent.belnonor");
            } else if ("platform".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_platform");
                dispatchCallback(sessionId, callbackId, "android");
            } else if ("apiVersion".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_apiVersion");
                dispatchCallback(sessionId, callbackId, "20150811");
            } else if ("isQQSecureInstalled".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_isQQSecureInstalled");
                // isQQSecureInstalled answers true without any check.
                dispatchCallback(sessionId, callbackId, true);
            } else if ("isQQSecureOfficial".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_isQQSecureOfficial");
                // The Mine and Pkg helpers below take (sessionId, funcId, callbackId, params), so
                // the page's callback id arrives as funcId and the function name arrives as
                // callbackId.
                isBelnoNorOfficial2(sessionId, callbackId, func, paramStr);
            } else if ("getQQSecureVersionCode".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getQQSecureVersionCode");
                getMineVersionCode2(sessionId, callbackId, func, paramStr);
            } else if ("getQQSecureVersionName".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getQQSecureVersionName");
                getMineVersionName2(sessionId, callbackId, func, paramStr);
            } else if ("getQQSecureBuildNo".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getQQSecureBuildNo");
                getMineBuildNo2(sessionId, callbackId, func, paramStr);
            } else if ("gotoQQSecure".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_gotoQQSecure");
                jumpToNative2(sessionId, callbackId, func, paramStr);
            } else if ("isPkgInstalled".equals(func)) {
                isPkgInstalled(sessionId, callbackId, func, paramStr);
            } else if ("isPkgOfficial".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_isPkgOfficial");
                isPkgOfficial(sessionId, callbackId, func, paramStr);
            } else if ("getPkgVersionCode".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getPkgVersionCode");
                getPkgVersionCode(sessionId, callbackId, func, paramStr);
            } else if ("getPkgVersionName".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getPkgVersionName");
                getPkgVersionName(sessionId, callbackId, func, paramStr);
            } else if ("getInfo".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getInfo");
                getInfo(sessionId, callbackId, func, paramStr);
            } else if ("setTitle".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_setTitle");
                setTitle(sessionId, callbackId, func, paramStr);
            } else if ("setRightTopBtnShowable".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_setRightTopBtnShowable");
                setShowable(sessionId, callbackId, func, paramStr);
            } else if ("getCurrentLocation".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getLocation");
                // getCurrentLocation registers a short-lived listener; see startLocate.
                startLocate(sessionId, callbackId);
            } else if ("shareTimeline".equals(func) || "sendAppMessage".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_shareTimeline }} API_sendAppMessage");
                shareWithWeixin2(sessionId, callbackId, func, paramStr);
            } else if ("sendWxMiniApp".equals(func)) {
                sendWxMiniApp(sessionId, callbackId, func, paramStr);
            } else if ("getWxMiniAppToken".equals(func)) {
                getWxMiniAppToken2(sessionId, callbackId, func, paramStr);
            } else if ("share2App".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_share2App");
                shareWebPage(sessionId, callbackId, func, paramStr);
            } else if ("launch3rdApp".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_launch3rdApp");
                launch3rdApp(sessionId, callbackId, func, paramStr);
            } else if ("getQQLoginState".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getQQLoginState");
                // Login and account queries send a request broadcast and answer later from
                // handleOutsideCallback, matched by the composite id.
                postGetQQLoginState(sessionId, callbackId, paramStr);
            } else if ("getWXLoginState".equals(func)) {
                postGetWxLoginState(sessionId, callbackId, paramStr);
            } else if ("getAccountFace".equals(func)) {
                postGetAccountFace(sessionId, callbackId, paramStr);
            } else if ("getWXLoginKey".equals(func)) {
                postWxLoginKey(sessionId, callbackId, paramStr);
            } else if ("getQQLoginKey".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getQQLoginKey");
                // getQQLoginKey goes through postJsonCall, which requires non-empty params.
                postJsonCall(sessionId, callbackId, func, paramStr);
            } else if ("loginQQ".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_loginQQ");
                postLoginQQ(sessionId, callbackId, paramStr);
            } else if ("loginWX".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_loginWX");
                postLoginWX(sessionId, callbackId, paramStr);
            } else if ("logoutQQ".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_logoutQQ");
                postLogoutQQ(sessionId, callbackId, func, paramStr);
            } else if ("gotoWXWebView".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_gotoWXWebView");
                gotoWxWebView(sessionId, callbackId, paramStr);
            } else if ("loginByPhone".equals(func)) {
                // loginByPhone runs directly on the calling thread, not through the worker.
                loginByPhone(sessionId, callbackId);
            } else if ("login".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_login");
                postLogin(sessionId, callbackId, paramStr);
            } else if ("getMainAccountInfo".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getMainAccountInfo");
                getAccountLoginInfo(sessionId, callbackId, paramStr);
            } else if ("download".equals(func)) {
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_DOWNLOAD");
                postDownloadAction(sessionId, callbackId, func, paramStr);
            } else if ("pauseDownloadTask".equals(func)) {
                postPauseDownload(sessionId, callbackId, func, paramStr);
            } else if ("continueDownloadTask".equals(func)) {
                postContinueDownload(sessionId, callbackId, func, paramStr);
            } else if ("checkDownloadState".equals(func)) {
                postCheckDownloadState(sessionId, callbackId, func, paramStr);
            } else if ("installApp".equals(func)) {
                postInstallApp(sessionId, callbackId, func, paramStr);
            } else if ("getActToken".equals(func)) {
                postGetActToken(sessionId, callbackId, paramStr);
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getActToken");
            } else if ("getNetworkType".equals(func)) {
                handleGetNetworkType(sessionId, callbackId, paramStr);
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_getNetworkType");
            } else if ("getLocalContactCount".equals(func)) {
                handleGetLocalContactCount(sessionId, callbackId, paramStr);
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_GET_LOCAL_CONTACT_COUNT");
            } else if ("getAppList".equals(func)) {
                handleGetAppList(sessionId, callbackId, paramStr);
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_GET_APP_LIST");
            } else if ("downloadImage".equals(func)) {
                downloadImage2(sessionId, callbackId, paramStr);
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_DOWNLOAD_IMAGE");
            } else if ("doBelnoNorSource".equals(func)) {
                postDoBelnoNorSource(sessionId, callbackId, paramStr);
                FileLog.logInfo("BelnoNorJsApiBridge", "JSAPI invoke\uff1aAPI_doBelnoNorSource");
            } else if ("reportUserActionTo3GFeature".equals(func)) {
                handleReportUserActionTo3GFeature(sessionId, callbackId, paramStr);
            } else if ("notifyGalleryDidPayServiceSuccess".equals(func)) {
                handleFileVipChargeSuccess(sessionId, callbackId, paramStr);
            } else if ("stringEmid".equals(func)) {
                handleReportFeature(sessionId, callbackId, paramStr);
            } else if ("getVipInfo".equals(func)) {
                handleGetVipInfo(sessionId, callbackId, paramStr);
            } else if ("openVip".equals(func)) {
                openVip(sessionId, callbackId, paramStr);
            } else if ("getStatusBarHeight".equals(func)) {
                handleGetStatusBarHeight(sessionId, callbackId, paramStr);
            } else if ("searchNums".equals(func)) {
                searchNums(sessionId, callbackId, paramStr);
            } else if ("closeweb".equals(func)) {
                // closeweb and goBackOrQuitWeb report only to the listener; the page receives no
                // callback for them.
                handleResult(paramStr);
            } else if ("goBackOrQuitWeb".equals(func)) {
                goBack();
            } else if ("writeSp".equals(func)) {
                // writeSp and getSp store and read page values through H5Prefs.
                setSpValue(sessionId, callbackId, paramStr);
            } else if ("getSp".equals(func)) {
                getSpValue(sessionId, callbackId, paramStr);
            } else if ("CheckFloatWindowPermission".equals(func)) {
                checkFloatWindowPermission(sessionId, callbackId, paramStr);
            } else if ("openFloatWindowPermission".equals(func)) {
                requestFloatWindowGuide(sessionId, callbackId, paramStr);
            } else if ("API_checkNotificationPermission".equals(func)) {
                // The API_-prefixed names are matched exactly as written, prefix included.
                handleGetBooleanFlag(sessionId, callbackId, paramStr);
            } else if ("API_openNotificationPermission".equals(func)) {
                showNotificationGuide(sessionId, callbackId, paramStr);
            } else if ("setAiRedirectCall".equals(func)) {
                callPhone(sessionId, callbackId, paramStr);
            } else if ("openUrl".equals(func)) {
                openWebPage(sessionId, callbackId, paramStr);
            } else {
                FileLog.logError("BelnoNorJsApiBridge", "JSAPI invoke\uff1aERR_MSG_FUNCTION_NOT_EXIST");
                // Unknown names get system:function_not_exist, so the page's pending callback
                // still completes.
                callbackError(sessionId, callbackId, "system:function_not_exist");
            }
        }

        private void handleResult(final String paramStr) {
            // Without a listener nothing can react, so the call is dropped.
            if (listener == null) return;
            JSONObject params = null;
            String resultCode = null;
            try {
                params = new JSONObject(paramStr);
                // result_code is read as text. org.json converts a numeric value, so 3 and "3"
                // both give "3".
                resultCode = params.getString("result_code");
            } catch (JSONException e) {
                FileLog.logError("BelnoNorJsApiBridge", "JSONException = " + e.getMessage());
            }

            if (resultCode != null) {
                try {
                    // A parsable code goes to onErrorCode; for example, "3" gives onErrorCode(3).
                    // A code such as "x" throws NumberFormatException and falls back to
                    // onBackPressed, as does a missing code.
                    listener.onErrorCode(Integer.valueOf(resultCode));
                } catch (Throwable th) {
                    listener.onBackPressed();
                }
            } else {
                listener.onBackPressed();
            }
        }

        private void goBack() {
            if (listener != null)
                listener.onBack();
        }

        /**
         * Records the function on the work handler if the page may use it.
         */
        private void queueFunction(String sessionId, final String func) {
            FileLog.logInfo("BelnoNorJsApiBridge", "on: sessionId : funcName = " + sessionId + " : " + func);
            // A null event name cannot be recorded.
            if (func == null) return;
            // checkPermission is called with isFunc false, so only the page host is tested against
            // the permission list, not the event name. A failed check drops the event with no
            // reply.
            if (!checkPermission(func, false)) {
                return;
            }
            // The list is appended only on the worker thread.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    sessionIds.add(func);
                }
            });
        }

        /**
         * Chooses <external storage>/belnonor/cache when external storage is mounted, and otherwise
         * <app cache dir>/cache.
         */
        private String buildCacheDir() {
            File dir;
            if (FileUtils.isExternalStorageMounted()) {
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "belnonor" + File.separator + "cache");
            } else {
                dir = new File(getContext().getCacheDir().getPath() + File.separator + "cache");
            }

            return dir.getAbsolutePath();
        }

        /**
         * Returns the cached copy of the image, downloading it first if needed.
         */
        private File cacheImage(String imageUrl) {
            // sessionKey is the cache directory chosen by buildCacheDir.
            File baseDir = new File(sessionKey);

            // The file name is the URL's hashCode. A negative hash keeps its minus sign and gains
            // an underscore, so -42 becomes -42_.jpg. Different URLs with equal hashes share one
            // cache file.
            int hashcode = imageUrl.hashCode();
            String ext = imageUrl.substring(imageUrl.lastIndexOf('.')).toLowerCase();
            if (!ext.equals(".jpg") && !ext.equals(".jpeg") && !ext.equals(".png")
                    && !ext.equals(".gif") && !ext.equals(".webp")) {
                ext = ".jpg";
            }
            String hashStr = hashcode >= 0 ? "" + hashcode : "" + hashcode + "_";
            File tFile = new File(baseDir, hashStr + ".temp");
            File file = new File(baseDir, hashStr + ext);
            // An existing final file is returned without touching the network, so a cached image
            // is never refreshed.
            if (file.exists()) {
                return file;
            }
            // Only network URLs are fetched; any other URL that is not already cached gives null.
            if (URLUtil.isNetworkUrl(imageUrl)) {
                // Downloading needs mounted external storage only when the cache directory is on it.
                if (sessionKey.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
                        && !Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    return null;
                }
            } else {
                return null;
            }

            InputStream is = null;
            OutputStream os = null;
            try {
                // A leftover temp file from an earlier failed download is removed before a new one
                // is created.
                if (tFile.exists()) {
                    boolean delRet = tFile.delete();
                    FileLog.logInfo("BelnoNorJsApiBridge", "deleteRet = " + delRet);
                }

                // mkdirs returns false when the directory already exists, so its result is only
                // logged.
                boolean mkdirRet = tFile.getAbsoluteFile().getParentFile().mkdirs();
                boolean createNewFileRet = tFile.createNewFile();

                FileLog.logInfo("BelnoNorJsApiBridge", "mkdirRet : createNewFileRet = " + mkdirRet + " : " + createNewFileRet);

                URL url = new URL(imageUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Uses a 5000 ms connect timeout, and only an HTTP 200 response is written to the
                // temp file.
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    is = conn.getInputStream();
                    os = new FileOutputStream(tFile);
                    int len;
                    byte buffer[] = new byte[1024];
                    // Streams the body into the temp file in 1024-byte chunks.
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                    // The complete temp file is renamed to the final name, so the final name never
                    // holds a partial download. A failed rename falls through to deleting the temp
                    // file and returning null.
                    if (tFile.renameTo(file)) {
                        boolean delRet = tFile.delete();
                        FileLog.logInfo("BelnoNorJsApiBridge", "deleteRet = " + delRet);
                        return file;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != os) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The download failed: drop the partial temp file
            if (tFile.exists()) {
                boolean delRet = tFile.delete();
                FileLog.logInfo("BelnoNorJsApiBridge", "deleteRet = " + delRet);
            }
            return null;
        }

        /**
         * Builds the WeChat thumbnail bytes for a share, returning null whenever the image cannot
         * be fetched or decoded, so the share goes out without a thumbnail.
         */
        byte[] compressThumb(String path) {
            // An empty path gives no thumbnail.
            if (TextUtils.isEmpty(path))
                return null;
            ByteArrayOutputStream baos = null;
            Bitmap bitmap = null;
            try {
                // cacheImage fetches the image into the cache first; no file means no thumbnail.
                File file = cacheImage(path);
                if (file != null && file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (null == bitmap) {
                        return null;
                    }
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int limit = 96;
                    // 宽或高超过上限时缩放到 96x96
                    if (width > limit || height > limit) {
                        // Width and height are scaled separately, so the aspect ratio is not kept.
                        // A 200x100 image gets factors 0.48 and 0.96 and a 96x96 result, while an
                        // 80x60 image is left unscaled.
                        float scaleWidth = ((float)limit) / width;
                        float scaleHeight = ((float)limit) / height;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleHeight);
                        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        if (b != null) {
                            // The source bitmap is recycled once the scaled copy exists, and the
                            // copy takes its place.
                            bitmap.recycle();
                            bitmap = b;
                        }
                    }
                    baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value is ignored. The bytes are copied out
                    // before the finally block recycles the bitmap.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] arr = baos.toByteArray();
                    return arr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Requests a garbage collection after the bitmap is freed.
                System.gc();
            }
            return null;
        }

        /**
         * Shares a web page card to WeChat and reports through cb: 0 on success, or a negative
         * code that says which step stopped it.
         */
        private void shareToWeixin(String title, String desc, String url, String thumb, final boolean toFriendGroup, final ShareUtil.ShareCallback cb) {
            FileLog.logInfo("BelnoNorJsApiBridge", "share2Weixin()");
            // A missing WeChat app reports -1000 to the callback and shows a toast.
            if (!wxApi.isWXAppInstalled()) {
                if (cb != null) {
                    cb.onFailure(-1000);
                }
                ToastHelper.showToast("\u5fae\u4fe1\u672a\u5b89\u88c5");
                return;
            }
            int wxSupportApi = wxApi.getWXAppSupportAPI();
            // A WeChat app whose support API level is below the fixed minimum reports -1001 and
            // sends nothing.
            if (wxSupportApi < 553779201) {
                if (cb != null) {
                    cb.onFailure(-1001);
                }
                return;
            }
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;
            if (!TextUtils.isEmpty(thumb)) {
                // The thumbnail is optional; a failed download leaves thumbData null.
                msg.thumbData = compressThumb(thumb);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction tag and the scene both follow toFriendGroup: true posts to the
            // timeline, false to a chat session.
            req.transaction = (toFriendGroup ? "shareto_timeline" : "shareto_friend");
            req.message = msg;
            req.scene = toFriendGroup ? SendMessageToWX.Req.WXSceneTimeline
                                      : SendMessageToWX.Req.WXSceneSession;
            // sendReq returning true only means the request reached WeChat, so onSuccess reports 0
            // before the user finishes sharing; false reports -999.
            if (wxApi.sendReq(req)) {
                if (cb != null) {
                    cb.onSuccess();
                }
            } else {
                if (cb != null) {
                    cb.onFailure(-999);
                }
            }
        }

        private void dispatchCallback(String sessionId, int callbackId, Object ret) {
            // Skipped after destroy. postCallback repeats the check because it runs again on the
            // main thread.
            if (webView == null) {
                return;
            }
            postCallback(sessionId, callbackId, ret);
        }

        /**
         * Sends a success reply for one call as an onCallback message, posted to the main thread.
         */
        private void postCallback(final String sessionId, final int callbackId, final Object ret) {
            if (webView == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                public void run() {
                    // The reply carries sessionId, callbackId and ret as strings, with err_msg ok.
                    // ret is built by string concatenation, so true becomes "true", 0 becomes "0"
                    // and null becomes "null".
                    JSONObject retObj = new JSONObject();
                    try {
                        retObj.put("sessionId", String.valueOf(sessionId));
                        retObj.put("callbackId", String.valueOf(callbackId));
                        retObj.put("err_msg", "ok");
                        retObj.put("ret", "" + ret);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // API 19 and later skip a view that is not attached; earlier releases cannot
                    // test attachment and load regardless.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (webView != null && webView.isAttachedToWindow()) {
                            try {
                                webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                        retObj.toString()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (webView != null) {
                            try {
                                webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                        retObj.toString()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        }

        private void broadcastEvent(final String eventName) {
            FileLog.logInfo("BelnoNorJsApiBridge", "doBroadcast()");
            if (webView == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                public void run() {
                    JSONObject retObj = new JSONObject();
                    try {
                        // The payload holds only eventName and is sent to the page as
                        // event:broadcast.
                        retObj.put("eventName", "" + eventName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (webView != null && webView.isAttachedToWindow()) {
                            try {
                                webView.loadUrl(String.format("javascript:handleMessageFromTcs('event:broadcast', '%s')",
                                        retObj.toString()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (webView != null) {
                            try {
                                webView.loadUrl(String.format("javascript:handleMessageFromTcs('event:broadcast', '%s')",
                                        retObj.toString()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        }

        private boolean hasSession(String sessionId) {
            // An empty key is reported as not registered.
            if (TextUtils.isEmpty(sessionId)) {
                return false;
            }
            return sessionIds.contains(sessionId);
        }

        private void callbackError(final String sessionId, final int callbackId, final String errMsg) {
            FileLog.logInfo("BelnoNorJsApiBridge", "doCallbackError()");
            if (webView == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                public void run() {
                    JSONObject retObj = new JSONObject();
                    try {
                        // Unlike success replies, error replies put the error text in err_msg and
                        // carry no ret field.
                        retObj.put("sessionId", "" + sessionId);
                        retObj.put("callbackId", "" + callbackId);
                        retObj.put("err_msg", "" + errMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (webView != null && webView.isAttachedToWindow()) {
                            try {
                                webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                        retObj.toString()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (webView != null) {
                            try {
                                webView.loadUrl(String.format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                        retObj.toString()));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

        /**
         * Reads one string argument from params and reports any problem to the page itself, so a
         * caller only has to test the returned value.
         */
        private String getStringArg(String sessionId, int callbackId, String method, String params,
                String name, boolean allowNull) {
            FileLog.logInfo("BelnoNorJsApiBridge", "checkStrArgNotNull()");
            // A null params string is reported as check_arg:params is null and yields null.
            if (params == null) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return null;
            }
            JSONObject json;
            String value = null;
            try {
                json = new JSONObject(params);
                // A params string that is not JSON, or that lacks the key, reports a parse error
                // naming the method and yields null.
                value = json.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
                callbackError(sessionId, callbackId, "invoke " + method + ", parse arguments exception: " + e.getMessage());
                return null;
            }
            if (value == null) {
                callbackError(sessionId, callbackId, String.format("argument %s must not be null or empty", name));
                return null;
            } else if (!allowNull && "".equals(value)) {
                callbackError(sessionId, callbackId, String.format("argument %s must not be null or empty", name));
                return "";
            }
            return value;
        }

        private String buildSessionId(String funcName, String sessionId, int callbackId) {
            // Joins five |-separated parts that handleOutsideCallback later splits. For example,
            // funcName loginQQ, sequence 7, session WVSession_123, page session s1 and callback 3
            // give loginQQ|7|WVSession_123|s1|3. A | inside the page's sessionId adds parts, and
            // the reply is then rejected.
            return funcName + "|" + nextSeq() + "|" + sessionName + "|" + sessionId + "|" + callbackId;
        }

        private int nextSeq() {
            // The lock is on WebView.class, which every bridge instance in the process shares.
            synchronized (WebView.class) {
                // Restarts before reaching Integer.MAX_VALUE. With callCount at MAX_VALUE - 1 the
                // test is true, the counter resets and 1 is returned, so values run from 1 to
                // MAX_VALUE - 1.
                if (callCount + 1 == Integer.MAX_VALUE) {
                    callCount = 0;
                }
                return ++callCount;
            }
        }

        private void postLogoutQQ(final String sessionId, final int callbackId, final String funcName, final String params) {
            // An empty params string is rejected on the calling thread before anything is posted.
            if (TextUtils.isEmpty(params)) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    logoutQQ(sessionId, callbackId, funcName, params);
                }
            });
        }

        /**
         * Sends the logout request. Only a failure to send is answered here; success waits for the
         * LOGOUT_QQ_RESULT broadcast.
         */
        private void logoutQQ(final String sessionId, final int callbackId, final String funcName, final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_logoutQQ: sessionId = " + sessionId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_logoutQQ: callbackId = " + callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_logoutQQ: params = " + params);
            String uin = null;
            try {
                JSONObject obj = new JSONObject(params);
                // uin is the only argument. A parse failure leaves it null, which is reported the
                // same way as an empty value.
                uin = obj.getString("uin");
            } catch (JSONException e) {
                FileLog.logError("BelnoNorJsApiBridge", "JSONException = " + e.getMessage());
            }
            if (TextUtils.isEmpty(uin)) {
                callbackError(sessionId, callbackId, "invoke " + funcName + ", argument uin must be set");
                return;
            }
            Intent intent = new Intent("com.tencent.belnonor.action.LOGOUT_QQ");
            restrictToApp(intent);
            // The composite id lets the LOGOUT_QQ_RESULT broadcast find this call again.
            intent.putExtra("session", buildSessionId("logoutQQ", sessionId, callbackId));
            intent.putExtra("uin", uin);
            int ret = -1;
            try {
                getContext().sendBroadcast(intent);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            // A failed send is answered with ret -1 in a normal err_msg ok reply; success is
            // answered later by handleLogoutQQResult.
            if (ret != 0) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "ret == 0");
            }
        }

        private void postLoginQQ(final String sessionId, final int callbackId, final String params) {
            // Unlike logoutQQ, params may be empty here; the worker reads whatever it can.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    loginQQ2(sessionId, callbackId, params);
                }
            });
        }

        /**
         * Sends a LOGIN_QQ request. The answer comes through handleLoginQQResult, and only a
         * failed send is answered inline.
         */
        private void loginQQ2(final String sessionId, final int callbackId, final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginQQ: sessionId = " + sessionId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginQQ: callbackId = " + callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginQQ: params = " + params);
            String uin = null;
            String loginFrom = null;
            boolean asMainCount = false;
            if (!TextUtils.isEmpty(params)) {
                try {
                    // Keys are read in the order uin, login_from, as_main_account, so a missing
                    // key stops the rest. login_from and as_main_account are only logged, never
                    // sent.
                    JSONObject obj = new JSONObject(params);
                    uin = obj.getString("uin");
                    loginFrom = obj.getString("login_from");
                    asMainCount = obj.getBoolean("as_main_account");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginQQ: uin = " + uin);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginQQ: asMainCount = " + asMainCount);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginQQ: loginFrom = " + loginFrom);
            Intent intent = new Intent("com.tencent.belnonor.action.LOGIN_QQ");
            restrictToApp(intent);
            intent.putExtra("session", buildSessionId("loginQQ", sessionId, callbackId));
            // uin is added only when non-empty.
            if (!TextUtils.isEmpty(uin)) {
                intent.putExtra("uin", uin);
            }
            int ret = -1;
            try {
                getContext().sendBroadcast(intent);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            if (ret != 0) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "loginQQ() ret == 0");
            }
        }

        private void postLoginByPhone(final String sessionId, final int callbackId) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    loginByPhone(sessionId, callbackId);
                }
            });
        }

        private void loginByPhone(final String sessionId, final int callbackId) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginByPhone: sessionId = " + sessionId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginByPhone: callbackId = " + callbackId);
            // Sends LOGIN_PHONE with only the composite id. The result comes back through
            // handleLoginByPhoneResult.
            Intent intent = new Intent("com.tencent.belnonor.action.LOGIN_PHONE");
            restrictToApp(intent);
            String mixSessionId = buildSessionId("loginByPhone", sessionId, callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginByPhone: mixSessionId = " + mixSessionId);
            intent.putExtra("session", mixSessionId);
            int ret = -1;
            try {
                getContext().sendBroadcast(intent);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            if (ret != 0) {
                FileLog.logError("BelnoNorJsApiBridge", "_loginByPhone: ret != 0");
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "_loginByPhone: ret == 0");
            }
        }

        private void postLoginWX(final String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    loginWX(sessionId, callbackId, params);
                }
            });
        }

        private void loginWX(final String sessionId, final int callbackId, final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginWX: sessionId = " + sessionId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginWX: callbackId = " + callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginWX: params = " + params);
            String uin = null;
            boolean asMainCount = false;
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject obj = new JSONObject(params);
                    uin = obj.getString("uin");
                    // as_main_account is parsed but only logged; the intent below always sends
                    // false.
                    asMainCount = obj.getBoolean("as_main_account");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginWX: asMainAccount = " + asMainCount);
            Intent intent = new Intent("com.tencent.belnonor.action.LOGIN_WX");
            restrictToApp(intent);
            String mixSessionId = buildSessionId("loginWX", sessionId, callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_loginWX: mixSessionId = " + mixSessionId);
            intent.putExtra("session", mixSessionId);
            // as_main_account and force_relogin are always sent as false, whatever the page asked.
            intent.putExtra("as_main_account", false);
            if (!TextUtils.isEmpty(uin)) {
                intent.putExtra("uin", uin);
            }
            intent.putExtra("force_relogin", false);
            int ret = -1;
            try {
                getContext().sendBroadcast(intent);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            if (ret != 0) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "_loginWX: ret == 0");
            }
        }

        private void postLogin(final String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    login2(sessionId, callbackId, params);
                }
            });
        }

        /**
         * Sends a LOGIN request whose target type comes from the page's login_type;
         * handleLoginResult answers it.
         */
        private void login2(final String sessionId, final int callbackId, final String params) {
            String uin = "";
            int loginType = 0;
            // uin defaults to empty text and loginType to 0. A missing uin stops parsing before
            // login_type, so loginType stays 0 and maps to -1 unless 0 is one of the listed
            // values.
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject obj = new JSONObject(params);
                    uin = obj.getString("uin");
                    loginType = obj.getInt("login_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "_login: uin = " + uin);
            FileLog.logInfo("BelnoNorJsApiBridge", "_login: loginType = " + loginType);
            Intent intent = new Intent("com.tencent.belnonor.action.LOGIN");
            restrictToApp(intent);
            // Maps the page's login_type to a login type value. QQ_ONLY and QQ_SECRET give 10,
            // WX_ONLY gives 7, anything from PHONE to PHONE_MIX gives 2, and every other value
            // gives -1. The phone range check depends on the order of those toValue() numbers.
            if (loginType == ContactSourceType.QQ_ONLY.toValue()
                    || loginType == ContactSourceType.QQ_SECRET.toValue()) {
                intent.putExtra(LoginActivity.class.getSimpleName(), 10);
            } else if (loginType == ContactSourceType.WX_ONLY.toValue()) {
                intent.putExtra(LoginActivity.class.getSimpleName(), 7);
            } else if (loginType >= ContactSourceType.PHONE.toValue()
                    && loginType <= ContactSourceType.PHONE_MIX.toValue()) {
                intent.putExtra(LoginActivity.class.getSimpleName(), 2);
            } else {
                intent.putExtra(LoginActivity.class.getSimpleName(), -1);
            }
            // The composite id lets the LOGIN_RESULT broadcast be routed back to
            // handleLoginResult.
            intent.putExtra("session", buildSessionId("login", sessionId, callbackId));
            intent.putExtra("uin", StringUtil.nullToEmpty(uin));
            int ret = -1;
            try {
                getContext().sendBroadcast(intent);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            if (ret != 0) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "login() ret == 0");
            }
        }

        private void postWxLoginKey(final String sessionId, final int callbackId, final String params) {
            // Empty params are rejected before posting.
            if (TextUtils.isEmpty(params)) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    getWxLoginKey(sessionId, callbackId, params);
                }
            });
        }

        private void getWxLoginKey(final String sessionId, final int callbackId, final String params) {
            String uin = null;
            try {
                JSONObject obj = new JSONObject(params);
                // A parse failure leaves uin null, and the request is still sent with a null uin
                // extra.
                uin = obj.getString("uin");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "_getWxLoginKey: uin = " + uin);
            int ret = 0;
            try {
                Intent intent = new Intent("com.tencent.belnonor.action.GET_WX_LOGIN_KEY");
                restrictToApp(intent);
                intent.putExtra("session", buildSessionId("getWXLoginKey", sessionId, callbackId));
                intent.putExtra("uin", uin);
                getContext().sendBroadcast(intent);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            if (ret != 0) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getQQLoginKey() ret == 0");
            }
        }

        private void postJsonCall(final String sessionId, final int callbackId, final String method, final String params) {
            if (TextUtils.isEmpty(params)) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleGetQQLoginKey(sessionId, callbackId, method, params);
                }
            });
        }

        /**
         * Sends GET_QQ_LOGIN_KEY for a uin and key type. handleGetXxxLoginKey fills the answer
         * from the result broadcast.
         */
        private void handleGetQQLoginKey(String sessionId, int callbackId, String funcName, String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginKey: sessionId = " + sessionId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginKey: callbackId = " + callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginKey: funcName = " + funcName);
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginKey: params = " + params);

            String uin = null;
            String keyType = null;
            try {
                JSONObject jsonObject = new JSONObject(params);
                uin = jsonObject.getString("uin");
                keyType = jsonObject.getString("keytype");
                FileLog.logInfo("BelnoNorJsApiBridge", "uin : keyType = " + uin + " : " + keyType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Both uin and keytype must be present. For example, {"uin":"1"} without keytype gets
            // an error naming the function.
            if (null == uin || null == keyType) {
                callbackError(sessionId, callbackId, "invoke " + funcName + ", argument uin and keytype must be set");
                return;
            }

            int ret = 0;
            try {
                Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_QQ_LOGIN_KEY");
                restrictToApp(homeIntent);
                String session = buildSessionId("getQQLoginKey", sessionId, callbackId);
                homeIntent.putExtra("session", session);
                homeIntent.putExtra("uin", uin);
                homeIntent.putExtra("keytype", keyType);
                getContext().sendBroadcast(homeIntent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }

            if (0 != ret) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getQQLoginKey() ret == 0");
            }
        }

        private void postGetQQLoginState(final String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleGetQQLoginState(sessionId, callbackId, params);
                }
            });
        }

        private void handleGetQQLoginState(String sessionId, int callbackId, String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginState: sessionId = " + sessionId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginState: callbackId = " + callbackId);
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginState: params = " + params);
            String uin = null;
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    uin = jsonObject.getString("uin");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "_getQQLoginState: uin = " + uin);

            int ret = 0;
            try {
                Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_QQ_LOGIN_STATE");
                restrictToApp(homeIntent);
                String session = buildSessionId("getQQLoginState", sessionId, callbackId);
                homeIntent.putExtra("session", session);
                // A missing uin is sent as empty text.
                homeIntent.putExtra("uin", uin == null ? "" : uin);
                getContext().sendBroadcast(homeIntent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }

            if (0 != ret) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getQQLoginState() ret == 0");
            }
        }

        private void postGetWxLoginState(final String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleGetWxLoginState(sessionId, callbackId, params);
                }
            });
        }

        private void handleGetWxLoginState(String sessionId, int callbackId, String params) {
            String uin = null;
            String src = "";
            String goldModule = "";
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // The has() checks make every key optional, so a missing uin does not stop src
                    // from being read.
                    if (jsonObject.has("uin")) {
                        uin = jsonObject.getString("uin");
                    }
                    if (jsonObject.has("src")) {
                        src = jsonObject.getString("src");
                        // goldmodule comes from the constructor's extra map and is sent only
                        // together with a src.
                        if (extraMap != null) {
                            goldModule = StringUtil.nullToEmpty(extraMap.get("KEY_GOLD_MODULE"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "_getWxLoginState: uin=" + uin + " src=" + src);

            int ret = 0;
            try {
                Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_WX_LOGIN_STATE");
                restrictToApp(homeIntent);
                String session = buildSessionId("getWXLoginState", sessionId, callbackId);
                homeIntent.putExtra("session", session);
                if (uin != null) {
                	homeIntent.putExtra("uin", uin);
                }
                homeIntent.putExtra("src", src);
                homeIntent.putExtra("goldmodule", goldModule);
                getContext().sendBroadcast(homeIntent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }

            if (0 != ret) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getWXLoginState() ret == 0");
            }
        }

        private void postGetAccountFace(final String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleGetAccountFace(sessionId, callbackId, params);
                }
            });
        }

        private void handleGetAccountFace(String sessionId, int callbackId, String params) {
            String uin = null;
            String accountType = null;
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    uin = jsonObject.getString("uin");
                    accountType = jsonObject.getString("accountType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            int ret = 0;
            try {
                Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_ACCOUNT_FACE");
                restrictToApp(homeIntent);
                String session = buildSessionId("getAccountFace", sessionId, callbackId);
                homeIntent.putExtra("session", session);

                // uin and accountType are each added only when non-empty; otherwise the receiver
                // gets just the session.
                if (!TextUtils.isEmpty(uin)) {
                    homeIntent.putExtra("uin", uin);
                }

                if (!TextUtils.isEmpty(accountType)) {
                    homeIntent.putExtra("accountType", accountType);
                }

                getContext().sendBroadcast(homeIntent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }

            if (0 != ret) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getWXLoginState() ret == 0");
            }
        }

        private void postGetActToken(final String sessionId, final int callbackId, final String params) {
        	// Logs the raw request before posting it.
        	FileLog.logInfoByObject(BelnoNorJsApiBridge.class, "test_health_h5 getActToken " + sessionId + " " + callbackId + " " + params);
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleGetActToken(sessionId, callbackId, params);
                }
            });
        }

        /**
         * Sends GET_ACT_TOKEN with whatever the page supplied. The token returns in displayName
         * through the other handleGetActToken.
         */
        private void handleGetActToken(String sessionId, int callbackId, String params) {
            String id = null;
            int type = 0;
            String biz_data = "";
            String src = "";
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // Every key is optional: id stays null, type 0, and biz_data and src empty
                    // when absent.
                    if (jsonObject.has("id")) {
                        id = jsonObject.getString("id");
                    }
                    if (jsonObject.has("type")) {
                        type = jsonObject.getInt("type");
                    }
                    if (jsonObject.has("biz_data")) {
                        biz_data = jsonObject.getString("biz_data");
                    }
                    if (jsonObject.has("src")) {
                        src = jsonObject.getString("src");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            int ret = 0;
            try {
                Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_ACT_TOKEN");
                restrictToApp(homeIntent);
                String session = buildSessionId("getActToken", sessionId, callbackId);
                homeIntent.putExtra("session", session);
                homeIntent.putExtra("biz_data", biz_data);
                // biz_data and type are always sent; id, src and goldmodule only when present.
                homeIntent.putExtra("type", type);
                if (!TextUtils.isEmpty(id)) {
                    homeIntent.putExtra("id", id);
                }
                if (!TextUtils.isEmpty(src)) {
                    homeIntent.putExtra("src", src);
                    if (extraMap != null) {
                        homeIntent.putExtra("goldmodule", StringUtil.nullToEmpty(extraMap.get("KEY_GOLD_MODULE")));
                    }
                }

                getContext().sendBroadcast(homeIntent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }

            if (0 != ret) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getActToken() ret == 0");
            }
        }

        private void postDoBelnoNorSource(final String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleDoBelnoNorSource(sessionId, callbackId, params);
                }
            });
        }

        private void handleDoBelnoNorSource(String sessionId, int callbackId, String params) {
            String id = null;
            String chname = "";
            String chid = "";
            String extra = "";
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // id, chname and chid are read in that order; extra is optional and defaults
                    // to empty. If chname is missing, chid and extra keep their empty defaults.
                    id = jsonObject.getString("id");
                    chname = jsonObject.getString("chname");
                    chid = jsonObject.getString("chid");
                    extra = jsonObject.optString("extra","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            int ret = 0;
            try {
                Intent homeIntent = new Intent("com.tencent.belnonor.action.DO_BELNONOR_SOURCE");
                restrictToApp(homeIntent);
                String session = buildSessionId("doBelnoNorSource", sessionId, callbackId);
                homeIntent.putExtra("session", session);

                // Without an id only the session is sent; chname, chid and extra travel only with
                // the id.
                if (!TextUtils.isEmpty(id)) {
                    homeIntent.putExtra("id", id);
                    homeIntent.putExtra("chname", chname);
                    homeIntent.putExtra("chid", chid);
                    homeIntent.putExtra("extra", extra);
                }

                getContext().sendBroadcast(homeIntent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }

            if (0 != ret) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "_doBelnoNorSource() ret == 0");
            }
        }

        private void handleGetNetworkType(String sessionId, final int callbackId, final String params) {
            // All parsing and the broadcast run on the worker. sessionId is captured as an
            // effectively final parameter.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    String id = null;
                    if (!TextUtils.isEmpty(params)) {
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            id = jsonObject.getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    int ret = 0;
                    try {
                        Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_NETWORK_TYPE");
                        restrictToApp(homeIntent);
                        String session = buildSessionId("getNetworkType", sessionId, callbackId);
                        homeIntent.putExtra("session", session);

                        if (!TextUtils.isEmpty(id)) {
                            homeIntent.putExtra("id", id);
                        }

                        getContext().sendBroadcast(homeIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }

                    if (0 != ret) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "getNetworkType() ret == 0");
                    }

                }
            });
        }

        private void handleGetLocalContactCount(String sessionId, final int callbackId, final String params) {
        	workHandler.post(new Runnable() {
                @Override
                public void run() {
            		// Answers directly with the count from the statistics utility, with no
            		// broadcast round trip. The reply has ret 0 and localContactCount.
            		JSONObject jsonObject = null;
            		//获取手机通讯录数量
                  int LocalContactCount = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context); 
                  jsonObject = new JSONObject();
                  try {
                      jsonObject.put("sessionId", sessionId);
                      jsonObject.put("callbackId", callbackId);
                      jsonObject.put("err_msg", "ok");
                      jsonObject.put("ret", 0);
                      jsonObject.put("localContactCount", LocalContactCount);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                  sendCallbackToJs(jsonObject);
            }});
        }

        private void handleGetAppList(String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    // includeSysApp defaults to false when params are empty or the key is absent.
                    boolean isSystemAppNeed = false;
                    if (!TextUtils.isEmpty(params)) {
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            isSystemAppNeed = jsonObject.getBoolean("includeSysApp");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    int ret = 0;
                    try {
                        Intent homeIntent = new Intent("com.tencent.belnonor.action.GET_APP_LIST");
                        restrictToApp(homeIntent);
                        String session = buildSessionId("getAppList", sessionId, callbackId);
                        homeIntent.putExtra("session", session);

                        if (!TextUtils.isEmpty(null)) {
                            homeIntent.putExtra("id", (String)null);
                        }
                        
                        // The result returns as ACTION_GET_APP_LIST_RESULT, where handleGetAppList
                        // copies itemList into appList.
                        homeIntent.putExtra("includeSysApp", isSystemAppNeed);

                        getContext().sendBroadcast(homeIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }

                    if (0 != ret) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "getAppList() ret == 0");
                    }
                }
            });
        }

        private void handleFileVipChargeSuccess(String sessionId, int callbackId, String params) {
            boolean result;

            try {
                FileLog.logInfo("BelnoNorJsApiBridge", "params = " + params);
                System.out.println("params = " + params);
                // Runs on the calling thread. user and pays must both be integers, or the whole
                // call fails and the page gets no callback.
                JSONObject jsonObject = new JSONObject(params);
                final int user = jsonObject.getInt("user");
                final int pays = jsonObject.getInt("pays");
                // The broadcast and onBackPressed run later on the main thread, after this method
                // has already answered true.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.tencent.belnonor.action.FILE_VIP_CHARGE_SUCCESS");
                        restrictToApp(intent);
                        intent.putExtra(FileVipChargeSuccessReceiver.EXTRA_USER, user);
                        intent.putExtra(FileVipChargeSuccessReceiver.EXTRA_MONTH, pays);
                        if (null != extraMap) {
                            String vipFrom = extraMap.get("KEY_VIP_FROM");
                            // KEY_VIP_FROM is passed as an int source only when it is all digits:
                            // 12 becomes 12, while a1 is left out.
                            if (vipFrom != null && TextUtils.isDigitsOnly(vipFrom)) {
                                intent.putExtra(FileVipChargeSuccessReceiver.EXTRA_SOURCE, Integer.valueOf(vipFrom));
                            }
                        }
                        getContext().sendBroadcast(intent);
                        if (null != listener) {
                            listener.onBackPressed();
                        }
                    }
                });
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                String errMsg = e.toString();
                System.out.println("errMsg:" + errMsg);
                result = false;
            }

            if (result) {
                dispatchCallback(sessionId, callbackId, result);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "downloadImage() ret == 0");
            }
        }

        private void handleReportUserActionTo3GFeature(String sessionId, int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean ret = false;
                    try {
                        System.out.println("reportUserActionTo3GFeature params = " + params);
                        JSONObject jsonObject = new JSONObject(params);

                        // featureID must be an integer; on any failure the page gets no callback.
                        int featureId = jsonObject.getInt("featureID");
                        FileLog.logInfo("BelnoNorJsApiBridge", "featureID = " + featureId);
                        System.out.println("reportUserActionTo3GFeature featureID = " + featureId);
                        Intent homeIntent;
                        homeIntent = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
                        // IS_STRING_FEATURE false sends only the feature id, with no STRING_EXTEND
                        // values.
                        homeIntent.putExtra("IS_STRING_FEATURE", false);
                        homeIntent.putExtra("OneDayOnce", false);
                        homeIntent.putExtra("FEATURE", featureId);
                        restrictToApp(homeIntent);
                        getContext().sendBroadcast(homeIntent);
                        ret = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (ret) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "downloadImage() ret == 0");
                    }
                }
            });
        }

        private void handleReportFeature(String sessionId, int callbackId, final String params) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Unlike most handlers, this one checks for null params on the worker
                        // thread.
                        if (params == null) {
                            callbackError(sessionId, callbackId, "check_arg:" + "params" + " is null");
                            return;
                        }

                        JSONObject jsonObject = new JSONObject(params);
                        // emid and a values array are required, and each value is read as text, so
                        // {"emid":5,"values":["a",1]} sends the values a and 1. Any failure, a
                        // missing key included, is answered with callbackError.
                        int emid = jsonObject.getInt("emid");
                        JSONArray jsonArray = jsonObject.getJSONArray("values");
                        ArrayList<String> mockList = new ArrayList<String>();
                        int arrLen = jsonArray.length();
                        for (int i = 0; i < arrLen; ++i) {
                            mockList.add(jsonArray.getString(i));
                        }
                        Intent homeIntent;
                        homeIntent = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
                        homeIntent.putExtra("IS_STRING_FEATURE", true);
                        homeIntent.putExtra("STRING_EXTEND", mockList.toArray(new String[0]));
                        homeIntent.putExtra("OneDayOnce", false);
                        homeIntent.putExtra("FEATURE", emid);
                        restrictToApp(homeIntent);
                        getContext().sendBroadcast(homeIntent);
                        FileLog.logInfo("BelnoNorJsApiBridge", "上报统计点：" + emid + mockList.toString());
                        // Success answers 0 once the broadcast is sent.
                        dispatchCallback(sessionId, callbackId, 0);
                    } catch (Throwable e) {
                        callbackError(sessionId, callbackId, "invoke " + params + "exception: " + e.getMessage());
                    }
                }
            });
        }

        private void handleGetVipInfo(String sessionId, final int callbackId, final String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    int ret = 0;
                    try {
                        // The VIP state returns through ACTION_GET_VIP_INFO_RESULT and
                        // handleVipStatus.
                        Intent intent = new Intent("com.tencent.belnonor.ACTION_GET_VIP_INFO");
                        restrictToApp(intent);
                        String session = buildSessionId("getVipInfo", sessionId, callbackId);
                        intent.putExtra("session", session);
                        getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }

                    if (0 != ret) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "getActToken() ret == 0");
                    }
                }
            });
        }

        private void handleGetStatusBarHeight(String sessionId, int callbackId, String params) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    int statusBarHeight = 0;
                    // Reads the platform status_bar_height dimension. A missing resource or a
                    // non-positive size falls back to 25dp converted to pixels.
                    int resourceId = AppContext.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        statusBarHeight = AppContext.context.getResources().getDimensionPixelSize(resourceId);
                    }
                    if (statusBarHeight <= 0) {
                        statusBarHeight = ScreenUtil.dpToPx(25.0F);
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("sessionId", sessionId);
                        jsonObject.put("callbackId", callbackId);
                        jsonObject.put("err_msg", "ok");
                        jsonObject.put("ret", 0);
                        jsonObject.put("height", statusBarHeight);
                        // The screen width in pixels is sent along with the height.
                        jsonObject.put("screenwidth", AppContext.context.getResources().getDisplayMetrics().widthPixels);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendCallbackToJs(jsonObject);
                }
            });
        }

        private void handleGetBooleanFlag(String sessionId, int callbackId, String params){
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The permission state is sent as the text true or false in value, with ret 0.
                    boolean isHavePermission = NotificationSettingsHelper.isPermissionGranted(AppContext.context);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("sessionId", sessionId);
                        jsonObject.put("callbackId", callbackId);
                        jsonObject.put("err_msg", "ok");
                        jsonObject.put("ret", 0);
                        jsonObject.put("value", String.valueOf(isHavePermission));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendCallbackToJs(jsonObject);
                }
            });
        }

        /**
         * 显示通知栏栏目教程
         */
        private void showNotificationGuide(final String sessionId, final int callbackId, final String args) {

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    // setActivity must have been called, since the dialog is built on that
                    // activity. The page gets 0 as soon as the dialog is shown, not after the user
                    // chooses.
                    DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(activity, activity.getClass());
                    dialogBuilder.setMessage(AppContext.context.getResources().getString(R.string.answer_assistan_notification_guide_sync_title))
                            .setSecondaryMessage(AppContext.context.getResources().getString(R.string.answer_assistan_notification_guide_sync_desc))
                            .setIconRes(R.drawable.pimui_update_icon)
                            .setCancelable(false)
                            .setPositiveButtonRes(R.string.notification_guide_sync_btn,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The positive button opens this app's notification
                                            // settings and reports count 37339.
                                            NotificationSettingsHelper.openNotificationSettings(AppContext.context, AppContext.context.getPackageName(), AppContext.context.getApplicationInfo().uid);
                                            SoftUseUploadController.reportCount(37339, false);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButtonRes(R.string.str_update_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.create(8).show();
                    dispatchCallback(sessionId, callbackId, 0);
                }
            });

        }

        /**
         * 检查悬浮窗权限
         */
        private void checkFloatWindowPermission(final String sessionId, final int callbackId, final String args) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Either variant of checkAlertFloatWindow counts, but
                    // PermissionGuide.checkPermission(5) must also return 0 for the answer to be
                    // true.
                    boolean hasDangerFloatWindowPermission = PermissionAdapter.checkAlertFloatWindow(false) || PermissionAdapter.checkAlertFloatWindow(true);

                    boolean result = hasDangerFloatWindowPermission && (PermissionGuide.checkPermission(5) == 0);

                    JSONObject responseObj = new JSONObject();
                    try {
                        responseObj.put("sessionId", sessionId);
                        responseObj.put("callbackId", callbackId);
                        responseObj.put("err_msg", "ok");
                        responseObj.put("ret", 0);
                        responseObj.put("value", String.valueOf(result));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    sendCallbackToJs(responseObj);
                }
            });

        }

        /**
         * 跳转权限引导
         */
        private void requestFloatWindowGuide(final String sessionId, final int callbackId, final String args) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Both guide callbacks report count 37343 only when the permission check
                    // passes afterwards. The page is answered with 0 right after the guide starts.
                    PermissionGuider.checkFloatWindowSolution(getContext(), new CheckSolutionCallback() {
                        @Override
                        public void onAccessibilityCallback() {
                            if (PermissionGuide.checkPermission(5) == 0) {
                                SoftUseUploadController.reportCount(37343, false);
                            }
                        }

                        @Override
                        public void onGuideCallback() {
                            if (PermissionGuide.checkPermission(5) == 0) {

                                SoftUseUploadController.reportCount(37343, false);
                            }
                        }
                    }, 0);

                    dispatchCallback(sessionId, callbackId, 0);
                }
            });

        }

        /**
         * 打开webPage
         */
        private void openWebPage(final String sessionId, final int callbackId, final String jsonArgs) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    String url = "";
                    try {
                        // A missing url leaves it empty, and the page is still opened, with
                        // fixed_title false.
                        url = new JSONObject(jsonArgs).getString("url");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    int ret = 0;
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fixed_title", false);
                        bundle.putString("url", url);

                        BelnoNorWebViewActivity.jumpToMe(activity, bundle);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                    // ret is -1 only when jumpToMe throws.
                    dispatchCallback(sessionId, callbackId, ret);
                }
            });
        }

        /**
         * 呼叫
         */
        private void callPhone(final String sessionId, final int callbackId, final String jsonArgs) {
            FileLog.logInfo("BelnoNorJsApiBridge", "setAiRedirectCall request");
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    FileLog.logInfo("BelnoNorJsApiBridge", "permission request");
                    // Requests CALL_PHONE through the current Activity; the page gets a callback
                    // whether the permission is granted or denied.
                    new PermissionRequest.PermissionRequestBuilder().with(getActivity()).
                            permissions("android.permission.CALL_PHONE")
                            .callback(new PermissionRequest.IPermissionRequestCallback() {
                                @Override
                                public void onAllowed() {
                                    FileLog.logInfo("BelnoNorJsApiBridge", "permission onAllowed");
                                    boolean ret = true;
                                    String num = "";
                                    try {
                                        num = new JSONObject(jsonArgs).getString("num");
                                    } catch (Throwable e1) {
                                        e1.printStackTrace();
                                    }
                                    try {
                                        if (!TextUtils.isEmpty(num)) {
                                            // A # in the number is percent-encoded, because in a
                                            // tel: URI it would start a fragment; *100# becomes
                                            // tel:*100%23.
                                            Uri uri = Uri.parse("tel:" + num.replace("#", Uri.encode("#")));
                                            Intent i = new Intent(Intent.ACTION_CALL, uri);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                getContext().startActivity(i);
                                            } catch (Throwable e) {
                                                FileLog.logException("BelnoNorJsApiBridge", e);
                                                ret = false;
                                            }
                                        } else {
                                            ret = false;
                                        }
                                    } catch (Throwable e) {
                                        ret = false;
                                        e.printStackTrace();
                                    }

                                    // ret stays 0 and err_msg ok. Whether the call started is
                                    // carried in value as true or false.
                                    JSONObject responseObj = new JSONObject();
                                    try {
                                        responseObj.put("sessionId", sessionId);
                                        responseObj.put("callbackId", callbackId);
                                        responseObj.put("err_msg", "ok");
                                        responseObj.put("ret", 0);
                                        responseObj.put("value", String.valueOf(ret));
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    sendCallbackToJs(responseObj);
                                }

                                @Override
                                public void onDenied(List<String> deniedList) {
                                    FileLog.logInfo("BelnoNorJsApiBridge", "permission onDenied");
                                    // A denial is reported the same way as a failed call: ret 0
                                    // and value false.
                                    JSONObject responseObj = new JSONObject();
                                    try {
                                        responseObj.put("sessionId", sessionId);
                                        responseObj.put("callbackId", callbackId);
                                        responseObj.put("err_msg", "ok");
                                        responseObj.put("ret", 0);
                                        responseObj.put("value", String.valueOf(false));
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    sendCallbackToJs(responseObj);
                                }
                            }).rationaleTips(R.string.str_aicall_call).build().request();
                }
            });
        }

        /**
         * 获取本地存储值
         */
        private void getSpValue(final String sessionId, final int callbackId, final String jsonArgs) {

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    String value = "";
                    try {
                        JSONObject argsObj = new JSONObject(jsonArgs);
                        String spFileName = argsObj.getString("spFileName");
                        String key = argsObj.getString("key");
                        // A missing spFileName or key fails the parse and the value stays empty;
                        // an empty file name skips the read.
                        if (!TextUtils.isEmpty(spFileName)) {
                            value = H5Prefs.getString(spFileName, StringUtil.nullToEmpty(key));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    JSONObject responseObj = new JSONObject();
                    try {
                        responseObj.put("sessionId", sessionId);
                        responseObj.put("callbackId", callbackId);
                        responseObj.put("err_msg", "ok");
                        responseObj.put("ret", 0);
                        responseObj.put("value", StringUtil.nullToEmpty(value));

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    sendCallbackToJs(responseObj);
                }
            });


        }

        /**
         * 设置本地存储值
         */
        private void setSpValue(final String sessionId, final int callbackId, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    int ret = 0; // 0 成功
                    try {
                        JSONObject argsObj = new JSONObject(jsonArgs);
                        String spFileName = argsObj.getString("spFileName");
                        String key = argsObj.getString("key");
                        String value = argsObj.getString("value");
                        // An empty file name writes nothing but still answers 0; only a parse
                        // failure gives -1.
                        if (!TextUtils.isEmpty(spFileName)) {
                            H5Prefs.putString(spFileName, StringUtil.nullToEmpty(key), StringUtil.nullToEmpty(value));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                    dispatchCallback(sessionId, callbackId, ret);
                }
            });


        }

        /**
         * 搜索联系人
         */
        private void searchNums(final String sessionId, final int callbackId, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    int ret = 0; // 0 成功
                    try {
                        JSONObject argsObj = new JSONObject(jsonArgs);
                        ArrayList<String> numsArrlist = new ArrayList<String>();
                        // Without a nums array nothing is sent and the page gets no callback. A
                        // non-string element throws ClassCastException, which is caught and
                        // answered with -1.
                        if (argsObj.has("nums")) {
                            JSONArray nums = argsObj.getJSONArray("nums");
                            for (int i = 0; i < nums.length(); i++) {
                                String num = (String) nums.get(i);
                                FileLog.logInfo("BelnoNorJsApiBridge", "num :" + num);
                                numsArrlist.add(num);

                            }
                            // The matches come back as ACTION_SEARCH_NUMS_RESULT, which
                            // handleSearchNums turns into a nums array.
                            Intent intent = new Intent("com.tencent.belnonor.ACTION_SEARCH_NUMS");
                            intent.putStringArrayListExtra("nums", numsArrlist);
                            restrictToApp(intent);
                            intent.putExtra("session", buildSessionId("searchNums", sessionId, callbackId));

                            getContext().sendBroadcast(intent);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                    if (ret != 0) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "getActToken() ret == 0");
                    }
                }
            });


        }

        /**
         * 打开qqpim vip
         */
        private void openVip(final String sessionId, final int callbackId, String args) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    int ret = 0; // 成功
                    try {
                        // The outcome returns through ACTION_OPEN_VIP_RESULT and
                        // handleVipExpireTime.
                        Intent intent = new Intent("com.tencent.belnonor.ACTION_OPEN_VIP");
                        restrictToApp(intent);
                        intent.putExtra("session", buildSessionId("openVip", sessionId, callbackId));
                        getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                    if (ret != 0) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "getActToken() ret == 0");
                    }
                }
            });

        }

        /**
         * 下载图片
         */
        private void downloadImage2(final String sessionId, final int callbackId, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    String id = null;
                    String url = null;
                    if (!TextUtils.isEmpty(jsonArgs)) {
                        try {
                            // Only url is read, and a null url is still sent. The saved file's id
                            // comes back as localId through handleDownloadImage.
                            url = new JSONObject(jsonArgs).getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    int ret = 0; // 成功
                    try {
                        Intent intent = new Intent("com.tencent.belnonor.action.DOWNLOAD_IMAGE");
                        restrictToApp(intent);
                        intent.putExtra("session", buildSessionId("downloadImage", sessionId, callbackId));
                        if (!TextUtils.isEmpty(id)) {
                            intent.putExtra("id", id);
                        }
                        intent.putExtra("url", url);
                        getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                    if (ret != 0) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "downloadImage() ret == 0");
                    }
                }
            });

        }

        /**
         * 获取登录信息
         */
        private void getAccountLoginInfo(final String sessionId, final int callbackId, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    sendAccountLoginInfo(sessionId, callbackId, jsonArgs);
                }
            });

        }

        /**
         * 发广播获取登录信息
         */
        private void sendAccountLoginInfo(String sessionId, int callbackId, String jsonArgs) {
            int ret = 0; // 成功
            String src = "";
            try {
                JSONObject obj = new JSONObject(jsonArgs);
                // src is optional; goldmodule is attached only with it, as for the other account
                // requests.
                if (obj.has("src")) {
                    src = obj.getString("src");
                }
            } catch (Throwable e1) {
                e1.printStackTrace();

            }
            try {
                Intent intent = new Intent("com.tencent.belnonor.GET_ACCOUNT_LOGIN_INFO");
                restrictToApp(intent);
                intent.putExtra("session", buildSessionId("getMainAccountInfo", sessionId, callbackId));
                if (!TextUtils.isEmpty(src)) {
                    intent.putExtra("src", src);
                    if (extraMap != null) {
                        intent.putExtra("goldmodule", StringUtil.nullToEmpty(extraMap.get("KEY_GOLD_MODULE")));
                    }
                }

                getContext().sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ret = -1;
            }
            if (ret != 0) {
                dispatchCallback(sessionId, callbackId, ret);
            } else {
                FileLog.logInfo("BelnoNorJsApiBridge", "getActToken() ret == 0");
            }
        }

        /**
         * 安装app
         */
        private void postInstallApp(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    installApp(sessionId, callbackId, method, jsonArgs);
                }
            });

        }

        /**
         * 安装app
         */
        private void installApp(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            try {
                // Invalid JSON fails the call. Missing url or pkgName keys become empty text
                // through getJsonString and do not fail it.
                JSONObject obj = new JSONObject(jsonArgs);
                String url = null;
                String pkgName = null;
                try {
                    url = getJsonString(obj, "url");
                    pkgName = getJsonString(obj, "pkgName");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent("com.tencent.belnonor.action.ACTION_INSTALL_APP_FOR_WEBVIEW");
                restrictToApp(intent);
                intent.putExtra("weburl", TextUtils.isEmpty(currentUrl) ? currentUrl2 : currentUrl);
                intent.putExtra("url", url);
                intent.putExtra("pkgName", pkgName);
                // extStr is the value downloadApp recorded for this URL, or empty when none was
                // recorded.
                intent.putExtra("extStr", StringUtil.nullToEmpty(extraParams.get(StringUtil.nullToEmpty(url))));
                getContext().sendBroadcast(intent);
                FileLog.logDebug("BelnoNorJsApiBridge", "pauseDownload:" + url + ", " + pkgName);
                // The page gets 0 as soon as the broadcast is sent.
                dispatchCallback(sessionId, callbackId, 0);
            } catch (Exception e) {
                e.printStackTrace();
                callbackError(sessionId, callbackId, "invoke "
                        + method + ", parse arguments exception: " + e.getMessage());
            }
        }

        private void postCheckDownloadState(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    checkDownloadState(sessionId, callbackId, method, jsonArgs);
                }
            });

        }

        /**
         * 检查downloadstate
         */
        private void checkDownloadState(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            try {
                JSONObject obj = new JSONObject(jsonArgs);
                String url = null;
                String pkgName = null;
                try {
                    url = getJsonString(obj, "url");
                    pkgName = getJsonString(obj, "pkgName");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent("com.tencent.belnonor.action.ACTION_CHECK_DOWNLOAD_STATE_FOR_WEBVIEW");
                restrictToApp(intent);
                // Unlike install, pause and continue, this call sends a composite id and answers
                // later through handleCheckDownloadState instead of replying at once.
                intent.putExtra("session", buildSessionId("checkDownloadState", sessionId, callbackId));
                intent.putExtra("weburl", TextUtils.isEmpty(currentUrl) ? currentUrl2 : currentUrl);
                intent.putExtra("url", url);
                intent.putExtra("pkgName", pkgName);
                intent.putExtra("extStr", StringUtil.nullToEmpty(extraParams.get(StringUtil.nullToEmpty(url))));
                getContext().sendBroadcast(intent);
                FileLog.logDebug("BelnoNorJsApiBridge", "pauseDownload:" + url + ", " + pkgName);
                FileLog.logInfo("yybfuli", "检查：" + pkgName + ":" + url);
                FileLog.logInfo("yybfuli", StringUtil.nullToEmpty(extraParams.get(StringUtil.nullToEmpty(url))));
            } catch (Exception e) {
                e.printStackTrace();
                callbackError(sessionId, callbackId, "invoke "
                        + method + ", parse arguments exception: " + e.getMessage());
            }
        }

        private void postContinueDownload(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    continueDownload(sessionId, callbackId, method, jsonArgs);
                }
            });

        }

        /**
         * 继续下载
         */
        private void continueDownload(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            try {
                JSONObject obj = new JSONObject(jsonArgs);
                String url = null;
                String pkgName = null;
                try {
                    url = getJsonString(obj, "url");
                    pkgName = getJsonString(obj, "pkgName");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent("com.tencent.belnonor.action.ACTION_CONTINUE_DOWNLOAD_FOR_WEBVIEW");
                restrictToApp(intent);
                intent.putExtra("weburl", TextUtils.isEmpty(currentUrl) ? currentUrl2 : currentUrl);
                intent.putExtra("url", url);
                intent.putExtra("pkgName", pkgName);
                intent.putExtra("extStr", StringUtil.nullToEmpty(extraParams.get(StringUtil.nullToEmpty(url))));
                getContext().sendBroadcast(intent);
                FileLog.logDebug("BelnoNorJsApiBridge", "pauseDownload:" + url + ", " + pkgName);
                dispatchCallback(sessionId, callbackId, 0);
            } catch (Exception e) {
                e.printStackTrace();
                callbackError(sessionId, callbackId, "invoke "
                        + method + ", parse arguments exception: " + e.getMessage());
            }
        }

        /**
         * 暂停下载
         */
        private void postPauseDownload(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    pauseDownload(sessionId, callbackId, method, jsonArgs);
                }
            });

        }

        /**
         * 暂停下载
         */
        private void pauseDownload(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            try {
                JSONObject obj = new JSONObject(jsonArgs);
                String url = null;
                String pkgName = null;
                try {
                    url = getJsonString(obj, "url");
                    pkgName = getJsonString(obj, "pkgName");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent("com.tencent.belnonor.action.ACTION_PAUSE_DOWNLOAD_FOR_WEBVIEW");
                restrictToApp(intent);
                intent.putExtra("weburl", TextUtils.isEmpty(currentUrl) ? currentUrl2 : currentUrl);
                intent.putExtra("url", url);
                intent.putExtra("pkgName", pkgName);
                intent.putExtra("extStr", StringUtil.nullToEmpty(extraParams.get(StringUtil.nullToEmpty(url))));
                getContext().sendBroadcast(intent);
                FileLog.logDebug("BelnoNorJsApiBridge", "pauseDownload:" + url + ", " + pkgName);
                dispatchCallback(sessionId, callbackId, 0);
            } catch (Exception e) {
                e.printStackTrace();
                callbackError(sessionId, callbackId, "invoke "
                        + method + ", parse arguments exception: " + e.getMessage());
            }
        }

        /**
         * 执行下载操作
         */
        private void postDownloadAction(final String sessionId, final int callbackId, final String method, final String jsonArgs) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    downloadApp(sessionId, callbackId, method, jsonArgs);
                }
            });

        }

        private void launch3rdApp(final String sessionId, final int callbackId, final String funcName, final String params) {
            if (TextUtils.isEmpty(params)) {

                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    launch3rdAppNow(sessionId, callbackId, funcName, params);
                }

            });

        }

        /**
         * Starts another app for the page, either through an action Intent or through a package
         * launch with optional signature and activity checks, and answers 0 once the start was
         * issued.
         */
        private void launch3rdAppNow(String sessionId, int callbackId, String funcName, String params) {
            try {
                JSONObject paramObj = new JSONObject(params);
                String pkgName = null;
                String signature = null;
                String activity = null;
                String param = null;
                String action = null;
                String url = null;

                try {
                    // Each key is optional through getJsonString, so a missing one becomes empty
                    // text.
                    pkgName = getJsonString(paramObj, "pkgName");
                    signature = getJsonString(paramObj, "signature");
                    activity = getJsonString(paramObj, "activity");
                    param = getJsonString(paramObj, "param");
                    action = getJsonString(paramObj, "action");
                    url = getJsonString(paramObj, "url");
                } catch (Exception ex) {
                    FileLog.logError("BelnoNorJsApiBridge", "_launch3rdApp crash = " + ex.getMessage());
                }

                // A non-empty action starts an implicit Intent with url as its data and the whole
                // params JSON as the params extra, skipping the package checks below.
                if (!TextUtils.isEmpty(action)) {
                    startIntentAction(url, action, params);
                } else {
                    if (TextUtils.isEmpty(pkgName)) {
                        callbackError(sessionId, callbackId, "bad argument, action or pkgName must be set");
                        return;
                    }

                    // The package path needs an installed package, a matching signature when one
                    // is given, and either a named activity or a launch intent.
                    if (!SoftwareUtils.isPackageInstalled(getContext(), pkgName)) {
                        callbackError(sessionId, callbackId, "app not installed!");
                        return;
                    }

                    if (!TextUtils.isEmpty(signature)) {
                        if (!DeviceInfoFacade.checkPackageSignature(pkgName, signature)) {
                            callbackError(sessionId, callbackId, "signature not match!");
                            return;
                        }
                    }

                    Intent intent;
                    // An explicit activity name is used as given; otherwise the package's launcher
                    // intent is looked up.
                    if (!TextUtils.isEmpty(activity)) {
                        intent = new Intent();
                        intent.setClassName(pkgName, activity);
                    } else {
                        intent = getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
                        if (intent == null) {
                            callbackError(sessionId, callbackId, "app launch intent not found!");
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(param)) {
                        intent.putExtra("param", param);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    launchIntent(intent);
                }

                // 0 means the start request was issued. A start failure is caught below and
                // reported with its message.
                dispatchCallback(sessionId, callbackId, 0);
            } catch (JSONException e) {
                callbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
            } catch (Throwable e) {
                callbackError(sessionId, callbackId, "invoke " + funcName + ", exception: " + e.getMessage());
            }
        }

        private void startIntentAction(String url, String action, String params) {
            Intent intent;
            if (!TextUtils.isEmpty(url)) {
                intent = new Intent(action, Uri.parse(url));
            } else {
                intent = new Intent(action);
            }

            if (!TextUtils.isEmpty(params)) {
                intent.putExtra("params", params);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent(intent);
        }

        private void shareWebPage(final String sessionId, final int callbackId, final String funcName, final String params) {
            // A null params string is rejected before posting.
            if (params == null) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    shareWebPageNow(sessionId, callbackId, funcName, params);
                }
            });
        }

        /**
         * Picks one of three share paths for share2App: a WeChat target dialog, a WeChat share
         * chosen by type, or a share to a named package.
         */
        private void shareWebPageNow(final String sessionId, final int callbackId, String funcName, String params) {
            String pkgName;
            String imgUrl;
            String link;
            int type;
            try {
                JSONObject json = new JSONObject(params);
                // desc is required. title, pkg_name, img_url, link, type and appNames are
                // optional, each defaulting to empty text, 0 or no list.
                String descr = json.getString("desc");
                JSONArray appNames = null;
                List<String> appNameList = null;
                try {
                    appNames = json.getJSONArray("appNames");
                    if (appNames != null && appNames.length() > 0) {
                        appNameList = new ArrayList<>();
                        for (int i = 0; i < appNames.length(); i++) {
                            String eachName = appNames.getString(i);
                            appNameList.add(eachName);
                        }
                    }
                } catch (JSONException e) {
                    // appNames is optional
                }
                String title = "";
                try {
                    title = json.getString("title");
                } catch (JSONException e) {
                }
                if (title == null) {
                    title = "";
                }
                pkgName = "";
                try {
                    pkgName = json.getString("pkg_name");
                } catch (JSONException ex) {
                }
                imgUrl = "";
                try {
                    imgUrl = json.getString("img_url");
                } catch (JSONException ex) {
                }
                link = "";
                try {
                    link = json.getString("link");
                } catch (JSONException ex) {
                }
                type = 0;
                try {
                    type = json.getInt("type");
                } catch (JSONException ex) {
                }
                // A missing link shares the current page.
                if (TextUtils.isEmpty(link)) {
                    link = currentUrl2;
                }

                String shareLink = link;
                ShareUtil.ShareCallback shareCallback = new ShareUtil.ShareCallback() {
                    @Override
                    public void onSuccess() {
                        dispatchCallback(sessionId, callbackId, 0);
                    }

                    @Override
                    public void onFailure(int retcode) {
                        dispatchCallback(sessionId, callbackId, retcode);
                    }
                };

                // When WeChat is missing, the page gets an error callback and a toast.
                if (!WechatMiniProgramJump.isWxAppInstalled()) {
                    ToastHelper.showToast("微信未安装");
                    callbackError(sessionId, callbackId, "wechat is not installed");
                }
                // A non-empty appNames list shows a target dialog: wechat_contact adds target 1,
                // wechat_moment adds 3, and other names are ignored. A click shares the page
                // asynchronously with no callback to the page.
                if (!CollectionUtils.isCollectionEmpty(appNameList)) {
                    // 1: WeChat chat, 3: WeChat moments
                    List<Integer> shareDestAppList = new ArrayList<>();
                    for (String eachPkgName : appNameList) {
                        if ("wechat_contact".equals(eachPkgName)) {
                            shareDestAppList.add(1);
                        } else if ("wechat_moment".equals(eachPkgName)) {
                            shareDestAppList.add(3);
                        }
                    }
                    String finalTitle = title;
                    String finalLink = link;
                    String finalImgUrl = imgUrl;
                    ShareWebPageDialog mShareDialog = new ShareWebPageDialog(getContext(), new ShareWebPageDialog.OnShareClickListener() {
                        @Override
                        public void onClick(int targetType) {
                            FileLog.logInfo("BelnoNorJsApiBridge", "onClick " + targetType);
                            switch (targetType) {
                                case 1:
                                    WeChatShare.shareWebpageAsync(false, finalTitle, descr, finalImgUrl, finalLink, null);
                                    break;
                                case 3:
                                    WeChatShare.shareWebpageAsync(true, finalTitle, descr, finalImgUrl, finalLink, null);
                                    break;
                                default:
                                    break;

                            }
                        }
                    }, shareDestAppList);


                    mShareDialog.show();
                } else if (pkgName.equals("com.tencent.mm")) {
                    // With the WeChat package name, the share type chooses an image or web-page
                    // share; any other package gets a generic share with one optional image.
                    shareFilesToWechat(type, title, descr, shareLink, imgUrl, shareCallback);
                } else {
                    shareFileToWechat(title, descr, imgUrl, pkgName, shareCallback);
                }
            } catch (JSONException e) {
                callbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
            }
        }

        /***
         * 分享到指定类型app
         * @param title
         * @param description
         * @param imageUrl
         * @param packageName
         * @param shareCallback
         */
        private void shareFileToWechat(String title, String description, String imageUrl, String packageName, final ShareUtil.ShareCallback shareCallback) {
            // Runs on BackgroundExecutor because cacheImage may download; the outcome goes to the
            // share callback.
            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    File imageFile = null;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageFile = cacheImage(imageUrl);
                    }
                    shareHelper.shareToPackage(packageName, title, description, null, imageFile, shareCallback);
                }
            });
        }

        /**
         * Shares to WeChat according to shareType, caching any images on the calling thread first.
         */
        private void shareFilesToWechat(int shareType, String title, String descr, String link, String imgUrl, final ShareUtil.ShareCallback shareCallback) {

            File imageFile = null;
            // Types 1 and 2 share one image to chat or moments, and 3 and 4 share every
            // |-separated image, so a.png|b.png caches both; these four paths never call
            // shareCallback. Any other type, 0 included, shares a web page to a chat through
            // shareToWeixin.
            switch (shareType) {
                // single image to chat
                case 1:
                    if (!TextUtils.isEmpty(imgUrl)) {
                        imageFile = cacheImage(imgUrl);
                    }
                    if (imageFile != null) {
                        WeChatShare.shareImage(false, imageFile);
                    }
                    break;
                // single image to moments
                case 2:
                    if (!TextUtils.isEmpty(imgUrl)) {
                        imageFile = cacheImage(imgUrl);
                    }
                    if (imageFile != null) {
                        WeChatShare.shareImage(true, imageFile);
                    }
                    break;
                // "|"-separated images to chat
                case 3:
                    if (!TextUtils.isEmpty(imgUrl)) {
                        String[] imageUrls = imgUrl.split("\\|");
                        if (imageUrls != null) {
                            ArrayList<Uri> imageFiles = new ArrayList<>(imageUrls.length);
                            for (String eachUrl : imageUrls) {
                                File cacheImage = cacheImage(eachUrl);
                                imageFiles.add(Uri.fromFile(cacheImage));
                            }
                            WeChatShare.shareImages(getContext(), false, imageFiles);
                        }
                    }
                    break;
                // "|"-separated images to moments
                case 4:
                    if (!TextUtils.isEmpty(imgUrl)) {
                        String[] imageUrls = imgUrl.split("\\|");
                        if (imageUrls != null) {
                            ArrayList<Uri> imageFiles = new ArrayList<>(imageUrls.length);
                            for (String eachUrl : imageUrls) {
                                File cacheImage = cacheImage(eachUrl);
                                imageFiles.add(Uri.fromFile(cacheImage));
                            }
                            WeChatShare.shareImages(getContext(), true, imageFiles);
                        }
                    }
                    break;
                default:
                    shareToWeixin(title, descr, link, imgUrl, false, shareCallback);
                    break;
            }
        }

        private void getWxMiniAppToken2(final String sessionId, int callbackId, final String funcName, final String params) {
            Log.i("WxAppTokenTag", "getWxMiniAppToken call: ");
            Log.i("WxAppTokenTag", "getWxMiniAppToken sessionId: " + sessionId);
            Log.i("WxAppTokenTag", "getWxMiniAppToken callbackId: " + callbackId);
            Log.i("WxAppTokenTag", "getWxMiniAppToken params: " + params);
            if (params == null) {

                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    // params must be non-null, but its content is only parsed. Just the composite
                    // id is sent, and the token returns through handleWxAppToken.
                    if (!TextUtils.isEmpty(params)) {
                        try {
                            new JSONObject(params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    int ret = 0;
                    try {
                        Intent intent = new Intent("com.tencent.belnonor.action.GET_WX_MINNIAPP_TOKEN");
                        restrictToApp(intent);
                        intent.putExtra("session", buildSessionId("getWxMiniAppToken", sessionId, callbackId));
                        getContext().sendBroadcast(intent);
                        Log.i("WxAppTokenTag", "getWxMiniAppToken sendBroadcast: ");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = -1;
                    }

                    if (ret != 0) {
                        dispatchCallback(sessionId, callbackId, ret);
                    } else {
                        FileLog.logInfo("WxAppTokenTag", "getWxMiniAppToken() ret == 0");
                    }

                }
            });
        }

        private void sendWxMiniApp(final String sessionId, final int callbackId, String funcName, final String params) {
            Log.i("WxAppTokenTag", "sendWxMiniApp call: ");
            Log.i("WxAppTokenTag", "sendWxMiniApp callbackId: " + callbackId);
            Log.i("WxAppTokenTag", "sendWxMiniApp sessionId: " + sessionId);
            Log.i("WxAppTokenTag", "sendWxMiniApp funcName: " + funcName);
            Log.i("WxAppTokenTag", "sendWxMiniApp params: " + params);
            if (params == null) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    String userName;
                    String path;
                    String title;
                    String description;
                    String webpageUrl;
                    String imageUrl;
                    try {
                        // All six keys are required, and a missing one is answered with a parse
                        // error. Success sends no callback to the page.
                        JSONObject paramObj = new JSONObject(params);
                        userName = paramObj.getString("userName");
                        path = paramObj.getString("path");
                        title = paramObj.getString("title");
                        description = paramObj.getString("description");
                        webpageUrl = paramObj.getString("webpageUrl");
                        imageUrl = paramObj.getString("imageUrl");
                    } catch (JSONException e) {
                        callbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                        return;
                    }
                    Log.i("WxAppTokenTag", "jumpToWechatApp call: ");
                    WechatMiniProgramJump.shareMiniProgram(userName, path, title, description, webpageUrl, imageUrl, null, getContext());

                }
            });
        }

        private void shareWithWeixin2(final String sessionId, final int callbackId, final String funcName, final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "shareWithWeixin()");
            if (params == null) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    shareWithWeixinNow(sessionId, callbackId, funcName, params);
                }
            });
        }

        /**
         * Prepares the web page share for shareTimeline and sendAppMessage and answers through
         * shareToWeixin's callback codes.
         */
        private void shareWithWeixinNow(final String sessionId, final int callbackId, String funcName, String params) {
            String title, desc, imgUrl, link;
            try {
                JSONObject paramObj = new JSONObject(params);
                // title and desc are required keys, and link and img_url are optional. Empty
                // values become empty text, and an empty link becomes the current page.
                title = paramObj.getString("title");
                desc = paramObj.getString("desc");
                link = null;
                try {
                    link = paramObj.getString("link");
                } catch (JSONException e) {
                }
                imgUrl = null;
                try {
                    imgUrl = paramObj.getString("img_url");
                } catch (JSONException e) {
                }

            } catch (JSONException e) {
                callbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                return;
            }
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            if (TextUtils.isEmpty(desc)) {
                desc = "";
            }
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = "";
            }
            if (TextUtils.isEmpty(link)) {
                link = TextUtils.isEmpty(currentUrl2) ? "" : currentUrl2;
            }

            String finalTitle = title;
            String finalDesc = desc;
            String finalImgUrl = imgUrl;

            ShareUtil.ShareCallback shareCallback = new ShareUtil.ShareCallback() {

                @Override
                public void onSuccess() {
                    dispatchCallback(sessionId, callbackId, 0);
                }

                @Override
                public void onFailure(int retcode) {
                    dispatchCallback(sessionId, callbackId, retcode);
                }

            };

            // shareTimeline posts to moments; sendAppMessage, the only other caller, sends to a
            // chat.
            shareToWeixin(finalTitle, finalDesc, link, finalImgUrl, "shareTimeline".equals(funcName), shareCallback);
        }

        private void startLocate(final String sessionId, final int callbackId) {
            // The listener is attached only around notifyLocate, so only an onLocate delivered
            // within that call answers -1.
            NetworkLocateManager locateManager = NetworkLocateManager.getInstance();
            LocateListener locateListener = new LocateListener() {

                @Override
                public void onLocate() {
                    dispatchCallback(sessionId, callbackId, -1);
                }
            };
            locateManager.addListener(locateListener);
            FileLog.logInfo("LOCATE", "startLocate");
            locateManager.notifyLocate();
            locateManager.removeListener(locateListener);
        }

        private void setShowable(final String sessionId, final int callbackId, final String funcName, final String params) {
            if (params == null) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    boolean showable = false;
                    try {
                        JSONObject paramObj = new JSONObject(params);
                        // showable must be a boolean. The listener is told before the page gets 0.
                        showable = paramObj.getBoolean("showable");
                    } catch (JSONException e) {
                        callbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
                        return;
                    }
                    if (listener != null) {
                        listener.onVisibilityChanged(showable);
                    }
                    dispatchCallback(sessionId, callbackId, 0);
                }

            });

        }

        private void setTitle(final String sessionId, final int callbackId, final String funcName, final String params) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    // allowNull true accepts an empty title. A null return means an error has
                    // already been sent.
                    String title = getStringArg(sessionId, callbackId, funcName, params, "title", true);
                    if (title != null) {
                        if (listener != null) {
                            listener.onTitleChanged(title);
                        }
                        dispatchCallback(sessionId, callbackId, 0);
                        // After answering, a titleChange event is broadcast to the page.
                        broadcastEvent("titleChange");
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "title == null");
                    }
                }

            });

        }

        /**
         * Sends the app download request and answers 0 right away; later progress arrives as
         * downloadChange events through handleOutsideCallback.
         */
        private void downloadApp(String sessionId, int callbackId, String funcName, String params) {
            try {
                JSONObject paramObj = new JSONObject(params);
                String url = null;
                String pkgName = null;
                String categoryId = null;
                String channelId = null;
                String extStr = null;

                try {
                    // Every key is optional through getJsonString; channel_id is read from that
                    // exact key.
                    url = getJsonString(paramObj, "url");
                    pkgName = getJsonString(paramObj, "pkgName");
                    categoryId = getJsonString(paramObj, "categoryId");
                    channelId = getJsonString(paramObj, "channel_id");
                    extStr = getJsonString(paramObj, "extStr");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Intent intent = new Intent("com.tencent.belnonor.action.ACTION_DOWNLOAD_FOR_WEBVIEW");
                restrictToApp(intent);

                // weburl prefers the constructor URL over the current page.
                String weburl = TextUtils.isEmpty(currentUrl) ? currentUrl2 : currentUrl;
                intent.putExtra("weburl", weburl);
                intent.putExtra("url", url);
                intent.putExtra("pkgName", pkgName);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("channel_id", channelId);
                intent.putExtra("extStr", extStr);

                getContext().sendBroadcast(intent);

                // Records extStr under the URL, so later install, pause, continue and state calls
                // for the same URL can send it again. A later download of the same URL overwrites
                // it.
                extraParams.put(StringUtil.nullToEmpty(url), StringUtil.nullToEmpty(extStr));
                FileLog.logDebug("BelnoNorJsApiBridge", "download:" + url + ", " + pkgName + ", " + categoryId);
                dispatchCallback(sessionId, callbackId, 0);
            } catch (Exception e) {
                e.printStackTrace();
                callbackError(sessionId, callbackId, "invoke " + funcName + ", parse arguments exception: " + e.getMessage());
            }
        }

        private String getJsonString(JSONObject jsonObject, String key) {
            // Returns empty text for a missing key instead of throwing, so callers treat absent
            // and empty alike.
            String str = "";
            try {
                str = jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return str;
        }

        private void getInfo(final String sessionId, final int callbackId, final String funcName, final String params) {
            if (params == null) {
                callbackError(sessionId, callbackId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    getInfoNow(sessionId, callbackId, funcName, params);
                }

            });
        }

        /**
         * Answers one device or app fact chosen by key. Every key answers immediately except guid,
         * which goes through a broadcast.
         */
        private void getInfoNow(String sessionId, int callbackId, String funcName, String params) {
            String key = null;
            String errmsg = null;
            String result = null;
            try {
                if (!TextUtils.isEmpty(params)) {
                    JSONObject paramObj = new JSONObject(params);
                    key = paramObj.getString("key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // guid is fetched through a GET_GUID broadcast and answered later by handleUinResult.
            // The other keys answer at once, phone_number always with empty text; key
            // android_os_build_brand, for example, answers Build.BRAND.
            if (TextUtils.isEmpty(key)) {
                errmsg = "invoke " + funcName + ", argument key must be set";
            } else if (key.equals("guid")) {
                try {
                    Intent intent = new Intent("com.tencent.belnonor.action.GET_GUID");
                    restrictToApp(intent);
                    intent.putExtra("session", buildSessionId("getInfo", sessionId, callbackId));

                    getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    callbackError(sessionId, callbackId, e.getMessage());
                }
                return;
            } else if (key.equals("imei")) {
                try {
                    result = PlatformInfo.getImei();
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else if (key.equals("phone_number")) {
                try {
                    result = "";
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else if (key.equals("lc")) {
                result = ConfigFacade.getSyncedText();
            } else if (key.equals("android_os_build_model")) {
                try {
                    result = PlatformInfo.getModel();
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else if (key.equals("android_os_build_brand")) {
                try {
                    result = android.os.Build.BRAND;
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else if (key.equals("android_os_build_manufacturer")) {
                try {
                    result = Build.MANUFACTURER;
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else if (key.equals("android_os_build_version_release")) {
                try {
                    result = android.os.Build.VERSION.RELEASE;
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else if (key.equals("build_no")) {
                try {
                    result = VersionHelper.getPatchedVersion();
                } catch (Exception e) {
                    errmsg = e.getMessage();
                }
            } else {
                // Any other key is an error that names it.
                errmsg = "unsupported key: " + key;
            }

            if (errmsg != null) {
                callbackError(sessionId, callbackId, errmsg);
            } else {
                // A null result is sent as empty text rather than the string null.
                if (result == null) {
                    result = "";
                }

                dispatchCallback(sessionId, callbackId, result);
            }
        }

        private void getPkgVersionName(final String sessionId, final int funcId, final String callbackId,
                                       final String params) {

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    // callbackId holds the function name here and only feeds the error text;
                    // funcId is the page's callback id.
                    String pkgName = getStringArg(sessionId, funcId, callbackId, params, "pkgName", false);
                    if (!TextUtils.isEmpty(pkgName)) {
                        dispatchCallback(sessionId, funcId, DeviceInfoFacade.getVersionName(pkgName));
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "already handled by checkStrArgNotNull()");
                    }
                }
            });
        }

        private void getPkgVersionCode(final String sessionId, final int funcId, final String callbackId,
                                       final String params) {
            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    String pkgName = getStringArg(sessionId, funcId, callbackId, params, "pkgName", false);
                    if (!TextUtils.isEmpty(pkgName)) {
                        dispatchCallback(sessionId, funcId, DeviceInfoFacade.getVersionCode(pkgName));
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "already handled by checkStrArgNotNull()");
                    }
                }
            });
        }

        private void isPkgOfficial(final String sessionId, final int funcId, final String callbackId,
                                   final String params) {

            if (params == null) {
                callbackError(sessionId, funcId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    String pkgName = null;

                    String certMd5 = null;
                    try {
                        JSONObject jsonObj = new JSONObject(params);
                        // Both pkgName and certMd5 are required. The answer is the boolean from
                        // checkPackageSignature.
                        pkgName = jsonObj.getString("pkgName");
                        certMd5 = jsonObj.getString("certMd5");
                    } catch (JSONException e1) {
                        callbackError(sessionId, funcId, "invoke " + callbackId
                                + ", parse arguments exception: " + e1.getMessage());
                        return;
                    }


                    FileLog.logInfo("BelnoNorJsApiBridge", "isPkgOfficial: pkgName = " + pkgName);
                    FileLog.logInfo("BelnoNorJsApiBridge", "isPkgOfficial: certMd5 = " + certMd5);

                    if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(certMd5)) {
                        callbackError(sessionId, funcId, "pkgName and certMd5 must not be null or empty");
                    } else {
                        dispatchCallback(sessionId, funcId, DeviceInfoFacade.checkPackageSignature(pkgName, certMd5));
                    }
                }
            });

        }

        private void isPkgInstalled(final String sessionId, final int funcId, final String callbackId,
                                    final String params) {

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    String pkgName = getStringArg(sessionId, funcId, callbackId, params, "pkgName", false);
                    FileLog.logInfo("BelnoNorJsApiBridge", "BelnoNorJsApiBridge pkgName = " + pkgName);

                    if (!TextUtils.isEmpty(pkgName)) {
                        // Installation is checked against the application context, and the answer
                        // is a boolean.
                        dispatchCallback(sessionId, funcId,
                                SoftwareUtils.isPackageInstalled(AppContext.context, pkgName));
                    } else {
                        FileLog.logInfo("BelnoNorJsApiBridge", "already handled by checkStrArgNotNull()");
                    }
                }
            });
        }

        private void jumpToNative2(final String sessionId, final int funcId, final String callbackId,
                                   final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "jumpToNative() callbackId : funcName = " + funcId + " : " + callbackId);

            if (params == null) {
                callbackError(sessionId, funcId, "check_arg:params is null");
                return;
            }

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    jumpToModule(sessionId, funcId, callbackId, params);
                }
            });
        }

        private void jumpToModule(String sessionId, int funcId, String callbackId, String params) {
            String module = null;
            String param1 = null;
            String action = null;

            try {
                JSONObject jsonObj = new JSONObject(params);
                // module is required; params and action are optional and become null when absent.
                // Success sends no callback; only errors reach the page.
                module = jsonObj.getString("module");
                FileLog.logInfo("BelnoNorJsApiBridge", "module = " + module);

                try {
                    param1 = jsonObj.getString("params");
                } catch (JSONException e2) {
                    param1 = null;
                    e2.printStackTrace();
                }
                FileLog.logInfo("BelnoNorJsApiBridge", "param = " + param1);

                try {
                    action = jsonObj.getString("action");
                } catch (JSONException e2) {
                    action = null;
                    e2.printStackTrace();
                }
                FileLog.logInfo("BelnoNorJsApiBridge", "action = " + action);

            } catch (JSONException e1) {
                callbackError(sessionId, funcId, "invoke " + callbackId
                        + ", parse arguments exception: " + e1.getMessage());
                return;
            }

            if (!TextUtils.isEmpty(module)) {
                JumpRouter.jumpToModel(module, param1, action, "");
            } else {
                callbackError(sessionId, funcId, "module must not be null or empty");
            }
        }

        private void gotoWxWebView(final String sessionId, final int funcId, final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_gotoWxWebView: params = " + params);
            // Empty params return with no callback at all. Otherwise the work runs on the main
            // thread, not on the worker.
            if (TextUtils.isEmpty(params)) {
                return;
            }

            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    doGotoWxWebView(sessionId, funcId, params);
                }
            });
        }

        private void doGotoWxWebView(String sessionId, int funcId, String params) {
            String wxUrl = null;
            boolean finishSelf = false;
            try {
                JSONObject jsonObj = new JSONObject(params);
                // url is read before finishSelf, so a missing finishSelf keeps the url. finishSelf
                // is only logged.
                wxUrl = jsonObj.getString("url");
                FileLog.logInfo("BelnoNorJsApiBridge", "_doGotoWxWebView: wxUrl = " + wxUrl);
                finishSelf = jsonObj.getBoolean("finishSelf");
                FileLog.logInfo("BelnoNorJsApiBridge", "_doGotoWxWebView: finishSelf = " + finishSelf);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(wxUrl)) {
                callbackError(sessionId, funcId, "check_arg:params is null");
                return;
            }

            // This path always passes a non-empty URL, so jumpToWxWebView opens the WeChat web
            // view rather than the main page.
            jumpToWxWebView(wxUrl);

            FileLog.logInfo("BelnoNorJsApiBridge", "gotoWxWebView ret ok");
            dispatchCallback(sessionId, funcId, 0);
        }

        private void jumpToWxWebView(String wxUrl) {
            FileLog.logInfo("BelnoNorJsApiBridge", "_jumpToWxWebView: wxUrl = " + wxUrl);
            if (TextUtils.isEmpty(wxUrl)) {
                JumpTarget.openMainPage();
            } else {
                WeChatShare.openWebview(wxUrl);
            }
        }

        private void getMineBuildNo2(final String sessionId, final int funcId, final String callbackId,
                                     final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "getMineBuildNo() callbackId : funcName = " + funcId + " : " + callbackId + " : "
                    + params);

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Answers with this app's build number, from the worker thread.
                    dispatchCallback(sessionId, funcId, DeviceInfoFacade.getBuildNo());
                }
            });
        }

        private void getMineVersionName2(final String sessionId, final int funcId, final String callbackId,
                                         final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "getMineVersionName() callbackId : funcName = " + funcId + " : " + callbackId + " : "
                    + params);

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    dispatchCallback(sessionId, funcId,
                            DeviceInfoFacade.getVersionName(getContext()));
                }
            });
        }

        private void getMineVersionCode2(final String sessionId, final int funcId, final String callbackId,
                                         final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "getMineVersionCode() funcName : params = " + callbackId + " : " + params);

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    dispatchCallback(sessionId, funcId,
                            DeviceInfoFacade.getVersionCode(getContext()));
                }
            });
        }

        private void isBelnoNorOfficial2(final String sessionId, final int funcId, final String callbackId,
                                      final String params) {
            FileLog.logInfo("BelnoNorJsApiBridge", "isBelnoNorOfficial() funcName : params = " + callbackId + " : " + params);

            workHandler.post(new Runnable() {

                @Override
                public void run() {
                    dispatchCallback(sessionId, funcId, isOfficial());
                }

                private boolean isOfficial() {
                    // The official check is TccTeaEncryptDecrypt.checkSignature on the application
                    // context, and its boolean is the answer.
                    return TccTeaEncryptDecrypt.checkSignature(AppContext.context);
                }
            });
        }

        /**
         * Decides whether the current page may register an event or call an API, from its host
         * and, when isFunc is true, from the API's numeric id.
         */
        private boolean checkPermission(String eventName, boolean isFunc) {
            FileLog.logInfo("BelnoNorJsApiBridge", "checkPermission() eventName : isFunc = " + eventName + " : " + isFunc);


            // 不存在H5页面发起的请求,默认拒绝操作
            if (currentUrl2 == null) {
                return false;
            }

            // Non-network pages, such as file or data URLs, are never matched against the host
            // list. ConfigFacade.isDebugSwitch() alone decides for them.
            if (!URLUtil.isNetworkUrl(currentUrl2)) {
                if (ConfigFacade.isDebugSwitch()) {
                    return true;
                } else {
                    return false;
                }
            }

            // Both lists are loaded lazily on first use under the JsSession.class lock, which the
            // config observer also takes.
            synchronized (JsSession.class) {
                if (plugins == null) {
                    plugins = loadPermControl2();
                }

                if (callbackTypes == null) {
                    callbackTypes = loadJsApiMap2();
                }
            }

            try {
                // 当host在服务端下发的白名单中时才有权限操作
                Uri uri = Uri.parse(currentUrl2);
                // A page without a host makes isHostInDomain throw, and the catch below turns that
                // into false.
                String host = uri.getHost();

                SyncSelection tempSel = null;

                synchronized (JsSession.class) {
                    // The first entry whose label matches wins, so list order decides which
                    // entry's id rules apply.
                    for (SyncSelection sel : plugins) {
                        if (isHostInDomain(host, sel.label)) {
                            tempSel = sel;
                            break;
                        }
                    }
                }

                if (tempSel == null) {
                    return false;
                }

                // With no function name to test, a host match alone allows the call.
                if (!isFunc || eventName == null) {
                    return true;
                }

                int intEventName = 0;
                synchronized (JsSession.class) {
                    if (callbackTypes != null) {
                        // An unknown name maps to id 0.
                        Object objEvent = callbackTypes.get(eventName);
                        if (objEvent != null) {
                            intEventName = (Integer) objEvent;
                        }
                    }
                }

                // A non-empty selectedIds list allows only those ids. Otherwise a non-empty
                // excludedIds list denies those ids, and an entry with neither allows everything.
                // With selectedIds {500}, setTitle (500) is allowed and getInfo (1200) is denied.
                if (tempSel.selectedIds.size() > 0) {
                    return tempSel.selectedIds.contains(intEventName) ? true : false;
                } else if (tempSel.excludedIds.size() > 0) {
                    return tempSel.excludedIds.contains(intEventName) ? false : true;
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        private boolean isHostInDomain(String host, String label) {
            // A label starting with a dot matches only subdomains: .example.com accepts
            // a.example.com but not example.com. Any other label matches itself or a subdomain on
            // a dot boundary: example.com accepts example.com and a.example.com but not
            // badexample.com.
            if (label.isEmpty() || label.startsWith(".")) {
                return host.endsWith(label);
            }
            return host.equals(label) || host.endsWith("." + label);
        }

        private HashMap<String, Integer> loadJsApiMap2() {
            FileLog.logInfo("BelnoNorJsApiBridge", "loadJsApiMap()");

            // These ids must match the ones in the entries' selectedIds and excludedIds lists. The
            // initial capacity is only a sizing hint.
            HashMap<String, Integer> map = new HashMap<String, Integer>(39);
            map.put("appKey", 3);
            map.put("platform", 4);
            map.put("apiVersion", 5);
            map.put("isTcsWebview", 6);
            map.put("checkPermission", 7);
            map.put("isQQSecureInstalled", 100);
            map.put("isQQSecureOfficial", 101);
            map.put("getQQSecureVersionCode", 102);
            map.put("getQQSecureVersionName", 103);
            map.put("getQQSecureBuildNo", 104);
            map.put("shareTimeline", 300);
            map.put("sendAppMessage", 301);
            map.put("share2App", 302);
            map.put("gotoQQSecure", 400);
            map.put("setTitle", 500);
            map.put("setRightTopBtnShowable", 501);
            map.put("getCurrentLocation", 600);
            map.put("getQQLoginState", 700);
            map.put("getWXLoginState", 705);
            map.put("getWXLoginKey", 706);
            map.put("getAccountFace", 709);
            map.put("getQQLoginKey", 701);
            map.put("loginQQ", 702);
            map.put("loginWX", 704);
            map.put("loginByPhone", 707);
            map.put("logoutQQ", 703);
            map.put("isPkgInstalled", 800);
            map.put("isPkgOfficial", 801);
            map.put("getPkgVersionCode", 802);
            map.put("getPkgVersionName", 803);
            map.put("getInfo", 1200);
            map.put("launch3rdApp", 1300);


            map.put("login", 710);
            map.put("getMainAccountInfo", 708);
            map.put("download", 504);

            map.put("gotoWXWebView", 402);

            map.put("getActToken", 3550);
            map.put("getNetworkType", 1201);
            map.put("getLocalContactCount", 1703);
            map.put("getAppList", 804);
            map.put("doBelnoNorSource", 3551);
            map.put("getVipInfo", 3552);
            map.put("openVip", 3553);
            map.put("getStatusBarHeight", 3554);
            map.put("searchNums", 3555);

            map.put("writeSp", 3556);
            map.put("getSp", 3557);

            map.put("goBackOrQuitWeb", 3558);
            map.put("closeweb", 3559);

            return map;
        }

        private List<SyncSelection> loadPermControl2() {
            FileLog.logInfo("BelnoNorJsApiBridge", "loadPermControl()");

            List<SyncSelection> tempList = new ArrayList<SyncSelection>();

            // Entries come from the software config when it is present.
            ConfigEntry softConfig = ConfigParserManager.getSoftwareConfig();
            if (softConfig != null) {
                tempList.addAll(softConfig.entries);
            }

            // tencent domain is granted by default
            if (tempList.isEmpty()) {
                SyncSelection selection = new SyncSelection();
                selection.label = ".qq.com";
                tempList.add(selection);
            }

            return tempList;
        }

        private void handleOutsideCallback(Intent data) {
            // Results that arrive after destroy are dropped.
            if (webView == null) {
                return;
            }

            String action = data.getAction();
            FileLog.logInfo("BelnoNorJsApiBridge", "handleOutsideCallback: action = " + action);

            // Only the listed result actions are processed; anything else is logged and ignored.
            if (!"com.tencent.belnonor.action.GET_QQ_LOGIN_STATE_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.GET_WX_LOGIN_STATE_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.GET_QQ_LOGIN_KEY_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.GET_WX_LOGIN_KEY_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.LOGIN_QQ_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.LOGOUT_QQ_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.LOGIN_WX_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.LOGIN_PHONE_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.GET_ACCOUNT_FACE_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.GET_GUID_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.DOWNLOAD_CALLBACK".equals(action)
                    && !"com.tencent.belnonor.action.LOGIN_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.GET_ACT_TOKEN_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.WX_MINNIAPP_TOKEN_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.DO_BELNONOR_SOURCE_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.ACTION_GET_NETWORK_TYPE_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.ACTION_GET_APP_LIST_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.DOWNLOAD_IMAGE_RESULT".equals(action)
                    && !"com.tencent.belnonor.GET_ACCOUNT_LOGIN_INFO_RESULT".equals(action)
                    && !"com.tencent.belnonor.ACTION_GET_VIP_INFO_RESULT".equals(action)
                    && !"com.tencent.belnonor.ACTION_OPEN_VIP_RESULT".equals(action)
                    && !"com.tencent.belnonor.ACTION_SEARCH_NUMS_RESULT".equals(action)
                    && !"com.tencent.belnonor.action.ACTION_CHECK_DOWNLOAD_STATE_FOR_WEBVIEW_RESULT".equals(action)) {
                FileLog.logError("BelnoNorJsApiBridge", "What the fuck, it is illegal");
                return;
            }


            if ("com.tencent.belnonor.action.DOWNLOAD_CALLBACK".equals(action)) {
                // Download progress is not tied to a call. It is forwarded to the page as a
                // downloadChange event with state and progress as text, which default to -1 and 0.
                float progress = data.getFloatExtra("progress", 0);
                int state = data.getIntExtra("state", -1);

                final JSONObject jsonObj = new JSONObject();

                try {

                    FileLog.logInfo("webviewdownload", state + ":" + progress);

                    jsonObj.put("eventName", "downloadChange");
                    jsonObj.put("state", state + "");
                    jsonObj.put("progress", progress + "");


                    if (webView != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null) {
                                    try {
                                        webView.loadUrl(String.format(
                                                "javascript:handleMessageFromTcs('event:broadcast', '%s')",
                                                jsonObj.toString()));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return;
            }

            // The parcelable extra is unmarshalled with the class loader that knows
            // JSCallbackResultObject.
            data.setExtrasClassLoader(JSCallbackResultObject.class.getClassLoader());
            JSCallbackResultObject callbackObj = data.getParcelableExtra("OBJECT");
            FileLog.logInfo("BelnoNorJsApiBridge", "handleOutsideCallback: param = " + callbackObj);
            if (callbackObj == null) {
                return;
            }
            String mixSessionId = callbackObj.openId;
            FileLog.logInfo("BelnoNorJsApiBridge", "handleOutsideCallback: mixSessionId = " + mixSessionId);
            // The composite id travels back in openId; without it the reply cannot be routed.
            if (TextUtils.isEmpty(mixSessionId)) {
                FileLog.logError("BelnoNorJsApiBridge", "mixSessionId == null");
                return;
            }
            // openId carries five "|"-separated parts: the API name, a sequence number, the bridge's
            // session name, the session id and the callback id. For "getQQLoginState|a|b|s1|c7",
            // url is "getQQLoginState", sessionId is "s1" and callbackId is "c7". split drops
            // trailing empty parts, so an empty callback id gives fewer than five parts and the
            // result is rejected, as is one whose session name belongs to another bridge.
            String splits[] = mixSessionId.split("\\|");
            if (splits.length != 5 || !sessionName.equals(splits[2])) {
                FileLog.logError("BelnoNorJsApiBridge", "mixSessionId illegal");
                return;
            }
            String url = splits[0];
            String sessionId = splits[3];
            String callbackId = splits[4];

            // Every reply starts with sessionId, callbackId, ret 0, err_msg ok and three shared
            // fields. The per-API handler below then overwrites or adds fields.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("sessionId", sessionId);
                jsonObj.put("callbackId", callbackId);
                jsonObj.put("err_msg", "ok");
                jsonObj.put("ret", 0);
                jsonObj.put("we_recycle_login_key", callbackObj.errorMsg);
                jsonObj.put("appList", callbackObj.itemList);
                jsonObj.put("localId", callbackObj.message);
            } catch (JSONException e3) {
                e3.printStackTrace();
            }

            // Routes on the first part of the composite id, the API name given to buildSessionId.
            if ("getQQLoginState".equals(url)) {

                handleGetQQLoginState(callbackObj, jsonObj);

            } else if ("getWXLoginState".equals(url)) {

                handleGetWxLoginState(callbackObj, jsonObj);

            } else if ("getQQLoginKey".equals(url)) {

                handleGetXxxLoginKey(callbackObj, jsonObj);

            } else if ("getWXLoginKey".equals(url)) {

                handleGetWxLoginKey(callbackObj, jsonObj);

            } else if ("loginQQ".equals(url)) {

                handleLoginQQResult(callbackObj, jsonObj);

            } else if ("loginWX".equals(url)) {

                handleLoginWXResult(callbackObj, jsonObj);

            } else if ("loginByPhone".equals(url)) {

                handleLoginByPhoneResult(callbackObj, jsonObj);

            } else if ("getAccountFace".equals(url)) {

                handleGetAccountFace(callbackObj, jsonObj);

            } else if ("logoutQQ".equals(url)) {

                handleLogoutQQResult(callbackObj, jsonObj);

            } else if ("getInfo".equals(url)) {

                handleUinResult(callbackObj, jsonObj);

            } else if ("login".equals(url)) {

                handleLoginResult(callbackObj, jsonObj);

            } else if ("getActToken".equals(url)) {

                handleGetActToken(callbackObj, jsonObj);

            } else if ("getMainAccountInfo".equals(url)) {

                handleAccountState(callbackObj, jsonObj);

            } else if ("getNetworkType".equals(url)) {

                handleGetNetworkType(callbackObj, jsonObj);

            } else if ("getAppList".equals(url)) {

                handleGetAppList(callbackObj, jsonObj);

            } else if ("downloadImage".equals(url)) {

                handleDownloadImage(callbackObj, jsonObj);

            } else if ("doBelnoNorSource".equals(url)) {

                handleDoBelnoNorSource(callbackObj, jsonObj);

            } else if ("checkDownloadState".equals(url)) {
                handleCheckDownloadState(callbackObj, jsonObj);
            } else if ("getWxMiniAppToken".equals(url)) { //小程序返回token
                handleWxAppToken(callbackObj, jsonObj);
            } else if ("getVipInfo".equals(url)) {//get vip info
                handleVipStatus(callbackObj, jsonObj);
            } else if ("openVip".equals(url)) {//open vip
                handleVipExpireTime(callbackObj, jsonObj);
            } else if ("searchNums".equals(url)) {//搜索结果
                handleSearchNums(callbackObj, jsonObj);
            }
            // The reply is sent for every accepted result, including API names with no branch
            // above, which keep only the base fields.
            sendCallbackToJs(jsonObj);
        }

        private void handleSearchNums(JSCallbackResultObject cro, JSONObject jsonObj) {
            try {
                // failedIds carries one JSON object string per match. A malformed entry stops the
                // loop, and nums is then not set.
                ArrayList<String> list = cro.failedIds;
                JSONArray jsonarray = new JSONArray();
                if (list != null) {
                    for (String s : list) {
                        jsonarray.put(new JSONObject(s));
                    }
                }
                jsonObj.put("nums", jsonarray);
                jsonObj.put("err_msg", "ok");

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        //转义JS字符串中的特殊字符
        public String escapeJsString(String str) {
            // Drops backslashes and turns both ' and " into the full-width apostrophe U+FF07, so
            // O'Neil comes out with U+FF07 in place of the apostrophe and a nickname cannot end a
            // quoted string.
            return str.replaceAll("\\\\", "")
                    .replaceAll(
                            "'",
                            "\uff07")
                    .replaceAll(
                            "\"",
                            "\uff07");
        }

        private void handleCheckDownloadState(JSCallbackResultObject cro, JSONObject jsonObj) {
            try {
                // The download state comes from resultCode and the package name from refreshToken.
                jsonObj.put("state", cro.resultCode);
                jsonObj.put("progress", cro.progress);
                jsonObj.put("packagename", StringUtil.nullToEmpty(cro.refreshToken));
                FileLog.logInfo("yybfuli", cro.resultCode + ":" + cro.progress + ":" + cro.refreshToken);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private void handleGetAppList(JSCallbackResultObject cro, JSONObject jsonObj) {
            FileLog.logInfo("BelnoNorJsApiBridge", "handleGetAppList");

            try {
                // ret is replaced by the result type from the reply.
                jsonObj.put("appList", cro.itemList);
                jsonObj.put("ret", cro.resultType);
                jsonObj.put("err_msg", "ok");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void handleDownloadImage(JSCallbackResultObject cro, JSONObject jsonObj) {
            FileLog.logInfo("BelnoNorJsApiBridge", "handleDownloadImage");
            try {
                jsonObj.put("localId", cro.message);
                jsonObj.put("ret", cro.resultType);
                jsonObj.put("err_msg", "ok");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void handleAccountState(JSCallbackResultObject callbackResult, JSONObject json) {
          FileLog.logInfo("BelnoNorJsApiBridge",
                  "_handleGetActToken : token " + callbackResult.displayName);
          try {
            // resultCode 0 means online with account details, 1 offline and 2 none; any other code
            // leaves state unset.
            switch (callbackResult.resultCode) {
              case 2:
                json.put("state", "none");
                break;
              case 0:
                json.put("state", "online");
                JSAccountInfo accInfo = callbackResult.accountInfo;
                json.put("accountid", accInfo.baseAccountInfo.account);
                json.put("token", accInfo.baseAccountInfo.userToken);
                json.put("uin", callbackResult.accessToken);
                // Extra fields depend on the account type: a phone number, a WeChat profile or a
                // QQ profile. Nicknames pass through escapeJsString.
                switch (accInfo.accountType) {
                  case PHONE:
                    json.put("phone", accInfo.baseAccountInfo.account);
                    break;
                  case WX:
                    json.put("wx_openId", accInfo.baseAccountInfo.wxOpenId);
                    json.put("wx_nickname",
                        escapeJsString(accInfo.baseAccountInfo.nickName));
                    json.put("wx_faceUrl", accInfo.baseAccountInfo.faceUrl);
                    break;
                  case QQ:
                    json.put("qq_uin", accInfo.baseAccountInfo.uin);
                    json.put("user_id", accInfo.baseAccountInfo.uin);
                    json.put("qq_nickname",
                        escapeJsString(accInfo.baseAccountInfo.nickName));
                    json.put("qq_faceUrl", accInfo.baseAccountInfo.faceUrl);
                    json.put("open_id", accInfo.baseAccountInfo.openId);
                    json.put("union_id", accInfo.baseAccountInfo.unionId);
                    break;
                  default:
                    break;
                }
                break;
              case 1:
                json.put("state", "offline");
                break;
              default:
                break;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        private void handleGetActToken(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetActToken : token " + jso.displayName);
            try
            {
                // The token travels in displayName.
                json.put("token", jso.displayName);
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleGetNetworkType(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "handleGetNetworkType");
            try
            {
                // The network type travels in extra.
                json.put("networkType", jso.extra);
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleWxAppToken(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("WxAppTokenTag", "callback ret " +  jso.resultType);
            FileLog.logInfo("WxAppTokenTag", "callback token " +  jso.displayName);
            try
            {
                json.put("token", jso.displayName);
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleVipStatus(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "callback isVip " +  jso.success);
            FileLog.logInfo("BelnoNorJsApiBridge", "callback vipExpireTime " +  jso.timestamp);
            try
            {
                // vipStatus is 1 when success is true and 0 otherwise; expireTime comes from
                // timestamp.
                json.put("vipStatus", jso.success ? 1 : 0);
                json.put("expireTime", jso.timestamp);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleVipExpireTime(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "callback result " + jso.resultType);
            try
            {
                json.put("vipStatus", jso.success ? 1 : 0);
                json.put("expireTime", jso.timestamp);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleDoBelnoNorSource(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "handleDoBelnoNorSource");
            try
            {
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleLoginQQResult(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginQQResult: uin = " + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginQQResult: result = " + jso.resultType);
            try
            {
                // A null uin is sent as empty text.
                json.put("uin", (jso.accessToken == null ? "" : jso.accessToken));
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "clear sIsLoginQQWithFeedback");
            // Clears the static QQ login feedback flag once the result is handled.
            QQLoginTask.sIsLoginQQWithFeedback = false;
        }

        private void handleLoginWXResult(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginWXResult: uin = " + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginWXResult: result = "
                    + jso.resultType);
            try
            {
                json.put("uin", (jso.accessToken == null ? "" : jso.accessToken));
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
                // The WeChat reply also passes errorMsg back as we_recycle_login_key.
                json.put("we_recycle_login_key", jso.errorMsg);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Clears the static WeChat login feedback flag.
            WXLoginTask.sIsLoginWXWithFeedback = false;
        }

        private void handleLoginByPhoneResult(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginByPhoneResult: uin = " + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginByPhoneResult: result = "
                    + jso.resultType);
            try
            {
                json.put("uin", jso.accessToken);
                json.put("ret", jso.resultType);
                json.put("err_msg", "ok");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleGetXxxLoginKey(JSCallbackResultObject jso, JSONObject json) {
          FileLog.logInfo("BelnoNorJsApiBridge",
                          "_handleGetXxxLoginKeyResponse: uin =" + jso.accessToken);
          FileLog.logInfo("BelnoNorJsApiBridge",
                  "_handleGetXxxLoginKeyResponse: keyType =" + jso.signature);
          FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetXxxLoginKeyResponse: result =" + jso.resultType);
          FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetXxxLoginKeyResponse: errMsg =" + jso.packageName);
          try {
            // keytype comes from signature, the key from rawData decoded with the platform default
            // charset, and err_msg from packageName. A null rawData throws, is caught, and leaves
            // uin, ret and err_msg at their base values.
            json.put("keytype", jso.signature);
            json.put("key", new String(jso.rawData));
            json.put("uin", (jso.accessToken == null ? "" : jso.accessToken));
            json.put("ret", jso.resultType);
            json.put("err_msg", jso.packageName);
          } catch (Exception e) {
            e.printStackTrace();
          }

        }

        private void handleGetWxLoginKey(JSCallbackResultObject jso,
                JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetXxxLoginKeyResponse: uin =" + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetXxxLoginKeyResponse: result =" + jso.resultType);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetXxxLoginKeyResponse: errMsg =" + jso.packageName);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetXxxLoginKeyResponse: wxLoginKey =" + jso.title);
            try
            {
                // The WeChat login key travels in title, and null is sent as empty text.
                json.put("key", (jso.title == null ? "" : jso.title));
                json.put("uin", (jso.accessToken == null ? "" : jso.accessToken));
                json.put("ret", jso.resultType);
                json.put("err_msg", jso.packageName);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        private void handleGetQQLoginState(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetQQLoginStateResponse: uin =" + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetQQLoginStateResponse: name = " + jso.refreshToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetQQLoginStateResponse: state = " + jso.resultCode);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetQQLoginStateResponse: result = " + jso.resultType);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetQQLoginStateResponse: errMsg = " + jso.packageName);
            try
            {
                // resultCode 0 means online, 1 offline and anything else none; uin and name are
                // added only when present.
                if (jso.resultCode == 0)
                {
                    json.put("state", "online");
                }
                else if (1 == jso.resultCode)
                {
                    json.put("state", "offline");
                }
                else
                {
                    json.put("state", "none");
                }

                if (jso.accessToken != null)
                {
                    json.put("uin", jso.accessToken);
                }

                if (jso.refreshToken != null)
                {
                    json.put("name", jso.refreshToken);
                }
                json.put("ret", jso.resultType);
                json.put("err_msg", jso.packageName);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleGetWxLoginState(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: uin =" + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: name = " + jso.refreshToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: state = " + jso.resultCode);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: result = " + jso.resultType);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: openId = " + jso.avatarUrl);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: faceUrl = " + jso.accountInfo.baseAccountInfo.faceUrl);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetWxLoginStateResponse: union_id = " + jso.accountInfo.baseAccountInfo.unionId);
            try
            {
                if (jso.resultCode == 0)
                {
                    json.put("state", "online");
                }
                else if (1 == jso.resultCode)
                {
                    json.put("state", "offline");
                }
                else
                {
                    json.put("state", "none");
                }

                if (jso.accessToken != null)
                {
                    json.put("uin", jso.accessToken);
                }

                if (jso.refreshToken != null)
                {
                    json.put("name", jso.refreshToken);
                }

                // Face URL and union id are added only when present; openid comes from avatarUrl.
                if (jso.accountInfo.baseAccountInfo.faceUrl != null)
                {
                    json.put("wx_avatar", jso.accountInfo.baseAccountInfo.faceUrl);
                }

                if (jso.accountInfo.baseAccountInfo.unionId != null)
                {
                    json.put("union_id", jso.accountInfo.baseAccountInfo.unionId);
                }

                json.put("ret", jso.resultType);
                json.put("err_msg", jso.packageName);
                json.put("openid", jso.avatarUrl);

                if(jso.accountInfo != null && jso.accountInfo.baseAccountInfo != null) {
                  json.put("accountid", StringUtil.nullToEmpty(jso.accountInfo.baseAccountInfo.account));
                }
            }
            catch (JSONException e)
            {
                FileLog.logError(BelnoNorJsApiBridge.this.toString(), e.toString());
            }
        }

        private void handleGetAccountFace(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetAccountFaceResponse: result:" + jso.resultType);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleGetAccountFaceResponse: accountFace:" + jso.summary);
            try
            {
                json.put("err_msg", "ok");
                json.put("ret", jso.resultType);
                // avatar is added only for a non-empty summary.
                if (!TextUtils.isEmpty(jso.summary))
                {
                    json.put("avatar", jso.summary);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleLogoutQQResult(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLogoutQQResult: uin = " + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLogoutQQResult: result = " + jso.resultType);
            try
            {
                // err_msg keeps the base ok value.
                json.put("uin", jso.accessToken);
                json.put("ret", jso.resultType);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleUinResult(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "uin:" + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "result:" + jso.resultType);
            try
            {
                // For getInfo's guid key, the value comes back in accessToken and replaces ret.
                json.put("ret", jso.accessToken);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        private void handleLoginResult(JSCallbackResultObject jso, JSONObject json)
        {
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginResult: uin = " + jso.accessToken);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginResult: result = "
                    + jso.resultType);
            FileLog.logInfo("BelnoNorJsApiBridge", "_handleLoginResult: errMsg = " + jso.packageName);
            try
            {
                json.put("uin", jso.accessToken);
                json.put("ret", jso.resultType);
                json.put("err_msg", jso.packageName);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            FileLog.logInfo("BelnoNorJsApiBridge", "clear sIsLoginQQWithFeedback");
            // Clears the LoginTask feedback flag once the result is handled.
            LoginTask.sIsLoginQQWithFeedback = false;
        }

        // Posts the callback JSON to the page on the main thread.
        private void sendCallbackToJs(JSONObject json)
        {
            // Captures the reply for the posted task, which runs on the main thread because
            // loadUrl must be called there.
            final JSONObject j = json;
            mainHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    // A destroyed bridge drops the reply.
                    if (webView == null)
                    {
                        return;
                    }

                    // Skips a detached view on API 19 and later; earlier releases always load.
                    if (!(Build.VERSION.SDK_INT < 19 || (Build.VERSION.SDK_INT >= 19 && webView
                            .isAttachedToWindow())))
                    {
                        return;
                    }

                    try
                    {
                        // The JSON is escaped by toJsStringContent so it stays inside the
                        // single-quoted JS argument.
                        String jsCode = String
                                .format("javascript:handleMessageFromTcs('onCallback', '%s')",
                                        toJsStringContent(j.toString()));
                        FileLog.logInfo("BelnoNorJsApiBridge", "JS_MSG_CALLBACK " + jsCode);
                        webView.loadUrl(jsCode);
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        private String toJsStringContent(String s)
        {
            StringBuilder sb = new StringBuilder(s.length() + 16);
            for (int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                if (c == '\\')
                {
                    sb.append("\\\\");
                }
                else if (c == '\'')
                {
                    sb.append("\\x27");
                }
                else if (c == '%')
                {
                    sb.append("\\x25");
                }
                else if (c == '\n')
                {
                    sb.append("\\n");
                }
                else if (c == '\r')
                {
                    sb.append("\\r");
                }
                else if (c == 0x2028 || c == 0x2029)
                {
                    sb.append(String.format("\\u%04x", (int) c));
                }
                else
                {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
        {
            // The unchecked cast lets any Throwable leave through T, which callers infer as an
            // unchecked type, so no throws clause is needed. The declared RuntimeException return
            // lets a call sit in a throw statement.
            throw (T) thrown;
        }
    }
}
