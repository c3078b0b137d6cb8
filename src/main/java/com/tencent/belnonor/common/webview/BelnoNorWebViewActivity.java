/*
 * Hosts one web page inside a WebView, with its look, title, sharing and reporting options all
 * taken from the launch intent's extras. readJumpFromIntent copies those extras into fields,
 * initData builds the topbar or the alternative title bar from them, and initWebView wires the
 * WebView to BelnoNorJsApiBridge, whose callbacks post messages to ActivityHandler so that title,
 * menu and progress changes reach the views on the handler's thread. The back key, the back icons
 * and the bridge all go through closeOrGoBack, which either steps back in WebView history or calls
 * exitPage, which reports reading statistics once, frees the WebView and finishes. The share menu
 * waits for the page, then asks the bridge and otherwise falls back to loadBitmap, onBitmapLoaded
 * and shareToWeixin. File picks and child screens return through onActivityResult, keyed by
 * request codes 100 to 102.
 */
package com.tencent.belnonor.common.webview;

import app.util.Md5Utils;
import app.ui.util.NotificationGuide;
import app.ui.util.StatusBarUtil;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.newsv2.NewsBroadcastSender;
import com.tencent.belnonor.apps.newsv2.ui.MobileNewActivity;
import com.tencent.belnonor.common.galrodor.business.generalnotification.GeneralNotification;
import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.belnonor.flutter.service.news.NativeNewsHelper;
import com.tencent.belnonor.flutter.service.share.FlutterShareHandler;
import com.tencent.belnonor.flutter.service.share.ShareWebPageDialog;
import com.tencent.belnonor.jumpcontroller.JumpPlaceholder;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.qqyunlogin.ui.BeginScanActivity;
import com.tencent.belnonor.qqyunlogin.ui.CodeCaptureActivity;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.ui.CalendarHistoryActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.synccontact.SyncContactResultActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PictureDownloadUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.AppContext;

import app.bridge.TaskScheduler;

import app.activity.ActivityCallback;

import app.util.CodecUtils;

import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;

import executor.BackgroundExecutor;

import network.NetworkChecker;

import app.report2.SoftUseUploadController;

import app.service.ServiceRegistry;

import app.util4.MainThread2;

import storage.TipType;

import common.display.StatusBarUtil2;

import usagereport.UsageReporter;

/**
 * Activity built on PimBaseActivity's hooks: onCreate, initData, applyStatusBarColor and
 * onUIInitFinished are overridden here, and most of the state below is filled by
 * readJumpFromIntent before any view uses it.
 */
public final class BelnoNorWebViewActivity extends PimBaseActivity {

    private final static String LOG_TAG = "BelnoNorWebViewActivity";

    private WebViewEx webView;
    private BelnoNorJsApiBridge jsApiBridge;
    private AndroidLTopbar topbar;
    private ProgressBar progressBar;
    private View noNetworkLayout;
    private ImageView shareImage;
    private ImageView backImage;
    /**
     * Launch address taken from KEY_URL. It is loaded by onUIInitFinished, the retry button and
     * onNewIntent, is handed to the bridge, and is also what closeOrGoBack compares against the
     * sync prefix, even after the WebView has navigated elsewhere.
     */
    private String url;
    private String jumpSrc = null;
    private String title = "";
    private boolean fixedTitle = false;
    private SharePopupWindow moreMenu;
    private boolean showMore;
    /**
     * Becomes true when progress reaches the bar's maximum or when the bridge reports onStart.
     * Both share entries in mMenuListener do nothing but close the menu while it is false.
     */
    private boolean pageLoaded = false;//默认没有加载完
    private boolean showTitle = true;
    private boolean hideTopbar = false;

    /**
     * At most one loading dialog is held; showLoadingDialog drops a showing one before creating
     * another, and onBitmapLoaded closes it once the share bitmap is ready.
     */
    private Dialog loadingDialog;

    private String shareTitle;
    private String shareDescriptor;
    private String shareUrl;
    private String iconUrl;

    private int topbarTitleColor;
    private int topbarColor;
    private int backResource;
    private int showMoreResource;
    private int statusBarColor;
    private boolean statusBarDarkMode;
    private boolean clickMore;

    /**
     * Icon used as the share thumbnail. loadBitmap and onBitmapLoaded fill it, getThumbnailBytes
     * may swap it for a scaled copy and recycle the old one, and exitPage recycles it for good.
     */
    private Bitmap shareBitmap;

    /**
     * News slot taken from the extras. Zero, the default, turns off the detailed read report in
     * exitPage.
     */
    private int newsPositionId;

    private CommentItem commentItem;

    private int vipFrom;
    private int vipLevel;
    private long vipTime;
    /**
     * When true, handleVipLogic saves data and broadcasts the VIP result each time a back or close
     * path runs; when false it does nothing.
     */
    private boolean openVir;

    public static final String GOLD_MODULE_HEALTH = "GOLD_MODULE_HEALTH";

    public static final String GOLD_MODULE_OBTEREL = "GOLD_MODULE_OBTEREL";

    /**
     * Defaults to GOLD_MODULE_HEALTH and is handed to the bridge in jumpKVs under KEY_GOLD_MODULE.
     */
    private String goldModule = GOLD_MODULE_HEALTH;

    /**
     * The whole launch bundle, kept so handleVipLogic can pass it to onSaveData.
     */
    private Bundle extras;
    public static final String KEY_GOLD_MODULE = "KEY_GOLD_MODULE";

    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_SHOW_TITLE = "KEY_SHOW_TITLE";
    public static final String KEY_STATUSBAR_COLOR = "KEY_STATUSBAR_COLOR";
    public static final String KEY_TOPBAR_TITLE_COLOR = "KEY_TOPBAR_TITLE_COLOR";
    public static final String KEY_TOPBAR_COLOR = "KEY_TOPBAR_COLOR";
    public static final String KEY_JS_ENABLED = "jsenabled";
    public static final String KEY_FIXED_TITLE = "fixed_title";
    public static final String KEY_SHOW_MORE = "show_more";
    public static final String KEY_FROM_SHUIDI = "KEY_FROM_SHUIDI";

    public static final String KEY_CLICK_MORE = "click_more";
    public static final String KEY_JUMP_SRC = "key_jump_src";
    public static final String KEY_SHARE_TITLE = "share_title";
    public static final String KEY_SHARE_DESCRIPTOR = "share_descriptor";
    public static final String KEY_SHARE_URL = "share_url";
    public static final String KEY_ICON_URL = "icon_url";
    public static final String KEY_BACK_RESOURCE = "KEY_BACK_RESOURCE";
    public static final String KEY_SHOW_MORE_RESOURCE = "KEY_SHOW_MORE_RESOURCE";
    public static final String KEY_NEWS_POSITION_ID = "news_position_id";

