/*
 * Header layout that hosts a WebView and a progress bar. Each loadUrl destroys the previous
 * WebView and JS bridge, then builds new ones. Bridge callbacks for title, visibility and progress
 * are turned into messages handled by a weakly referencing Handler. That Handler updates the
 * stored title, the page state flag and the progress bar, and forwards them to the
 * WebViewListener. A long press on an image offers a dialog that saves the picture through
 * PictureDownloadUtil, then shows a toast and asks the media scanner to index the file. release
 * tears the WebView down; handleBack delegates to the bridge.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.webview.BelnoNorJsApiBridge;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PictureDownloadUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SampleHeader extends RelativeLayout {

    /**
     * Receives page title, state and load callbacks.
     */
    private WebViewListener listener;

    /**
     * Callbacks for the host; onLoadingStateChanged receives the bridge's visibility flag, not the
     * progress state.
     */
    public interface WebViewListener {

        void onTitleChanged(String title);

        void onLoadingStateChanged(boolean isLoading);

        void onPageLoaded();
    }

    private static final String TAG = "SampleHeader";

    // contants
    private static final int MSG_TITLE = 1;
    /**
     * Message codes that WeakHandler switches on; any other code is ignored.
     */
    private static final int MSG_PAGE_STATE = 2;
    private static final int MSG_PROGRESS = 3;


    /**
     * Set true either by the bridge's onStart or by progress reaching the bar's maximum; reset on
     * each loadUrl.
     */
    private boolean loadFinished = false;

    private String url;
    private String title;
    private WebView webView;
    private ProgressBar progressBar;
    private Context context;

    /**
     * Last visibility flag delivered through MSG_PAGE_STATE.
     */
    private boolean pageFinished;

    private BelnoNorJsApiBridge jsBridge;
    /**
     * The Handler holds the view only weakly, so pending messages do not keep it reachable; it
     * uses the looper of the thread that builds the view.
     */
    private final Handler handler = new WeakHandler(this);


    public SampleHeader(Context context) {
        super(context);
        initView(context);
    }

    public SampleHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public SampleHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The layout is inflated into this view; progressBar may end up null, which updateProgress
     * checks for.
     */
    public void initView(Context c) {
        this.context = c;
        inflate(c, R.layout.webview_header, this);
        progressBar = findViewById(R.id.result_progress);
    }

    /**
     * Needs webView to be non-null and this.url to be set, so it is only called from loadUrl after
     * the new WebView is created.
     */
    private void setupWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        // On API 11 to 16 the system-added searchBoxJavaBridge_ interface is removed as well.
        if (isHoneycombOrLater() && !isJellyBean42OrLater()) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Remove JS interfaces injected by the system.
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        // The bridge is built with the current url and an empty header map, so it is recreated
        // whenever loadUrl swaps the WebView.
        jsBridge = new BelnoNorJsApiBridge(webView, new BelnoNorJsApiBridge.JsBridgeListener() {
            @Override
            public void onStart() {
                // Unlike the other callbacks, this one calls the listener directly on whatever
                // thread the bridge uses, without going through the handler.
                loadFinished = true;
                if (listener != null) {
                    listener.onPageLoaded();
                }
            }

            @Override
            public void onTitleChanged(String t) {
                FileLog.logInfo(TAG, "BelnoNorWebView title = " + t);
                Message msg = Message.obtain();
                msg.what = MSG_TITLE;
                msg.obj = t;
                // A title that fails isPlainName is replaced by the title passed to loadUrl; the
                // handler checks it again and blanks it if it still fails.
                if (!StringUtil.isPlainName(t)) {
                    msg.obj = title;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onBack() {
            }

            @Override
            public void onCancel() {
                FileLog.logError(TAG, "BelnoNorWebViewActivity onPageErrored !!!");
            }

            @Override
            public void onErrorCode(int errorCode) {

            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                Message msg = Message.obtain();
                msg.what = MSG_PAGE_STATE;
                // The flag is boxed into a Boolean here and unboxed in handleMessage.
                msg.obj = visible;
                handler.sendMessage(msg);
            }

            @Override
            public void onProgressChanged2(int newProgress) {
                Message msg = Message.obtain();
                msg.what = MSG_PROGRESS;
                msg.obj = newProgress;
                handler.sendMessage(msg);
            }

            @Override
            public void onBackPressed() {

            }
        }, this.url, new HashMap<String, String>());
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final WebView.HitTestResult result = webView.getHitTestResult();
                if (null == result) {
                    return true;
                }
                // Only image hits open the dialog, but every branch returns true, so the long
                // press is always consumed.
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, SampleHeader.this.getClass());
                    builder.setSecondaryMessageRes(R.string.bizhisavetoloacalmessage).setMessageRes(R.string.str_warmtip_title).setCancelable(true)
                            .setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.bizhisavetoloacalyes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // For image hit types, getExtra returns the image URL, which
                                    // is handed to the downloader with saveCallback.
                                    PictureDownloadUtil.downloadPicture(result.getExtra(), saveCallback);
                                }
                            }).setNegativeButtonRes(R.string.bizhisavetoloacalcancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    Dialog dialog = builder.create(2);
                    // A failure to show the dialog is only printed and does not propagate out of
                    // the long-press handler.
                    try {
                        dialog.show();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                return true;
            }
        });
    }

    public String getUrl() {
        return url;
    }

    public void loadUrl(String url, String title) {
        // A null or empty url is ignored, leaving the current page and loadFinished unchanged.
        if (TextUtils.isEmpty(url)) return;
        this.url = url;
        loadFinished = false;
        this.title = title;
        if (null != progressBar) {
            progressBar.setProgress(0);
        }
        // The old WebView and bridge must be destroyed before the new ones are created, because
        // setupWebView overwrites both fields.
        destroyWebView();
        webView = new WebView(getContext());
        setupWebView();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(webView, lp);
        webView.loadUrl(url);
    }

    public void setWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    private static final class WeakHandler extends Handler {
        private WeakReference<SampleHeader> hostRef;

        WeakHandler(SampleHeader host) {
            hostRef = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            SampleHeader host = hostRef.get();
            // Messages that arrive after the view has been collected are dropped.
            if (null == host) return;

            if (msg.what == MSG_TITLE) {
                if (msg.obj != null) {
                    String newTitle = (String) msg.obj;
                    // A null obj keeps the previous title, but the listener is still notified with
                    // it.
                    host.title = StringUtil.isPlainName(newTitle) ? newTitle : "";
                }
                if (null != host.listener) {
                    host.listener.onTitleChanged(host.title);
                }
            } else if (msg.what == MSG_PAGE_STATE) {
                host.pageFinished = (Boolean) msg.obj;
                if (null != host.listener) {
                    host.listener.onLoadingStateChanged(host.pageFinished);
                }
            } else if (msg.what == MSG_PROGRESS) {
                host.updateProgress((Integer) msg.obj);
            }
        }
    }

    private void updateProgress(int progress) {
        // Progress updates are skipped once the hosting Activity is finishing.
        if (this.context instanceof Activity && ((Activity) this.context).isFinishing()) {
            return;
        }
        if (null == progressBar) {
            return;
        }
        // The bar never moves backwards, e.g. a report of 40 after 60 keeps 60. The raw value is
        // still compared with max below, so any report at or above max hides the bar and marks the
        // load finished.
        if (progress > progressBar.getProgress()) {
            progressBar.setProgress(progress);
        }
        if (progress >= progressBar.getMax()) {
            progressBar.setVisibility(View.GONE);
            this.loadFinished = true;
        } else {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Both outcomes post to the UI thread through the Activity, so the toast and broadcast run
     * there; if context is not an Activity, nothing is shown.
     */
    private PictureDownloadUtil.DownloadCallback saveCallback = new PictureDownloadUtil.DownloadCallback() {
        @Override
        public void onSuccess(final String srcPath, final String destPath) {
            // Success is reported only while the Activity is not finishing; onFailure does not
            // check this.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getString(R.string.bizhisavesuccess, destPath), Toast.LENGTH_SHORT).show();
                        //通知MediaScanner扫描图片
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destPath))));
                    }
                });
            }
        }

        @Override
        public void onFailure(String message) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getString(R.string.bizhisavefail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };


    /**
     * Public teardown; after it, handleBack returns false until the next loadUrl.
     */
    public void release() {
        destroyWebView();
    }

    private void destroyWebView() {

        if (null != webView) {
            // The WebView is removed from its parent before being destroyed so the layout no
            // longer refers to it.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            try {
                webView.getSettings().setJavaScriptEnabled(false);
            } catch (Throwable th) {
                th.printStackTrace();
            }

            // With false, only the in-memory cache is cleared; disk cache files are kept.
            webView.clearCache(false);
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            // Nulling both fields makes repeated calls to destroyWebView no-ops.
            webView = null;
        }
        if (null != jsBridge) {
            jsBridge.destroy();
            jsBridge = null;
        }
    }

    /**
     * Returns false when no bridge exists, i.e. before the first load or after release.
     */
    public boolean handleBack(boolean isForceMenu) {
        if (null != jsBridge) {
            return jsBridge.shareMenu(isForceMenu);
        }
        return false;
    }


    private boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean isJellyBean42OrLater() {
        // 17 is the API level of Android 4.2.
        return Build.VERSION.SDK_INT >= 17;
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }
}
