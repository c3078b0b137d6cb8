/*
 * Hosts one web page in a full-screen activity with a top bar, a load progress bar and an optional
 * share menu. The launching intent's bundle is read into fields by parseIntent, initViews builds
 * the bar and the WebView bridge, and loadPage loads the url. Bridge callbacks are sent as
 * messages to ActivityHandler, which updates the title, the more button and progress on the thread
 * that created the handler. Sharing first offers the event to the page; if the page does not take
 * it, the icon is downloaded, shrunk and encrypted into a view intent. Download events from
 * DownloadCenter are re-sent as local broadcasts between loadPage and onDestroy.
 */
package com.tencent.qqpim.ui.webview;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.obterel.download.DownloadCenter;
import com.tencent.qqpim.apps.obterel.download.DownloadListener;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import executor.BackgroundExecutor;
import com.tencent.qqpim.sdk.core.sync.SyncErrorCode;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.qqpim.sdk.utils.net.DownloadTask;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.ui.CalendarHistoryActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.components.WebViewEx;
import com.tencent.qqpim.ui.synccontact.SyncContactResultActivity;
import com.tencent.qqpim.ui.utils.ByteCodec;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.CipherUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

/*
 * 统一封装的独立WebView页面
 */
public class BelnoNorWebViewActivity extends PimBaseActivity {

