/*
 * Extends WebViewEx to remember the last URL given to loadUrl, offer to save a long-pressed image,
 * and connect a BelnoNorJsApiBridge to the page. The bridge reports title and progress events
 * through its listener. These are wrapped in Messages and posted to a ProgressHandler, which
 * passes them to the ProgressCallback set through setProgressCallback, on the handler's looper
 * thread. Saved images are reported by toast and handed to the media scanner through
 * imageSaveCallback. destroyWebView tears everything down: it detaches the view, drops the
 * clients, destroys the WebView and then releases the bridge.
 */
package com.tencent.belnonor.common.webview;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import app.AppContext;
import app.util4.MainThread2;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PictureDownloadUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 自定义浏览器
 */
public class BelnoNorWebView extends WebViewEx {
    public static final String TAG = "";

    private BelnoNorJsApiBridge jsApiBridge;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the view. Bridge callbacks post here, and the ProgressCallback then runs on that
     * thread.
     */
    private Handler handler = new ProgressHandler(this);
    /**
     * Assigned by loadUrl after the super call and returned by getUrl, so getUrl gives the URL
     * last passed to loadUrl, and null before the first call.
     */
    private String currentUrl;
    private String pageTitle = "";
    /**
     * When true, titles reported by the bridge are ignored and pageTitle is used instead.
     */
    private boolean useFixedTitle = false;
    private boolean pageErrored = false;
    private ProgressCallback progressCallback;


    public BelnoNorWebView(Context context) {
        this(context, null, 0);
    }