    public static final String KEY_VIP_FROM = "KEY_VIP_FROM";
    public static final String KEY_VIP_LEVEL = "VIP_LEVEL";
    public static final String KEY_VIP_TIME = "VIP_TIME";
    public static final String KEY_OPEN_VIR = "KEY_OPEN_VIR";

    public static final String KEY_USE_BOTTOM_TOPBAR = "KEY_USE_BOTTOM_TOPBAR";

    public static final String KEY_HIDE_TOPBAR = "KEY_HIDE_TOPBAR";
    public static final String KEY_STATUSBAR_USE_DARK_MODE = "KEY_STATUSBAR_USE_DARK_MODE";//深色状态栏

    public static final String KEY_APPROVE_ITEM = "KEY_APPROVE_ITEM";
    public static final String KEY_COMMENT_ITEM = "KEY_COMMENT_ITEM";
    public static final String KEY_VOTE_ITEM = "KEY_VOTE_ITEM";

    public static final String WEIXIN_DOMAIN = "weixin.qq.com";

    public static final String KEY_FLUTTER_SHARE_TITLE = "KEY_FLUTTER_SHARE_TITLE";
    public static final String KEY_FLUTTER_SHARE_IMAGE_URL = "KEY_FLUTTER_SHARE_IMAGE_URL";
    public static final String KEY_FLUTTER_SHARE_URL = "KEY_FLUTTER_SHARE_URL";

    private ViewGroup titleBarLayout;
    private String flutterShareTitle;
    private String flutterShareImageUrl;
    private String flutterShareUrl;

    public static final String KEY_TRASINTION_ANIM = "KEY_TRASINTION_ANIM";
    public static final String KEY_TRANSITION_BG_URL = "KEY_TRANSITION_BG_URL";
    public static final String KEY_TRANSITION_BG_START_COLOUR = "KEY_TRANSITION_BG_START_COLOUR";
    public static final String KEY_TRANSITION_BG_END_COLOUR = "KEY_TRANSITION_BG_END_COLOUR";
    public static final String KEY_FROM_FLUTTER = "KEY_FROM_FLUTTER";
    public static final String KEY_FROM_FLUTTER_PUSH = "KEY_FROM_FLUTTER_PUSH";

    /**
     * Set only for launches with KEY_FROM_FLUTTER; onDestroy subtracts it from the current time to
     * get the read duration.
     */
    private long launchTimeMillis;
    /**
     * Guard that makes exitPage run its reports and the WebView release at most once, even though
     * closeOrGoBack, the close button path and onDestroy can all reach it.
     */
    private boolean pageExited = false;

    /**
     * The three what-codes below tell ActivityHandler whether msg.obj holds a title String, a
     * Boolean for the more button, or an Integer progress.
     */
    private final int titleWhat = 1;
    private final int moreWhat = 2;
    private final int progressWhat = 3;
    /**
     * Created during construction with the no-argument Handler constructor, so it is bound to the
     * looper of the thread that builds the activity. Bridge callbacks post here so that view
     * updates run on that thread.
     */
    private final Handler handler = new ActivityHandler(this);