    /**
     * Routes chooser results by request code: 100 is the single-Uri callback, and 101 is the array
     * callback or, if only the older one is set, the single one. Each callback is nulled after
     * delivery so it gets exactly one answer; a cancelled pick sends null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (fileChooserCallback != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                fileChooserCallback.onReceiveValue(result);
                fileChooserCallback = null;
            }
        } else if (requestCode == 101) {
            // Either callback may be waiting here, because the chooser opened with code 101 stores
            // only fileChooserCallbacks and code 100 stores only fileChooserCallback.
            if (fileChooserCallback != null || fileChooserCallbacks != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (fileChooserCallbacks != null) {
                    onFileChooserResult(requestCode, resultCode, data);
                } else if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(result);
                    fileChooserCallback = null;
                }
            }
        }
    }

    /**
     * Collects the picked Uris for the array callback. It returns null when the pick failed or
     * returned no intent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onFileChooserResult(int requestCode, int resultCode,
                                     Intent data) {
        if (requestCode != 101 || fileChooserCallbacks == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            }
            // A data string replaces any clip list. For example, three clip items and no data
            // string give three Uris, but a data string always gives a one-element array.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        fileChooserCallbacks.onReceiveValue(results);
        fileChooserCallbacks = null;
    }

    /**
     * NEW_TASK lets a non-activity context such as a service launch the page. Any launch failure
     * is only printed.
     */
    public static void start(Context context, Bundle bundle) {
        try {
            Intent intent = new Intent(context, BelnoNorWebViewActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 数据相关
    private String jumpSource = null; //来源
    private String title; //标题，null则显示网页标题
    private String url; //要显示的链接
    /**
     * Icon used for sharing. It is filled by loadBitmap, may be replaced by a 96-pixel copy in
     * compressShareImage, and is recycled in closeActivity.
     */
    private Bitmap shareBitmap;

    // 页面相关
    private BelnoNorJsApiBridge jsApiBridge;
    private AndroidLTopbar mTopBar_androidl;
    private Dialog sharingDialog;
    private boolean fixedTitle;
    private boolean clickMore;
    /**
     * Whether the top-right more button is shown. It comes from the intent and can later be
     * changed by the page through the bridge.
     */
    private boolean showMore;
    private MoreMenu moreMenu;
    private String shareTitle;
    private String shareDescriptor;
    private String shareUrl;
    private String iconUrl;
    /**
     * Pending single-Uri upload callback, set when the chooser opens with code 100 and cleared
     * once a result is delivered.
     */
    private ValueCallback<Uri> fileChooserCallback;
    /**
     * Pending multi-Uri upload callback, set when the chooser opens with code 101 and cleared in
     * onFileChooserResult.
     */
    private ValueCallback<Uri[]> fileChooserCallbacks;

    // 控件相关
    private WebViewEx mWebView;

    // 进度条
    private ProgressBar progressBar;
    /**
     * Gates both share actions. It becomes true on the page-finish callback or when progress
     * reaches the bar's maximum.
     */
    private boolean pageLoaded = false;

    //页面更新的3个msg；
    private final int MSG_TITLE = 1;
    private final int MSG_SHOW_MORE = 2;
    private final int MSG_PROGRESS = 3;

    /**
     * Created in a field initializer, so it uses the looper of the thread that constructs the
     * activity.
     */
    private final Handler mHandler = new ActivityHandler(this);

    /**
     * Holds the activity only weakly, so queued messages do not keep a closed activity alive; once
     * it is collected, messages are dropped.
     */
    private static final class ActivityHandler extends Handler {

        private WeakReference<BelnoNorWebViewActivity> activityRef;

        ActivityHandler(BelnoNorWebViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BelnoNorWebViewActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == activity.MSG_TITLE) {
                    activity.title = (String) msg.obj;
                    activity.updateTitle(activity.title);
                } else if (msg.what == activity.MSG_SHOW_MORE) {
                    // The obj is a boxed Boolean and the progress obj a boxed Integer, matching
                    // what the bridge listener puts in.
                    activity.showMore = (boolean) msg.obj;
                    activity.updateShowMore(activity.showMore);
                } else if (msg.what == activity.MSG_PROGRESS) {
                    activity.updateProgress(((Integer) msg.obj).intValue());
                }
            }
        }
    }

    @Override
    protected void initData() {
        //解析Intent传递的数据
        parseIntent();
    }

    /**
     * Called from initData and again from onNewIntent. Share fields and clickMore are read only
     * when show_more is true, so a later intent without it leaves the earlier share values in
     * place. A missing bundle leaves every field unchanged.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                title = bundle.getString("title");
                url = bundle.getString("url");
                fixedTitle = bundle.getBoolean("fixed_title", false);
                showMore = bundle.getBoolean("show_more", false);
                if (showMore) {
                    shareTitle = bundle.getString("share_title");
                    shareDescriptor = bundle.getString("share_descriptor");
                    shareUrl = bundle.getString("share_url");
                    iconUrl = bundle.getString("icon_url");
                    clickMore = bundle.getBoolean("click_more", false);
                }
                jumpSource = bundle.getString("key_jump_src");
                Logger.i("BelnoNorWebViewActivity", "mJumpSrc = " + jumpSource);
            }
        }
    }

    @Override
    protected void initViews() {
        // Builds the page. The more button is set up from the intent before the WebView exists, so
        // it can be shown at once.
        setContentView(R.layout.layout_syncresult_wap);
        //初始化标题栏
        mTopBar_androidl = (AndroidLTopbar) findViewById(R.id.result_topbar);
        mTopBar_androidl.setTitleText(TextUtils.isEmpty(title) ? "" : title);
        mTopBar_androidl.setLeftImageView(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        }, R.drawable.topbar_back_def);
        updateShowMore(showMore);
        //初始化WebView
        mWebView = (WebViewEx) findViewById(R.id.result_wap);
        // Listener callbacks only post messages instead of touching views, so the updates run on
        // mHandler's thread.
        jsApiBridge = new BelnoNorJsApiBridge(mWebView, new BelnoNorJsApiBridge.PageEventListener() {

            @Override
            public void onPageStart() {
            }

            @Override
            public void onTitleChanged(String text) {
                Logger.i("BelnoNorWebViewActivity", "BelnoNorWebView title = " + text);
                Message msg = Message.obtain();
                msg.what = MSG_TITLE;
                // With fixed_title the intent title is re-sent, so the page's own title never
                // replaces it.
                if (fixedTitle) {
                    msg.obj = title;
                } else {
                    msg.obj = text;
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void setRightTopBtnShowable(boolean showOrNot) {
                Message msg = Message.obtain();
                msg.what = MSG_SHOW_MORE;
                msg.obj = showOrNot;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onProgressChanged2(int newProgress) {
                Message msg = Message.obtain();
                msg.what = MSG_PROGRESS;
                msg.obj = newProgress;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onPageFinish() {
                pageLoaded = true;
            }

            @Override
            public void onPageError() {
            }
        });
        // Without this, the WebView's upload requests would not reach the choosers below.
        jsApiBridge.setFileChooserListener(fileChooserListener);
        progressBar = (ProgressBar) findViewById(R.id.result_progress);
        // Hidden until updateProgress sees a value below the maximum.
        progressBar.setVisibility(View.GONE);
    }

    private WebViewEx.FileChooserCallback fileChooserListener = new WebViewEx.FileChooserCallback() {

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType,
                                    String capture) {
            fileChooserCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (TextUtils.isEmpty(acceptType)) {
                i.setType("image/*");
            } else {
                i.setType(acceptType);
            }
            startActivityForResult(Intent.createChooser(i, "string.wv_file_chooser"), 100);
        }

        @Override
        public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            fileChooserCallbacks = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), 101);
        }
    };

    /**
     * Skipped while finishing or before the top bar exists. Otherwise it also stores the title so
     * a later update starts from it.
     */
    private void updateTitle(String newTitle) {
        if (!isFinishing() && mTopBar_androidl != null) {
            this.title = newTitle;
            mTopBar_androidl.setTitleText(newTitle);
        }
    }

    private void updateShowMore(boolean newShowMore) {
        if (!isFinishing() && mTopBar_androidl != null) {
            this.showMore = newShowMore;
            mTopBar_androidl.setRightImageViewVisible(newShowMore);
            // Hiding only changes visibility; the click listener stays attached from an earlier
            // show.
            if (newShowMore) {
                mTopBar_androidl.setRightEdgeImageView(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreMenu();
                    }
                }, R.drawable.title_icon_more);
            }
        }
    }

    /**
     * Progress only moves forward. With a maximum of 100, a report of 40 then 30 leaves the bar at
     * 40, and a report of 100 hides it and marks the page loaded. Any lower value makes the bar
     * visible again.
     */
    private void updateProgress(int newProgress) {
        if (!isFinishing() && progressBar != null) {
            if (newProgress > progressBar.getProgress()) {
                progressBar.setProgress(newProgress);
            }
            if (newProgress >= progressBar.getMax()) {
                progressBar.setVisibility(View.GONE);
                pageLoaded = true;
            } else {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Share items do nothing until the page has loaded, but the menu is always dismissed.
     */
    private final MoreMenu.MoreMenuListener moreMenuListener = new MoreMenu.MoreMenuListener() {

        @Override
        public void onShareTimeline() {
            if (pageLoaded) {
                boolean shareToWeixin = false;
                if (jsApiBridge != null) {
                    // performShareMenu returning true means the page handled the share itself, so
                    // the native share is skipped. With no bridge the native share always runs.
                    shareToWeixin = !jsApiBridge.performShareMenu(true);
                } else {
                    shareToWeixin = true;
                }
                if (shareToWeixin) {
                    loadBitmap(iconUrl, true);
                }
            }
            dismissMoreMenu();
        }

        @Override
        public void onShareFriend() {
            if (pageLoaded) {
                boolean shareToWeixin = false;
                if (jsApiBridge != null) {
                    shareToWeixin = !jsApiBridge.performShareMenu(false);
                } else {
                    shareToWeixin = true;
                }
                if (shareToWeixin) {
                    loadBitmap(iconUrl, false);
                }
            }
            dismissMoreMenu();
        }

        @Override
        public void onCalendarHistory() {
            openCalendarHistory();
            dismissMoreMenu();
        }
    };

    /**
     * The menu is built once and then reused. The extra history item is added only when click_more
     * was true at the first opening.
     */
    private void showMoreMenu() {
        if (moreMenu == null) {
            moreMenu = new MoreMenu(this, moreMenuListener);
            if (clickMore) {
                final String menuTitle = getResources().getString(R.string.calendar_history);
                Drawable menuIcon = getResources().getDrawable(R.drawable.more_friend_circle_icon);
                if (menuIcon != null) {
                    menuIcon.setBounds(0, 0, menuIcon.getIntrinsicWidth(), menuIcon.getIntrinsicHeight());
                }
                moreMenu.addItem(menuTitle, menuIcon);
            }
        }
        // Re-showing is skipped while the menu is already visible, so a double tap does not stack
        // it.
        if (moreMenu != null && !moreMenu.isShowing()) {
            moreMenu.showAt(findViewById(R.id.right_edge_image_relative));
        }
    }

    private void dismissMoreMenu() {
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
    }

    /**
     * Records a usage count before opening the history screen; nothing happens while this activity
     * is finishing.
     */
    private void openCalendarHistory() {
        if (!isFinishing()) {
            SoftUseUploadController.reportCount(31234, false);
            Intent intent = new Intent(this, CalendarHistoryActivity.class);
            startActivity(intent);
        }
    }

    private boolean shareToWeixin(boolean isTimeline) {
        boolean result = false;
        Logger.i("BelnoNorWebViewActivity", "shareToWeixin:" + isTimeline);
        int timelineValue = isTimeline ? 1 : 0;
        String bitmapStr = Base64Util.encode(compressShareImage());
        String formatString = "ad@@" + shareTitle + "@@" + shareDescriptor + "@@"
                + bitmapStr + "@@" + timelineValue + "@@" + shareUrl;
        byte[] encryptedData = null;
        try {
            encryptedData = CipherUtil.encrypt(formatString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }
        String encryptValue = ByteCodec.encode(encryptedData);
        String parm = "belnonor://share?p=" + encryptValue;
        Intent weixinIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(parm));
        weixinIntent.addCategory(Intent.CATEGORY_DEFAULT);
        weixinIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            startActivity(weixinIntent);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Both sides are scaled to exactly 96 pixels when either side is over 96. For example, 192x48
     * gets factors 0.5 and 2.0 and becomes 96x96, while a 48x48 icon is not resized. It returns
     * PNG bytes, or null when there is no bitmap or encoding throws.
     */
    private byte[] compressShareImage() {
        ByteArrayOutputStream stream = null;
        if (shareBitmap != null) {
            try {
                int orgWidth = shareBitmap.getWidth();
                int orgHeight = shareBitmap.getHeight();
                if (orgWidth > 96 || orgHeight > 96) {
                    final int MAX_SIZE = 96;
                    float scaleWidth = ((float) MAX_SIZE) / orgWidth;
                    float scaleHeight = ((float) MAX_SIZE) / orgHeight;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);

                    Bitmap resizedBitmap = Bitmap.createBitmap(shareBitmap, 0, 0, orgWidth,
                            orgHeight, matrix, true);
                    // The resized copy replaces the original field, so the original is recycled
                    // and later shares reuse the smaller bitmap.
                    if (resizedBitmap != null) {
                        shareBitmap.recycle();
                        shareBitmap = resizedBitmap;
                    }
                }
                stream = new ByteArrayOutputStream();
                shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] bytes = stream.toByteArray();
                return bytes;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                System.gc();
            }
        }
        return null;
    }

    /**
     * An icon already held, or an empty url, skips the download; in the empty-url case the share
     * may go ahead with no icon. Otherwise the file is fetched on a background thread while a
     * blocking dialog is shown.
     */
    private void loadBitmap(final String url, final boolean timeline) {
        Logger.i("BelnoNorWebViewActivity", "loadBitmap:" + url + ", isTimeLine:" + timeline);
        if (TextUtils.isEmpty(url) || (shareBitmap != null && !shareBitmap.isRecycled())) {
            onBitmapLoaded(shareBitmap, timeline);
        } else {
            showLoading();
            BackgroundExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    DownloadTask task = new DownloadTask(BelnoNorWebViewActivity.this);
                    // The file name keeps the slash. For example, ".../img/a.png" gives "/a.png",
                    // and a url without a slash uses the whole url.
                    int index = url.lastIndexOf("/");
                    if (index < 0) {
                        index = 0;
                    }
                    String fileName = url.substring(index);
                    task.setFileName(fileName);
                    Bitmap bitmap = null;
                    int result = task.download(url);
                    // Only a download result of 0 is decoded. Any other result passes a null
                    // bitmap, and the share goes ahead with whatever shareBitmap already holds.
                    if (result == 0) {
                        bitmap = BitmapFactory.decodeFile(task.getFilePath());
                    }
                    onBitmapLoaded(bitmap, timeline);
                }
            });
        }
    }

    /**
     * May run on the download thread. The null check keeps a failed download from clearing an
     * existing icon. Dialog and intent work is posted to mHandler.
     */
    private void onBitmapLoaded(final Bitmap bitmap, final boolean timeline) {
        if (bitmap != null) {
            shareBitmap = bitmap;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                shareToWeixin(timeline);
            }
        });
    }

    /**
     * Replaces any dialog still showing so only one is tracked. The final setCancelable(false) on
     * the created dialog stops the back key from closing it; hideLoading is what removes it.
     */
    private void showLoading() {
        if (sharingDialog != null && sharingDialog.isShowing()) {
            sharingDialog.dismiss();
            sharingDialog = null;
        }
        DialogBuilder builder = new DialogBuilder(this, getClass());
        builder.setCancelable(true).setOnCancelListener((DialogInterface.OnCancelListener) null);
        sharingDialog = builder.create(3);
        sharingDialog.setCancelable(false);
        sharingDialog.show();
    }

    private void hideLoading() {
        if (sharingDialog != null && sharingDialog.isShowing()) {
            sharingDialog.dismiss();
            sharingDialog = null;
        }
    }

    /**
     * The download listener is registered here and removed in onDestroy, so broadcasts are sent
     * only while the page is alive.
     */
    @Override
    protected void loadPage() {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
        DownloadCenter.getInstance().addListener(downloadListener);
    }

    /**
     * Detaches the view and unhooks its clients before destroy, so no callbacks reach this
     * activity afterwards. Disabling JavaScript is wrapped because any Throwable from settings is
     * tolerated here. The bridge is destroyed after the view.
     */
    private void releaseWebView() {
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            try {
                mWebView.getSettings().setJavaScriptEnabled(false);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
            mWebView.clearCache(false);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        if (jsApiBridge != null) {
            jsApiBridge.destroy();
            jsApiBridge = null;
        }
    }

    /**
     * Re-reads the new intent and reloads its url in the same WebView. The title and more button
     * are refreshed from whatever values parseIntent left.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        parseIntent();
        mWebView.loadUrl(url);
        updateTitle(title);
        updateShowMore(showMore);
    }

    /**
     * Re-sends download events as local broadcasts with a state code: 1 started, 0 progress, 3
     * finished, 2 error, -7 cancelled. The other events send nothing.
     */
    private final DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onStarted(String id, boolean isResume) {
            Intent intent = new Intent();
            intent.setAction("com.tencent.qqpim.action.DOWNLOAD_CALLBACK");
            intent.putExtra("state", 1);
            LocalBroadcastManager.getInstance(BelnoNorWebViewActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onStopped(String id) {

        }

        @Override
        public void onProgress(String id, int progress, long speed) {
            Intent intent = new Intent();
            intent.setAction("com.tencent.qqpim.action.DOWNLOAD_CALLBACK");
            // Progress is sent as a fraction, so 45 becomes 0.45.
            intent.putExtra("progress", progress / 100f);
            intent.putExtra("state", 0);
            LocalBroadcastManager.getInstance(BelnoNorWebViewActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onFinished(String id, String path) {
            Intent intent = new Intent();
            intent.setAction("com.tencent.qqpim.action.DOWNLOAD_CALLBACK");
            intent.putExtra("state", 3);
            LocalBroadcastManager.getInstance(BelnoNorWebViewActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onRemoved(String id) {

        }

        @Override
        public void onError(String id, int errorCode, String errorMsg) {
            Intent intent = new Intent();
            intent.setAction("com.tencent.qqpim.action.DOWNLOAD_CALLBACK");
            intent.putExtra("state", 2);
            LocalBroadcastManager.getInstance(BelnoNorWebViewActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onPaused(String id) {

        }

        @Override
        public void onResumed(String id) {

        }

        @Override
        public void onQueued(String id) {

        }

        @Override
        public void onCanceled() {
            Intent intent = new Intent();
            intent.setAction("com.tencent.qqpim.action.DOWNLOAD_CALLBACK");
            intent.putExtra("state", -7);
            LocalBroadcastManager.getInstance(BelnoNorWebViewActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onBatchRemoved(List<String> list) {

        }

        @Override
        public void onAllDone() {

        }

        @Override
        public void onListChanged(List<DownloadItem> list) {

        }
    };

    /**
     * The back key is always consumed, returning true, so the default finish never runs and
     * handleBack decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handleByMySelf = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) { //capture the back case
            handleByMySelf = true;
            handleBack();
        } else {
            handleByMySelf = super.onKeyDown(keyCode, event);
        }
        return handleByMySelf;
    }

    /**
     * closeActivity runs here as well. Since the activity is already finishing at this point, its
     * finish call is skipped and only cleanup remains.
     */
    @Override
    protected void onDestroy() {
        closeActivity();

        super.onDestroy();

        DownloadCenter.getInstance().removeListener(downloadListener);
    }

    /**
     * Recycles the share icon, schedules the WebView teardown on the main looper 700 ms later, and
     * finishes if not already finishing. The delayed task holds the activity until it runs.
     */
    private void closeActivity() {
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                releaseWebView();
            }

        }, 700);
        if (!isFinishing()) {
            this.finish();
        }
    }

    /**
     * Each back press shows the top bar's close button, which finishes the page directly. Leaving
     * this screen instead of stepping back happens when the history is empty, when the url starts
     * with the error code string minus its last character, or when the page was opened from
     * SyncContactResultActivity.
     */
    private void handleBack() {
        mTopBar_androidl.setCloseVisible(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BelnoNorWebViewActivity.this.finish();
            }

        });
        String syncErrorCode = "";
        if (mWebView != null && mWebView.canGoBack()) {
            Logger.i("BelnoNorWebViewActivity", "mWebView.canGoBack()");
            syncErrorCode = SyncErrorCode.getErrorCode(0);
            // Drops the final character, so a code string "xyz/" is matched as the prefix "xyz".
            syncErrorCode = syncErrorCode.substring(0, syncErrorCode.length() - 1);
            Logger.i("BelnoNorWebViewActivity", "syncErrCode = " + syncErrorCode);
            if (!TextUtils.isEmpty(url) && url.startsWith(syncErrorCode)) {
                closeActivity();
            } else {
                // The source name is compared case-insensitively with the canonical class name
                // passed in as key_jump_src.
                if (!TextUtils.isEmpty(jumpSource) && jumpSource.equalsIgnoreCase(SyncContactResultActivity.class.getCanonicalName())) {
                    Logger.i("BelnoNorWebViewActivity", "SyncContactResultActivity");
                    closeActivity();
                } else {
                    mWebView.goBack();
                }

            }
        } else {
            closeActivity();
        }
    }
}