    public BelnoNorWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(11)
    public BelnoNorWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs after the super constructor, so the listener, the bridge and the settings are in
        // place before any page is loaded.
        initWebView();
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        currentUrl = url;
    }

    @Override
    public String getUrl() {
        return currentUrl;
    }

    @TargetApi(11)
    private void initWebView() {
        FileLog.logInfo(TAG, "test_jam initWebView");
        long start = System.currentTimeMillis();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Consumes every long press. Image hits open the save dialog, and every other hit type,
        // including a null hit result, returns true with no action.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final WebView.HitTestResult hitTestResult = getHitTestResult();
                // If the result is null
                if (hitTestResult == null) {
                    return true;
                }
                if (hitTestResult.getType() == HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(BelnoNorWebView.this.getContext(), this.getClass());
                    builder.setSecondaryMessageRes(R.string.bizhisavetoloacalmessage)
                            .setMessageRes(R.string.str_warmtip_title)
                            .setCancelable(true).setIconRes(android.R.drawable.ic_dialog_alert)
                            .setPositiveButtonRes(R.string.bizhisavetoloacalyes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // For IMAGE_TYPE and SRC_IMAGE_ANCHOR_TYPE hits, getExtra
                                    // holds the image URL. The outcome is delivered to
                                    // imageSaveCallback.
                                    PictureDownloadUtil.downloadPicture(hitTestResult.getExtra(), imageSaveCallback);
                                }
                            }).setNegativeButtonRes(R.string.bizhisavetoloacalcancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    ;
                    Dialog dlg = builder.create(2);
                    // show can throw once the hosting window is gone. The failure is only printed,
                    // and the press still counts as consumed.
                    try {
                        dlg.show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return true;
                }


                return true;
            }
        });


        HashMap<String, String> addhead = new HashMap<String, String>();
        // The listener turns bridge events into handler messages: what 1 carries the title, 2 the
        // visibility and 3 the progress. ProgressHandler acts on 1 and 3.
        jsApiBridge = new BelnoNorJsApiBridge(this, new BelnoNorJsApiBridge.JsBridgeListener() {
            @Override
            public void onBack() {
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onTitleChanged(String title) {
                FileLog.logInfo(TAG, "BelnoNorWebView title = " + title);
                Message msg = Message.obtain();
                msg.what = 1;
                // With useFixedTitle false, a title that passes StringUtil.isPlainName is sent as
                // it is, and one that fails is replaced by pageTitle. With useFixedTitle true, the
                // bridge title is ignored; pageTitle is sent only if it passes the same check, and
                // an empty string otherwise.
                if (useFixedTitle) {
                    msg.obj = StringUtil.isPlainName(pageTitle) ? pageTitle : "";
                } else {
                    msg.obj = !StringUtil.isPlainName(title) ? pageTitle : title;
                }
                // Posting, rather than calling the callback here, moves delivery onto the
                // handler's thread.
                handler.sendMessage(msg);
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = visible;
                handler.sendMessage(msg);
            }

            @Override
            public void onProgressChanged2(int progress) {
                Message msg = Message.obtain();
                msg.what = 3;
                // Boxed to Integer. The handler casts msg.obj back to Integer for what 3, so the
                // type must stay Integer.
                msg.obj = progress;
                handler.sendMessage(msg);
            }

            @Override
            public void onStart() {
                pageErrored = true;
            }

            @Override
            public void onCancel() {
                FileLog.logError(TAG, "BelnoNorWebViewActivity onPageErrored !!!");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onErrorCode(int errorcode) {
            }

        }, currentUrl, addhead);
        // chromeClient is a field initializer, and Java runs those before the constructor body, so
        // it is already assigned when initWebView reaches this call.
        jsApiBridge.setFileChooser(chromeClient);
        setLayerType(View.LAYER_TYPE_NONE, null);
        // Turns off the WebView's saving of form passwords.
        getSettings().setSavePassword(false);
        long end = System.currentTimeMillis();

        FileLog.logInfo(TAG, "initWebView耗时" + (end - start));
    }

    @Override
    @TargetApi(11)
    public void onResume() {
        super.onResume();
        jsApiBridge.onResume();
    }

    /**
     * Detaches the view and clears its chrome and view clients before destroy. JavaScript is
     * disabled and the cache cleared first. The bridge is destroyed last and then nulled, so a
     * second call skips it.
     */
    public void destroyWebView() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(BelnoNorWebView.this);
        }
        // 避免当前的Activity泄露，置空chromeClient
        setWebChromeClient(null);
        // 避免当前的Activity泄露，置空WebViewClient
        setWebViewClient(null);
        try {
            getSettings().setJavaScriptEnabled(false);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        // Passing false clears only the in-memory cache and keeps the disk files.
        clearCache(false);
        removeAllViews();
        try {
            destroy();
        } catch (Throwable e1) {
            FileLog.logError(toString(), e1.toString());
        }
        if (jsApiBridge != null) {
            jsApiBridge.destroy();
            jsApiBridge = null;
        }
    }

    /**
     * Receives title and progress updates on the ProgressHandler's thread. The title passed in is
     * never null, because the handler replaces null with an empty string.
     */
    public interface ProgressCallback {
        void onProgress(int progress);

        void onTitleChanged(String title);
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * Static and holding the view only through a WeakReference, so queued messages do not keep the
     * web view from being collected. Messages that arrive after the view is collected are dropped.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<BelnoNorWebView> webViewRef;

        public ProgressHandler(BelnoNorWebView webviewRef) {
            this.webViewRef = new WeakReference<BelnoNorWebView>(webviewRef);
        }

        @Override
        public void handleMessage(Message msg) {

            BelnoNorWebView webview = webViewRef.get();
            if (webview == null) {
                return;
            }
            // Only what values 1 and 3 are acted on; any other value passes through the switch
            // with no effect.
            switch (msg.what) {
                case 1: {
                    // 设置标题
                    String title = (String) msg.obj;
                    if (title == null)//防御性编程，避免空指针异常
                        title = "";
                    if (webview.progressCallback != null) {
                        webview.progressCallback.onTitleChanged(title);
                    }
                    break;
                }
                case 3: {
                    // 更新加载进度
                    int progress = (Integer) msg.obj;
                    if (webview.progressCallback != null) {
                        webview.progressCallback.onProgress(progress);
                    }
                    break;
                }
            }
        }
    }

    private WebViewEx.FileChooserListener chromeClient = new FileChooserListener() {
        @Override
        public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                      WebChromeClient.FileChooserParams fileChooserParams) {
        }
    };


	/**
	 * Both branches post their toast to the main thread through MainThread2. They use
	 * AppContext.context rather than this view's context.
	 */
	private PictureDownloadUtil.DownloadCallback imageSaveCallback = new PictureDownloadUtil.DownloadCallback() {
        @Override
        public void onSuccess(final String url, final String filePath) {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.context, AppContext.context.getString(R.string.bizhisavesuccess, filePath), Toast.LENGTH_SHORT).show();
                    // Asks the media scanner to index the saved file so it shows up in media
                    // listings.
                    AppContext.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                }
            });
        }

        @Override
        public void onFailure(final String url) {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.context, AppContext.context.getString(R.string.bizhisavefail), Toast.LENGTH_SHORT).show();
                }
            });
        }
	};

}