    /**
     * Zero until the bridge reports onStart; exitPage turns it into elapsed milliseconds and only
     * reports when it is above zero.
     */
    private long pageStartMillis = 0;
    /**
     * Largest fraction of the page height seen so far, updated by the scroll listener in
     * initWebView. A value of 1 or more means the bottom was reached.
     */
    private float scrollRatio = 0;
    /**
     * Single-Uri file callback answered under request code 100 or 101. It is nulled after use so
     * it is answered only once.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-Uri callback stored by fileChooserListener and answered in
     * handleFileChooserResultAboveL.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLog.logDebug(LOG_TAG, "test_jam onCreate");
        // requestFeature has to run before any content view is set, so it comes before
        // super.onCreate.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Expects initWebView to have created the bridge already; jsApiBridge is not null-checked
        // here.
        jsApiBridge.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLog.logDebug(LOG_TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 answers the single-Uri callback: the picked Uri on RESULT_OK with data,
        // otherwise null, so the page always gets a reply.
        if (requestCode == 100) {
            if (uploadMessage == null) {
                return;
            }
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (requestCode == 101) {
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (uploadMessageAboveL != null) {
                handleFileChooserResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && commentItem != null) {
                    int num = data.getIntExtra("commentNum", 0);
                    TextView comment = findViewById(R.id.commentNum);
                    int newNum = commentItem.likeCount + num;
                    comment.setText(Integer.toString(newNum));
                    NewsBroadcastSender.sendUpdateComment(url, num);
                }
            } else {
                FeatureBroadcast.broadcastStringFeature(33704, false, title);
            }
        }
    }


    @TargetApi(21)
    private void handleFileChooserResultAboveL(int requestCode, int resultCode, Intent intent) {
        FileLog.logDebug(LOG_TAG, "onActivityResultAboveL");
        if (requestCode != 101 || uploadMessageAboveL == null) {
            return;
        }

        // Results stay null on cancel or when no intent comes back; a null reply tells the WebView
        // that nothing was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select pick arrives as ClipData and gives one Uri per item, in order.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // When the intent also carries a data string, this single Uri replaces the list
                // built from ClipData.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // The callback must be answered on every path, or the WebView cannot open another file
        // chooser; it is cleared afterwards so it is used only once.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * 跳转到该组件 <br/>
     * 需要利用intent,extra启动.
     *
     * @param c context
     */
    public static void jumpToMe(@NonNull Context c, Bundle extra) {
        FileLog.logDebug(LOG_TAG, "test_jam jumpToMe: extra = " + extra);
        try {
            // Any extras in the bundle become the launch extras that readJumpFromIntent reads.
            Intent it = new Intent(c, BelnoNorWebViewActivity.class);
            it.putExtras(extra);
            // FLAG_ACTIVITY_NEW_TASK allows a start from a non-Activity context such as an
            // application context.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到该组件,测试JsApi<br/>
     * 注意: 仅仅用于测试，请勿在release版本中使用
     *
     * @param c    context
     * @param path 跳转的地址，为空时打开本地demo页面
     */
    @Deprecated
    public static void jumpToMeForTestJsApi(@NonNull Context c, String path) {
        // Returns without doing anything unless ConfigFacade's debug switch is on.
        if (!ConfigFacade.isDebugSwitch()) {
            FileLog.logDebug(LOG_TAG, "jumpToMeForTestJsApi not developer version");
            return;
        }
        FileLog.logDebug(LOG_TAG, "jumpToMeForTestJsApi is developer version");
        Bundle extra = new Bundle();
        extra.putBoolean(KEY_JS_ENABLED, true);
        extra.putString(KEY_TITLE, "测试JsApi");
        extra.putBoolean(KEY_SHOW_MORE, false);
        // An empty or null path falls back to the bundled demo.html asset.
        if (TextUtils.isEmpty(path)) {
            extra.putString(KEY_URL, "file:///android_asset/demo.html");
        } else {
            extra.putString(KEY_URL, path);
        }
        jumpToMe(c, extra);
    }

    @Override
    protected void applyStatusBarColor() {
        FileLog.logDebug(LOG_TAG, "setStatusBarColor");

        // With the topbar hidden the page draws under a translucent status bar; otherwise the
        // colour and icon mode come from the extras.
        if (hideTopbar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WindowManager.LayoutParams winParams = getWindow().getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
        } else {
            // statusBarColor holds a colour resource id; the -1 set by readJumpFromIntent means
            // the base class colour is used.
            if (statusBarColor != -1) {
                StatusBarUtil2.setStatusBarColor(this, getResources().getColor(statusBarColor));
            } else {
                super.applyStatusBarColor();
            }

            // Dark status bar icons are applied only on Lollipop or later.
            if (statusBarDarkMode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    StatusBarUtil.setStatusBarMode(this, true);
                }
            }
        }
    }

    @Override
    protected void initData() {
        FileLog.logDebug(LOG_TAG, "test_jam initData()");
        // Has to run first: title, colours, showMore, backResource and the other fields used below
        // are all filled from the extras here.
        readJumpFromIntent();

        // Registration enables onReceive for JumpPlaceholder events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        setContentView(R.layout.layout_syncresult_wap);

        // Paired with the decrement in onDestroy, so the counter tracks live instances of this
        // page.
        WebViewCounter.getInstance().increment();

        topbar = (AndroidLTopbar) findViewById(R.id.result_topbar);
        progressBar = (ProgressBar) findViewById(R.id.result_progress);
        noNetworkLayout = findViewById(R.id.nonetworklayout);

        View retry = findViewById(R.id.retry);
        // Retry hides the no-network layout and reloads the launch url, not whatever page the
        // WebView had reached.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    noNetworkLayout.setVisibility(View.GONE);
                    webView.loadUrl(url);
                }
            }
        });

        // The title is shown only when showTitle is set and StringUtil.isPlainName accepts it;
        // otherwise the topbar gets an empty string.
        topbar.setTitleText(showTitle && StringUtil.isPlainName(title) ? title : "");
        // Topbar back: the VIP result is handled first, then the same close-or-go-back path as the
        // back key.
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleVipLogic();
                closeOrGoBack();
            }
        }, backResource != -1 ? backResource : R.drawable.pimui_back_def_black);

        // topbarColor is a colour resource id with -1 meaning keep the default; a bad id throws
        // inside getColor and is only printed.
        if (topbarColor != -1) {
            try {
                topbar.setBackgroundColor(getResources().getColor(topbarColor));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Sets the same filtered title again, this time with the requested text colour.
        if (topbarTitleColor != -1) {
            try {
                topbar.setTitleText(showTitle && StringUtil.isPlainName(title) ? title : "", getResources().getColor(topbarTitleColor));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        updateMoreButton(showMore);

        Intent intent = getIntent();

        // hideTopbar is read here rather than in readJumpFromIntent, so onNewIntent does not
        // change it; it is applied at the end of this method.
        hideTopbar = intent.getBooleanExtra(KEY_HIDE_TOPBAR, false);
        flutterShareTitle = intent.getStringExtra(KEY_FLUTTER_SHARE_TITLE);
        flutterShareImageUrl = intent.getStringExtra(KEY_FLUTTER_SHARE_IMAGE_URL);
        flutterShareUrl = intent.getStringExtra(KEY_FLUTTER_SHARE_URL);

        titleBarLayout = findViewById(R.id.activity_belnonor_webview_titlebar);
        backImage = (ImageView) findViewById(R.id.activity_belnonor_webview_back);
        shareImage = (ImageView) findViewById(R.id.activity_belnonor_webview_share);

        // Back icon of the alternative title bar. It first shows the notification guide; every way
        // the guide can end finishes the page after possibly opening the news list.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationGuide.show2(BelnoNorWebViewActivity.this, NotificationGuide.GuideType.NEWS_CONTENT, new NotificationGuide.GuideListener() {
                    @Override
                    public void onRequested(String reason) {
                        // Each guide callback reports one of two counters, chosen by whether the
                        // reason equals "NOTIFICATION".
                        if(reason.equals("NOTIFICATION")){
                            SoftUseUploadController.reportCount(37299, false);
                        } else {
                            SoftUseUploadController.reportCount(37331, false);
                        }
                    }

                    @Override
                    public void onDismissed(String reason) {
                        if(reason.equals("NOTIFICATION")){
                            SoftUseUploadController.reportCount(37300, false);
                        } else {
                            SoftUseUploadController.reportCount(37332, false);
                        }

                        openMobileNewsIfPushed();
                        finish();
                    }

                    @Override
                    public void onSkipped() {
                        openMobileNewsIfPushed();
                        finish();
                    }

                    @Override
                    public void onDenied2(String reason) {
                        openMobileNewsIfPushed();
                        finish();
                    }

                    @Override
                    public void onAllowed2(String reason) {
                        if(reason.equals("NOTIFICATION")){
                            SoftUseUploadController.reportCount(37301, false);
                        } else {
                            SoftUseUploadController.reportCount(37333, false);
                        }

                        openMobileNewsIfPushed();
                        finish();
                    }

                    @Override
                    public void onShown(String reason) {
                        if(reason.equals("NOTIFICATION")){
                            SoftUseUploadController.reportCount(37298, false);
                        } else {
                            SoftUseUploadController.reportCount(37330, false);
                        }
                    }
                });
            }
        });

        // Share icon of the alternative title bar, using the share title, image and url taken from
        // the flutter extras.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareWebPageDialog dialog = new ShareWebPageDialog(BelnoNorWebViewActivity.this, new ShareWebPageDialog.OnShareClickListener() {
                    @Override
                    public void onClick(int type) {
                        // Types 1, 2 and 3 map to the three FlutterShareHandler targets and all
                        // report the same counter first; only type 2 passes a listener, whose
                        // completion reports a second counter.
                        switch (type) {
                            case 1:
                                SoftUseUploadController.reportCount(37214,false);
                                FlutterShareHandler.getInstance().shareWebPageToWeChat(flutterShareTitle, flutterShareImageUrl, null, flutterShareUrl);
                                break;
                            case 2:
                                SoftUseUploadController.reportCount(37214,false);
                                FlutterShareHandler.getInstance().shareWebPageToQQ(flutterShareTitle, flutterShareImageUrl, null, flutterShareUrl, new IUiListener() {
                                    @Override
                                    public void onComplete(Object o) {
                                        SoftUseUploadController.reportCount(37216,false);
                                    }

                                    @Override
                                    public void onError(UiError uiError) {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onWarning(int i) {
                                        FileLog.logDebug(LOG_TAG, "onWarning  " + i);
                                    }
                                });
                                break;
                            case 3:
                                SoftUseUploadController.reportCount(37214,false);
                                FlutterShareHandler.getInstance().shareWebPageToFriendCircle(flutterShareTitle, flutterShareImageUrl, null, flutterShareUrl);
                                break;
                        }
                    }
                });
                dialog.show();
            }
        });

        // KEY_FROM_FLUTTER chooses between the alternative title bar and the standard topbar, and
        // only then is the read timer started and the offline toast shown.
        boolean fromFlutter = getIntent().getBooleanExtra(KEY_FROM_FLUTTER, false);
        if (fromFlutter) {
            topbar.setVisibility(View.GONE);
            titleBarLayout.setVisibility(View.VISIBLE);

            if (!NetworkChecker.isNetworkAvailable(this)) {
                Toast.makeText(AppContext.context, "无网络，请稍候再试", Toast.LENGTH_SHORT).show();
            }

            launchTimeMillis = System.currentTimeMillis();
        } else {
            titleBarLayout.setVisibility(View.GONE);
            topbar.setVisibility(View.VISIBLE);
        }

        // hideTopbar overrides the choice above and hides the standard topbar in either case.
        if (hideTopbar) {
            topbar.setVisibility(View.GONE);
        }


        // Comes last because the bridge needs url, goldModule and vipFrom, and its callbacks touch
        // views found above.
        initWebView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void readJumpFromIntent() {
        //必须判断intent是否为null
        Intent intent = getIntent();
        // With no intent or no extras every field keeps its initial value, and the -1 sentinels
        // below are never set.
        if (intent == null) {
            return;
        }
        //bundle必须非null
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        extras = bundle;

        title = bundle.getString(KEY_TITLE);
        // Titles that StringUtil.isPlainName rejects, null included, become an empty string.
        title = StringUtil.isPlainName(title) ? title : "";
        url = bundle.getString(KEY_URL);
        showTitle = bundle.getBoolean(KEY_SHOW_TITLE, true);
        // -1 is the sentinel for "not given" in the colour and resource fields, which the view
        // setup checks before calling getResources.
        statusBarColor = bundle.getInt(KEY_STATUSBAR_COLOR, -1);
        statusBarDarkMode = bundle.getBoolean(KEY_STATUSBAR_USE_DARK_MODE, false);
        topbarTitleColor = bundle.getInt(KEY_TOPBAR_TITLE_COLOR, -1);
        topbarColor = bundle.getInt(KEY_TOPBAR_COLOR, -1);
        fixedTitle = bundle.getBoolean(KEY_FIXED_TITLE, false);
        showMore = bundle.getBoolean(KEY_SHOW_MORE, false);
        backResource = bundle.getInt(KEY_BACK_RESOURCE, -1);
        showMoreResource = bundle.getInt(KEY_SHOW_MORE_RESOURCE, -1);
        goldModule = bundle.getString(KEY_GOLD_MODULE, GOLD_MODULE_HEALTH);
        // The share fields and clickMore are read only when the more button is enabled; otherwise
        // they keep earlier values, which on the first launch are null and false.
        if (showMore) {
            shareTitle = bundle.getString(KEY_SHARE_TITLE);
            shareDescriptor = bundle.getString(KEY_SHARE_DESCRIPTOR);
            shareUrl = bundle.getString(KEY_SHARE_URL);
            iconUrl = bundle.getString(KEY_ICON_URL);
            clickMore = bundle.getBoolean(KEY_CLICK_MORE, false);
        }

        newsPositionId = bundle.getInt(KEY_NEWS_POSITION_ID, 0);
        jumpSrc = bundle.getString(KEY_JUMP_SRC);

        FileLog.logDebug(LOG_TAG, "mJumpSrc = " + jumpSrc);

        vipFrom = bundle.getInt(KEY_VIP_FROM, 0);
        vipLevel = bundle.getInt(KEY_VIP_LEVEL, 0);
        vipTime = bundle.getLong(KEY_VIP_TIME, 0);
        openVir = bundle.getBoolean(KEY_OPEN_VIR, false);

        // Reset so that a page opened by onNewIntent starts its reading time afresh once the
        // bridge reports onStart.
        pageStartMillis = 0;
    }

    /**
     * A private overload taking String, so a call with a String argument in this class picks it
     * over Activity.setTitle. It stores the filtered text in title but gives t itself to the
     * topbar; every caller here passes already-filtered text.
     */
    private void setTitle(String t) {
        if (!isFinishing() && showTitle) {
            if (null == topbar) {
                return;
            }

            title = StringUtil.isPlainName(t) ? t : "";
            topbar.setTitleText(t);
        }
    }

    /**
     * Can be reached from ActivityHandler at any time, hence the finishing and null-topbar checks
     * before the field and the button are changed.
     */
    private void updateMoreButton(boolean enable) {
        if (isFinishing()) {
            return;
        }
        if (null == topbar) {
            return;
        }
        showMore = enable;
        topbar.setRightImageViewVisible(enable);
        if (enable) {
            // The right-edge icon opens the share menu; showMoreResource replaces the default icon
            // when it is not -1.
            topbar.setRightEdgeImageView(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToBackUriIfNeeded();
                }
            }, showMoreResource != -1 ? showMoreResource : R.drawable.title_more);
        }
    }

    private void updateProgress(int p) {
        if (isFinishing()) {
            return;
        }
        // Progress only moves forward: after 60, a report of 40 leaves the bar at 60.
        if (p > progressBar.getProgress()) {
            progressBar.setProgress(p);
        }
        // Reaching the bar's maximum, for example 100 of 100, hides the bar and marks the page as
        // loaded so the share menu starts working.
        if (p >= progressBar.getMax()) {
            progressBar.setVisibility(View.GONE);
            pageLoaded = true;
        } else {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static, holding the activity through a WeakReference, so queued messages do not keep a
     * closed activity in memory; a cleared reference drops the message.
     */
    private static final class ActivityHandler extends Handler {
        private WeakReference<BelnoNorWebViewActivity> activityRef;

        ActivityHandler(BelnoNorWebViewActivity activity) {
            activityRef = new WeakReference<BelnoNorWebViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BelnoNorWebViewActivity a = activityRef.get();
            if (a == null) {
                return;
            }

            if (msg.what == a.titleWhat) {
                // A null title object keeps the current title and only refreshes the topbar with
                // it.
                if (msg.obj != null) {
                    String s = (String) msg.obj;
                    a.title = StringUtil.isPlainName(s) ? s : "";
                }
                a.setTitle(a.title);
            } else if (msg.what == a.moreWhat) {
                // The object is unboxed from the Boolean or Integer put in by the bridge callbacks
                // in initWebView.
                a.showMore = (Boolean) msg.obj;
                a.updateMoreButton(a.showMore);
            } else if (msg.what == a.progressWhat) {
                a.updateProgress((int) msg.obj);
            }
        }
    }

    private void jumpToBackUriIfNeeded() {
        // The popup is created once and then reused; the extra calendar history item is added only
        // if clickMore was set at that moment.
        if (moreMenu == null) {
            moreMenu = new SharePopupWindow(this, mMenuListener);

            if (clickMore) {
                String txt = getResources().getString(R.string.calendar_history);
                Drawable icon = getResources().getDrawable(R.drawable.more_friend_circle_icon);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }
                moreMenu.showMoreItem(txt, icon);
            }
        }

        if (moreMenu != null) {
            if (!moreMenu.isShowing()) {
                // When the bottom bar is on screen the menu opens above it, otherwise below the
                // topbar; a menu already showing is left alone.
                if (findViewById(R.id.bootomlayout) != null && findViewById(R.id.bootomlayout).getVisibility() == View.VISIBLE) {
                    moreMenu.showAbove(findViewById(R.id.bootomlayout));
                } else {
                    moreMenu.showBelow(topbar);
                }
            }
        }
    }

    private void dismissMoreMenu() {
        if (moreMenu != null) {
            if (moreMenu.isShowing()) {
                moreMenu.dismiss();
            }
        }
    }

    private SharePopupWindow.ShareMenuListener mMenuListener = new SharePopupWindow.ShareMenuListener() {
        @Override
        public void onShareFriend() {
            // The bridge gets the first chance to share the page itself; only when it reports
            // nothing found is the native share started with iconUrl. false here and true in
            // onShareTimeline tell shareToWeixin which target to use.
            boolean found = false;
            if (pageLoaded) {
                if (jsApiBridge != null) {
                    found = jsApiBridge.shareMenu(false);
                }
                if (!found) {
                    loadBitmap(iconUrl, false);
                }
            }
            dismissMoreMenu();
        }

        @Override
        public void onShareTimeline() {
            boolean found = false;
            if (pageLoaded) {
                if (jsApiBridge != null) {
                    found = jsApiBridge.shareMenu(true);
                }
                if (!found) {
                    loadBitmap(iconUrl, true);
                }
            }
            dismissMoreMenu();
        }

        @Override
        public void onShareMore() {
            openCalendarHistory();
            dismissMoreMenu();

        }
    };

    private void openCalendarHistory() {
        if (isFinishing()) {
            return;
        }
        // Reports the feature counter by broadcast before opening the calendar history screen.
        Intent i = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
        i.putExtra("IS_STRING_FEATURE", false);
        i.putExtra("OneDayOnce", false);
        i.putExtra("FEATURE", 31234);
        sendBroadcast(i);
        Intent openCalendarHistory = new Intent(this, CalendarHistoryActivity.class);
        startActivity(openCalendarHistory);
    }

    private void shareToWeixin(boolean timeline) {
        FileLog.logDebug(LOG_TAG, "shareToWeixin:" + timeline);
        Intent intent;
        // Joins six fields with "@@": a fixed tag, share title, descriptor, the thumbnail bytes
        // turned into text by CodecUtils, 1 for timeline or 0 otherwise, and the share url. Null
        // fields appear as the text "null" through string concatenation.
        String msg = "ad@@" + shareTitle + "@@" + shareDescriptor + "@@" + CodecUtils.decryptBytesToString(getThumbnailBytes()) + "@@" + (timeline ? 1 : 0) + "@@" + shareUrl;
        byte[] data = null;
        try {
            // UTF-8 is a charset every Java platform must support; if the encoding failed anyway,
            // no share intent would be sent.
            data = EncryptTool.encryptBytesWithDefaultKey(msg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return;
        }

        // The bytes from EncryptTool are written as hex by Md5Utils.toHex and carried in the p
        // query parameter of an ACTION_VIEW link.
        String link = "belnonor://share?p=" + Md5Utils.toHex(data);
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        // With no activity able to take the link, the exception is printed and the share silently
        // does nothing.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns PNG bytes of the share bitmap, or null when there is none or compressing fails.
     */
    private byte[] getThumbnailBytes() {
        ByteArrayOutputStream outStream = null;
        if (shareBitmap == null) {
            return null;
        }
        try {
            int width = shareBitmap.getWidth();
            int height = shareBitmap.getHeight();
            // Each axis is scaled on its own, so any bitmap wider or taller than 96 becomes
            // exactly 96 by 96: 200x50 gets factors 0.48 and 1.92. Bitmaps up to 96 on both sides
            // are kept as they are.
            if (width > 96 || height > 96) {
                float scaleWidth = 96.0f / width;
                float scaleHeight = 96.0f / height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap newbm = Bitmap.createBitmap(shareBitmap, 0, 0, width, height, matrix, true);
                if (newbm != null) {
                    // The original is recycled and replaced by the scaled copy, so later calls
                    // find a 96 by 96 bitmap and skip scaling.
                    shareBitmap.recycle();
                    shareBitmap = newbm;
                }
            }
            outStream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            return outStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            System.gc();
        }
        return null;
    }

    private void loadBitmap(final String url, final boolean isTimeLine) {
        FileLog.logDebug(LOG_TAG, "loadBitmap:" + url + ", isTimeLine:" + isTimeLine);
        // Downloads only when there is an icon url and no usable bitmap; otherwise it shares at
        // once with the existing bitmap, which may be null and then gives no thumbnail.
        if (!TextUtils.isEmpty(url) && (shareBitmap == null || shareBitmap.isRecycled())) {
            showLoadingDialog();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpDownloader w = new HttpDownloader(BelnoNorWebViewActivity.this);
                    int index = url.lastIndexOf("/");
                    if (index < 0) {
                        index = 0;
                    }
                    w.setFileName(url.substring(index));

                    Bitmap b = null;
                    // Only a download result of 0 is decoded; any other result leaves b null.
                    if (w.download(url) == 0) {
                        b = BitmapFactory.decodeFile(w.getSavePath());
                    }
                    // Runs on the background thread; onBitmapLoaded moves the rest of the work
                    // onto the handler.
                    onBitmapLoaded(b, isTimeLine);
                }
            });
        } else {
            onBitmapLoaded(shareBitmap, isTimeLine);
        }
    }

    private void onBitmapLoaded(Bitmap bm, final boolean isTimeLine) {
        // A failed download keeps the previous bitmap rather than clearing it.
        if (bm != null) {
            shareBitmap = bm;
        }

        // Posted to the handler so the dialog and startActivity run on its thread. The share goes
        // ahead even without a bitmap.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                shareToWeixin(isTimeLine);
            }
        });
    }

    private void showLoadingDialog() {
        // Any dialog already showing is closed first, so only one is ever referenced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setCancelable(true).setOnCancelListener(null);
        loadingDialog = builder.create(3);
        // The builder asks for a cancelable dialog, but the created dialog is then made
        // non-cancelable, so back cannot close it while the icon downloads.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onUIInitFinished() {
        FileLog.logDebug(LOG_TAG, "onUIInitFinished");

        if (webView != null) {
            // The first page load happens here; initWebView only sets the WebView up.
            webView.loadUrl(url);
        }
        Intent i = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
        i.putExtra("IS_STRING_FEATURE", false);
        i.putExtra("OneDayOnce", false);
        i.putExtra("FEATURE", 33340);
        sendBroadcast(i);

        AlphaAnimation anim = new AlphaAnimation(1, 0f);
        anim.setFillAfter(true);
        anim.setDuration(300);
        UsageReporter.reportUsage(BelnoNorWebViewActivity.class.getSimpleName());
        SoftUseUploadManager.uploadImmediately();
        TaskScheduler.getInstance().start();
    }

    /**
     * 释放WebView
     */
    private void releaseWebView() {
        if (webView != null) {
            // The WebView is taken out of its parent before being destroyed.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            // Clearing both clients stops page callbacks from reaching this activity after
            // release.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            try {
                webView.getSettings().setJavaScriptEnabled(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            webView.clearCache(false);
            webView.removeAllViews();
            try {
                // destroy may throw depending on the WebView's state, so failures are only
                // printed; the field is then nulled so later null checks skip it.
                webView.destroy();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            webView = null;
        }
        // The bridge is destroyed and dropped together with the WebView.
        if (jsApiBridge != null) {
            jsApiBridge.destroy();
            jsApiBridge = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        FileLog.logDebug(LOG_TAG, "test_jam onNewIntent");
        // setIntent makes later getIntent calls, such as the KEY_FROM_FLUTTER checks, see the new
        // extras; fields set only in initData, like hideTopbar and the flutter share fields, keep
        // their old values.
        setIntent(intent);
        readJumpFromIntent();
        // Reuses the existing WebView and loads the new url without clearing its history.
        webView.loadUrl(url);
        setTitle(StringUtil.isPlainName(title) ? title : "");
        updateMoreButton(showMore);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is always consumed here; any VIP result is sent first, then either the
            // notification guide (flutter launches) or closeOrGoBack runs.
            case KeyEvent.KEYCODE_BACK:
                handleVipLogic();
                Intent intent = getIntent();
                boolean fromFlutter = intent.getBooleanExtra(KEY_FROM_FLUTTER, false);
                if (fromFlutter) {
                    NotificationGuide.show2(BelnoNorWebViewActivity.this, NotificationGuide.GuideType.NEWS_CONTENT, new NotificationGuide.GuideListener() {
                        @Override
                        public void onRequested(String reason) {
                            if(reason.equals("NOTIFICATION")){
                                SoftUseUploadController.reportCount(37299, false);
                            } else {
                                SoftUseUploadController.reportCount(37331, false);
                            }
                        }

                        @Override
                        public void onDismissed(String reason) {
                            if(reason.equals("NOTIFICATION")) {
                                SoftUseUploadController.reportCount(37300, false);
                            } else {
                                SoftUseUploadController.reportCount(37332, false);
                            }
                            // Guide callbacks may not arrive on the main thread, so closeOrGoBack
                            // is posted there through MainThread2.
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeOrGoBack();
                                }
                            });
                        }

                        @Override
                        public void onSkipped() {
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeOrGoBack();
                                }
                            });
                        }

                        @Override
                        public void onDenied2(String reason) {
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeOrGoBack();
                                }
                            });
                        }

                        @Override
                        public void onAllowed2(String reason) {
                            if(reason.equals("NOTIFICATION")){
                                SoftUseUploadController.reportCount(37301, false);
                            } else {
                                SoftUseUploadController.reportCount(37333, false);
                            }

                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeOrGoBack();
                                }
                            });
                        }

                        @Override
                        public void onShown(String reason) {
                            if(reason.equals("NOTIFICATION")){
                                SoftUseUploadController.reportCount(37298, false);
                            } else {
                                SoftUseUploadController.reportCount(37330, false);
                            }
                        }
                    });
                } else {
                    closeOrGoBack();
                }

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void handleVipLogic() {
        // Runs on every back or close path that calls it, so with openVir set the data is saved
        // and the broadcast sent again each time. setPackage keeps the broadcast inside this app.
        if (openVir) {
            ServiceRegistry.getInstance().getService(ActivityCallback.class).onSaveData(TipType.fromInt(vipFrom), extras);
            Intent broadcastIntent = new Intent("com.tencent.belnonor.action.OPEN_VIP_RESULT");
            broadcastIntent.putExtra("VIP_SOURCE", vipFrom);
            broadcastIntent.putExtra("VIP_EXPIRE", vipTime);
            broadcastIntent.putExtra("VIP_LEVEL", vipLevel);
            broadcastIntent.setPackage(AppContext.context.getPackageName());

            sendBroadcast(broadcastIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bridge is destroyed here as well as in releaseWebView through exitPage.
        if (jsApiBridge != null) {
            jsApiBridge.destroy();
        }
        WebViewCounter.getInstance().decrement();
        // Reports and releases the WebView unless a close path already did; exitPage's own guard
        // makes this safe to repeat.
        exitPage();
        Intent intent = getIntent();
        boolean fromFlutter = intent.getBooleanExtra(KEY_FROM_FLUTTER, false);
        if (fromFlutter) {
            try {
                // The read time is in whole seconds and capped at one hour: 5000 seconds is
                // reported as 3600, while NativeNewsHelper gets the uncapped milliseconds.
                int time = (int) ((System.currentTimeMillis() - launchTimeMillis) / 1000);
                if (time > 3600) {
                    time = 3600;
                }
                SoftUseUploadController.reportStringParams(37242, false, new String[]{String.valueOf(time)});
                NativeNewsHelper.reportNewsReadTime(System.currentTimeMillis() - launchTimeMillis);

                SoftUseUploadManager.uploadImmediately();
                TaskScheduler.getInstance().start();
            } catch (Exception e) {

            }
        }
        // Matches the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    private void exitPage() {
        if (pageExited) {
            return;
        }
        pageExited = true;
        FileLog.logDebug(LOG_TAG, "exit");
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }

        // A scroll ratio of 1 or more means the bottom of the page was seen; one of two counters
        // is reported either way.
        if (scrollRatio >= 1) {
            SoftUseUploadController.reportCount(37239, false);
        } else {
            SoftUseUploadController.reportCount(37240, false);
        }

        // Sent only for news pages that actually started. pageStartMillis is turned into elapsed
        // time: started at 1000 and exiting at 6000 gives 5000.
        if (newsPositionId != 0 && pageStartMillis > 0) {
            pageStartMillis = System.currentTimeMillis() - pageStartMillis;
            String[] strParams = new String[6];
            strParams[0] = String.valueOf(scrollRatio);
            strParams[1] = String.valueOf(pageStartMillis);
            strParams[2] = shareUrl;
            strParams[3] = shareTitle;
            strParams[4] = String.valueOf(newsPositionId);
            strParams[5] = String.valueOf(DeviceInfoFacade.getBuildNo());

            Intent i = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
            i.putExtra("STRING_EXTEND", strParams);
            i.putExtra("IS_STRING_FEATURE", true);
            i.putExtra("OneDayOnce", false);
            i.putExtra("FEATURE", 33219);
            sendBroadcast(i);
        }

        // Release comes after the reports, which still read shareUrl and shareTitle; finish is
        // called only if the activity is not already finishing.
        releaseWebView();
        if (!isFinishing()) {
            finish();
        }

    }

    private void closeOrGoBack() {
        // Every call first shows the topbar close button, whose click leaves directly without
        // going back through history.
        topbar.setCloseVisible(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralNotification.backToBusiness(url);
                handleVipLogic();
                finish();
            }
        });

        if (webView != null && webView.canGoBack()) {
            FileLog.logDebug(LOG_TAG, "mWebView.canGoBack()");

            // The configured sync prefix loses its last character before comparing, so a prefix of
            // n characters is matched by its first n-1.
            String syncErrCode = ConfigFacade.getSyncUrlPrefix(0);
            syncErrCode = syncErrCode.substring(0, syncErrCode.length() - 1);//去掉最后一个字符

            FileLog.logDebug(LOG_TAG, "syncErrCode = " + syncErrCode);

            // Pages launched at the sync address, or opened from SyncContactResultActivity, exit
            // outright instead of going back in WebView history.
            if (!TextUtils.isEmpty(url) &&
                    (url.startsWith(syncErrCode))) {
                exitPage();
            } else if (!TextUtils.isEmpty(jumpSrc)
                    && jumpSrc.equalsIgnoreCase(SyncContactResultActivity.class.getCanonicalName())) {
                FileLog.logDebug(LOG_TAG, "SyncContactResultActivity");
                exitPage();
            } else {
                webView.goBack();
            }
        } else {
            // With no history left the page exits after GeneralNotification.backToBusiness is told
            // the launch url.
            GeneralNotification.backToBusiness(url);
            exitPage();
        }

        // Runs on every path, including a plain step back in history, so a push launch can open
        // the news list even while this page stays open.
        openMobileNewsIfPushed();
    }

    private void openMobileNewsIfPushed() {
        boolean fromPushMail = getIntent().getBooleanExtra(KEY_FROM_FLUTTER_PUSH, false);
        if (fromPushMail) {
            Intent intent = new Intent(this,MobileNewActivity.class);
            startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebView() {
        FileLog.logDebug(LOG_TAG, "test_jam initWebView");
        long begin = System.currentTimeMillis();

        webView = (WebViewEx) findViewById(R.id.result_wap);
        // Keeps the largest bottom-edge ratio: content height 2000 at scale 1.5 is 3000 pixels,
        // and scrollY 1500 plus a view height of 1500 gives 1.0.
        webView.setOnCustomScroolChangeListener(new WebViewEx.OnCustomScrollChangeListener() {
            @Override
            public void onScrollChanged(int newX, int newY, int oldX, int oldY) {
                float scale = webView.getContentHeight()
                        * webView.getScale();
                float webViewCurrentY = webView.getScrollY();
                float r = (webViewCurrentY + webView.getHeight()) / scale;
                scrollRatio = r > scrollRatio ? r : scrollRatio;
            }
        });

        // Long presses are always consumed, so the WebView's default handling never runs; only
        // image hits get the save dialog.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();

                if (hitTestResult == null) {
                    return true;
                }

                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(BelnoNorWebViewActivity.this, BelnoNorWebViewActivity.this.getClass());
                    dialogBuilder.setMessageRes(R.string.bizhisavetoloacalmessage)
                            .setTitleRes(R.string.str_warmtip_title).setCancelable(true)
                            .setIconRes(android.R.drawable.ic_dialog_alert)
                            .setPositiveButtonRes(R.string.bizhisavetoloacalyes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The hit result's extra holds the image source, which
                                    // PictureDownloadUtil saves and reports to imageSaveListener.
                                    PictureDownloadUtil.downloadPicture(hitTestResult.getExtra(), imageSaveListener);
                                }
                            }).setNegativeButtonRes(R.string.bizhisavetoloacalcancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    Dialog saveImageDialog = dialogBuilder.create(2);
                    try {
                        saveImageDialog.show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        // Launch values the bridge needs: the gold module and the VIP source as text.
        HashMap<String, String> jumpKVs = new HashMap<>();
        jumpKVs.put(KEY_GOLD_MODULE, goldModule);
        jumpKVs.put(KEY_VIP_FROM, String.valueOf(vipFrom));

        jsApiBridge = new BelnoNorJsApiBridge(webView, new BelnoNorJsApiBridge.JsBridgeListener() {
            @Override
            public void onBackPressed() {
                FileLog.logDebug(LOG_TAG, "finishWebView()");
                handleVipLogic();
                finish();
            }

            @Override
            public void onBack() {
                handleVipLogic();
                closeOrGoBack();
            }

            @Override
            public void onErrorCode(int errorCode) {
                FileLog.logDebug(LOG_TAG, "finishWebViewWithResultCode() " + errorCode);
                // An error code of 0 finishes with RESULT_OK and any other code with
                // RESULT_CANCELED.
                if (errorCode == 0) {
                    BelnoNorWebViewActivity.this.setResult(Activity.RESULT_OK);
                } else {
                    BelnoNorWebViewActivity.this.setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }

            @Override
            public void onFinish() {
                noNetworkLayout.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                // Marks the page usable for sharing and starts the reading clock that exitPage
                // uses.
                pageLoaded = true;
                pageStartMillis = System.currentTimeMillis();
            }

            @Override
            public void onCancel() {
                // The no-network layout is shown only if the device is really offline; other load
                // errors are just logged.
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
                FileLog.logError(LOG_TAG, "BelnoNorWebViewActivity onPageErrored !!!");
            }

            @Override
            public void onTitleChanged(String title) {
                FileLog.logDebug(LOG_TAG, "BelnoNorWebView title = " + title);
                Message msg = Message.obtain();
                msg.what = titleWhat;
                // With fixedTitle the launch title always wins; otherwise the page title is used
                // if it passes isPlainName, else the current title stays.
                if (fixedTitle) {
                    msg.obj = StringUtil.isPlainName(BelnoNorWebViewActivity.this.title) ? BelnoNorWebViewActivity.this.title : "";
                } else {
                    msg.obj = StringUtil.isPlainName(title) ? title : BelnoNorWebViewActivity.this.title;
                }
                // Title, menu and progress updates all go through the handler rather than touching
                // views here.
                handler.sendMessage(msg);
            }

            @Override
            public void onVisibilityChanged(boolean isShow) {
                Message msg = Message.obtain();
                msg.what = moreWhat;
                msg.obj = isShow;
                handler.sendMessage(msg);
            }

            @Override
            public void onProgressChanged2(int progress) {
                Message msg = Message.obtain();
                msg.what = progressWhat;
                msg.obj = progress;
                handler.sendMessage(msg);
            }
        }, url, jumpKVs);
        jsApiBridge.setActivity(this);
        jsApiBridge.setFileChooser(fileChooserListener);
        // LAYER_TYPE_NONE turns off any extra offscreen layer for the WebView.
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        FileLog.logDebug(LOG_TAG, "initWebView耗时" + (System.currentTimeMillis() - begin));
    }

    @Override
    public void onBackPressed() {
        Log.i(LOG_TAG, "onBackPressed  back---------: ");

        // Builds a fixed three-entry map under "_flutter_result_" as the activity result; it only
        // sets the result and leaves closing to other paths.
        Map result = new HashMap();
        result.put("title", "title");
        result.put("url", "url");
        result.put("mobileNewsDetail", "webview");

        Intent intent = new Intent();
        intent.putExtra("_flutter_result_", (Serializable) result);

        setResult(RESULT_OK, intent);
    }

    private WebViewEx.FileChooserListener fileChooserListener = new WebViewEx.FileChooserListener() {
        @Override
        public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A newer request overwrites a pending callback without answering it.
            uploadMessageAboveL = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            // Only images are offered; the pick returns to onActivityResult under request code
            // 101.
            BelnoNorWebViewActivity.this.startActivityForResult(Intent.createChooser(i, "Image Chooser"), 101);
        }
    };

    private PictureDownloadUtil.DownloadCallback imageSaveListener = new PictureDownloadUtil.DownloadCallback() {
        @Override
        public void onSuccess(String url, final String path) {
            // Download callbacks may come from another thread, so the toast and scan run through
            // runOnUiThread, and not at all once the activity is finishing.
            if (!BelnoNorWebViewActivity.this.isFinishing()) {
                BelnoNorWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BelnoNorWebViewActivity.this, getString(R.string.bizhisavesuccess, new Object[]{path}), Toast.LENGTH_SHORT).show();
                        // The media scanner broadcast makes the saved file visible to gallery
                        // apps.
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(path)));
                        BelnoNorWebViewActivity.this.sendBroadcast(intent);
                    }
                });
            }
        }

        @Override
        public void onFailure(String url) {
            if (!BelnoNorWebViewActivity.this.isFinishing()) {
                BelnoNorWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BelnoNorWebViewActivity.this, getString(R.string.bizhisavefail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Delivered on the main thread for JumpPlaceholder events posted to the default EventBus while
     * this page is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(JumpPlaceholder jumpPlaceholder) {
        // With camera permission already granted the code capture screen opens at once; otherwise
        // a request with a rationale is made, and a denial does nothing.
        if (PermissionChecker.checkPermission(Manifest.permission.CAMERA)) {
            Intent intent = new Intent();
            intent.putExtra(BeginScanActivity.JUMP_FROM, BeginScanActivity.SHARE_SPACE);
            intent.setClass(this, CodeCaptureActivity.class);
            startActivity(intent);
        } else {
            PermissionRequest request = new PermissionRequest.PermissionRequestBuilder()
                    .with(this)
                    .permissions(Manifest.permission.CAMERA)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            FileLog.logDebug(LOG_TAG, "doJumpToScanActivity");
                            Intent intent = new Intent();
                            intent.putExtra(BeginScanActivity.JUMP_FROM, BeginScanActivity.SHARE_SPACE);
                            intent.setClass(BelnoNorWebViewActivity.this, CodeCaptureActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                        }
                    })
                    .rationaleTips(R.string.str_begin_scan_permission_rationale)
                    .build();
            request.request();
        }
    }
}
