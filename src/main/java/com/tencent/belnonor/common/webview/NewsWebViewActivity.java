/*
 * Shows a web page inside a RecyclerView and configures it from Intent extras: title, bar colours,
 * back and more icons, an optional enter transition, a bottom bar with approve and comment counts,
 * share data and an optional vote footer. initData reads the extras through readJumpFromIntent,
 * builds the top or bottom bar, creates the WebViewEx and its BelnoNorJsApiBridge in
 * registerHomeReceiver, and installs ContentAdapter over the shared itemTypes list;
 * onUIInitFinished then loads the url. Bridge callbacks are sent as Messages to MessageHandler,
 * which updates the title, the more button and the progress bar on the handler's thread. Sharing
 * runs from the share popup through loadBitmap, a background icon download, and onBitmapReady to
 * shareToWeixin, which starts a view intent carrying an encrypted payload. Leaving goes through
 * exitPage, which reports reading time and scroll depth once, schedules destroyWebView and
 * finishes the activity.
 */
package com.tencent.belnonor.common.webview;

import app.AppContext;
import app.util.CodecUtils;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import common.display.ScreenUtil;
import common.display.StatusBarUtil2;
import executor.BackgroundExecutor;
import app.util.Md5Utils;
import app.ui.util.StatusBarUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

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
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.comment.CommentActivity;
import com.tencent.belnonor.apps.newsv2.NewsBroadcastSender;
import com.tencent.belnonor.apps.newsv2.vote.VoteBlock;
import com.tencent.belnonor.common.galrodor.business.generalnotification.GeneralNotification;
import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.belnonor.ui.CalendarHistoryActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PictureDownloadUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 查看资讯网页的activity
 */
public final class NewsWebViewActivity extends PimBaseActivity {

    public static final String WEIXIN_DOMAIN = "weixin.qq.com";
    /**
     * Extra key for positionId, which defaults to 0 and is sent as element 4 of the reading
     * statistics that exitPage broadcasts.
     */
    public static final String KEY_NEWS_POSITION_ID = "news_position_id";

    /**
     * MessageHandler compares msg.what against these codes through its activity reference, so the
     * three values must stay distinct.
     */
    private final int messageTitle = 1;
    private final int messageApprove = 2;
    private final int messageProgress = 3;

    /**
     * Created in registerHomeReceiver and wrapped as the single type-2 row of the RecyclerView;
     * destroyWebView sets it back to null.
     */
    private WebViewEx webView;
    /**
     * When the transition animation is on, this field is switched to result_progress_2, and
     * updateProgress drives whichever bar it currently holds.
     */
    private ProgressBar progressBar;

    /**
     * Built in a field initializer, so it uses the looper of the thread that constructs the
     * activity; onBitmapReady and the bridge callbacks post to it.
     */
    private Handler handler = new MessageHandler(this);
    private int topbarTitleColor;
    private int topbarColor;
    private VoteItem voteItem;
    private ApproveItem approveItem;
    private CommentItem commentItem;
    //状态栏着色
    private int statusBarColor;
    /**
     * Dark mode is applied only on API 21 and above. The colour field above holds a colour
     * resource id, and -1 means the base class colour is used instead.
     */
    private boolean statusBarDarkMode;
    private String url;
    private boolean transitionAnim = false;
    /**
     * These are the gradient endpoints behind the transition image. The default value has zero
     * alpha, so the gradient stays invisible unless the caller supplies colours.
     */
    private int transitionBgStartColour = 0x00ffffff;
    private int transitionBgEndColour = 0x00ffffff;
    private String transitionBgUrl = "";
    private ImageView transitionImage;

    /**
     * The four share fields are filled only when the show_more extra is true. Otherwise they keep
     * their previous values, which may be null.
     */
    private String shareTitle;
    private String shareDescriptor;
    private String shareUrl;
    private String iconUrl;
    private int positionId;

    /**
     * title holds only text that passes StringUtil.isPlainName and otherwise the empty string.
     * When fixedTitle is set, page title changes from the bridge are ignored.
     */
    private String title = "";
    private boolean fixedTitle = false;
    /**
     * Set by the bridge's onStart or when progress reaches the bar's maximum. Both share actions
     * do nothing until it is true.
     */
    private boolean pageLoaded = false;
    private boolean showTitle = true;
    /**
     * showMore controls the top bar's right icon and can be toggled by the page through
     * messageApprove. clickMore adds the calendar entry to the share popup.
     */
    private boolean showMore;
    private boolean clickMore;
    private AndroidLTopbar topbar;
    /**
     * Only one chooser callback is pending at a time. Each one is cleared after it receives a
     * value, so the page can open the chooser again.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackAboveL;
    private SharePopupWindow shareDialog;
    private Dialog loadingDialog;
    private Bitmap bitmap;
    private VoteBlock voteBlock;
    private BelnoNorJsApiBridge jsApiBridge;
    /**
     * For both resource ids, -1 means the default drawable is used.
     */
    private int backResource;
    private int showMoreResource;
    private boolean useBottomTopbar;
    /**
     * A value of 0 means the timing has not started. The bridge's onStart stores the wall-clock
     * start, and exitPage turns it into elapsed milliseconds, reports it once and resets it to 0.
     */
    private long startTime = 0;
    /**
     * Holds the largest ratio of viewport bottom to scaled content height seen while scrolling.
     * For example, content height 2000 at scale 1.5 gives 3000 px; a view 1000 px high scrolled by
     * 500 gives 1500 / 3000 = 0.5.
     */
    private float maxScrollRatio = 0;
    /**
     * Keeps the array callback and opens a chooser for image content with request code 101.
     * onActivityResult answers it through onFileChosenAboveL.
     */
    private WebViewEx.FileChooserListener fileChooserListener = new WebViewEx.FileChooserListener() {
        @Override
        public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            fileCallbackAboveL = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 101);
        }
    };

    /**
     * Window features have to be requested before any content is set, so this request comes ahead
     * of super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLog.logInfo("NewsWebViewActivity", "test_jam onCreate");
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
    }


    /**
     * Forwards resume to the bridge that registerHomeReceiver created during initData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        jsApiBridge.onResume();
    }

    /**
     * Handles three request codes. 100 answers the single-Uri callback, 101 answers the image
     * chooser from fileChooserListener, and 102 is the result from CommentActivity. On a cancel or
     * with no data, the chooser callbacks receive null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLog.logInfo("NewsWebViewActivity", "onActivityResult");
        Uri result = null;
        super.onActivityResult(requestCode, resultCode, data);
        // If no single-Uri callback is pending, the result is dropped.
        if (requestCode == 100) {
            if (fileCallback == null) {
                return;
            }
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data == null
                         || resultCode != Activity.RESULT_OK
                         ? null : data.getData();
            }
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode == 101) {
            // Code 101 can serve either callback type. If neither is pending, there is nothing to
            // answer.
            if (fileCallback == null && fileCallbackAboveL == null) {
                return;
            }
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data == null
                         || resultCode != Activity.RESULT_OK
                         ? null : data.getData();
            }
            // When both callbacks are set, the array callback takes precedence and the single-Uri
            // one stays pending.
            if (fileCallbackAboveL != null) {
                onFileChosenAboveL(requestCode, resultCode, data);
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        } else if(requestCode == 102){
            if(resultCode == Activity.RESULT_OK){
                if(data!=null && commentItem!=null){
                    // The displayed count is the original likeCount plus the commentNum extra, so
                    // 12 with 3 new comments shows 15. The same increment is broadcast for this
                    // url.
                    int commentCount = data.getIntExtra("commentNum",0);
                    ((TextView) findViewById(R.id.commentNum)).setText(Integer.toString(commentItem.likeCount+commentCount));
                    NewsBroadcastSender.sendUpdateComment(url,commentCount);
                }
            }else{
                FeatureBroadcast.broadcastStringFeature(33704, false, title);
            }
        }
    }

    /**
     * Collects every Uri in ClipData for multi-selection, but a non-null data string replaces that
     * array with its single parsed Uri. The callback always receives a value, null when the result
     * is not OK or has no data, and is then cleared.
     */
    @TargetApi(21)
    private void onFileChosenAboveL(int requestCode, int resultCode, Intent data) {
        FileLog.logInfo("NewsWebViewActivity", "onActivityResultAboveL");
        if (requestCode != 101 || fileCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        fileCallbackAboveL.onReceiveValue(results);
        fileCallbackAboveL = null;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the page be started from a context that is not an activity. Any
     * failure to start it is printed and swallowed.
     */
    public static void jumpToMe(@NonNull Context context, Bundle extra) {
        FileLog.logInfo("NewsWebViewActivity", "test_jam jumpToMe: extra = " + extra);
        try {
            Intent intent = new Intent(context, NewsWebViewActivity.class);
            intent.putExtras(extra);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the debug switch is on. It enables JS, fixes the title, hides the more button
     * and falls back to the bundled asset demo page when url is empty.
     */
    @Deprecated
    public static void jumpToMeForTestJsApi(@NonNull Context context, String url) {
        if (!ConfigFacade.isDebugSwitch()) {
            FileLog.logInfo("NewsWebViewActivity", "jumpToMeForTestJsApi not developer version");
            return;
        }
        FileLog.logInfo("NewsWebViewActivity", "jumpToMeForTestJsApi is developer version");
        Bundle extra = new Bundle();
        extra.putBoolean("jsenabled", true);
        extra.putString("title", "测试JsApi");
        extra.putBoolean("show_more", false);
        if (TextUtils.isEmpty(url)) {
            extra.putString("url", "file:///android_asset/demo.html");
        } else {
            extra.putString("url", url);
        }
        jumpToMe(context, extra);
    }

    /**
     * A statusBarColor of -1 keeps the base class behaviour. Any other value is treated as a
     * colour resource id.
     */
    @Override
    protected void applyStatusBarColor() {
        FileLog.logInfo("NewsWebViewActivity", "setStatusBarColor");
        if (statusBarColor != -1) {
            StatusBarUtil2.setStatusBarColor(this, getResources().getColor(statusBarColor));
        } else {
            super.applyStatusBarColor();
        }
        if (statusBarDarkMode && Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    /**
     * readJumpFromIntent must run first, because every later step reads the fields it fills. The
     * counter increment here is balanced by the decrement in onDestroy.
     */
    @Override
    protected void initData() {
        FileLog.logInfo("NewsWebViewActivity", "test_jam initData()");
        readJumpFromIntent();

        // The content transitions and the full-screen flag are set before setContentView, so that
        // the window uses them for this layout.
        if (transitionAnim && Build.VERSION.SDK_INT >= 21) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Fade exitTransition = new Fade(Fade.OUT);
            exitTransition.setDuration(300);
            getWindow().setReturnTransition(exitTransition);
            Fade enterTransition = new Fade(Fade.IN);
            enterTransition.setDuration(300);
            getWindow().setEnterTransition(enterTransition);
        }
        this.setContentView(R.layout.layout_news_webview);
        WebViewCounter.getInstance().increment();
        topbar = (AndroidLTopbar) findViewById(R.id.result_topbar);
        // In bottom bar mode the top bar is hidden, and a 55 dp bottom margin on the content
        // leaves room for the bar with back, share, approve and comment.
        if (useBottomTopbar) {
            topbar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.nested_parent_view).getLayoutParams();
            layoutParams.bottomMargin = ScreenUtil.dpToPx(55.0F);
            findViewById(R.id.bootomlayout).setVisibility(View.VISIBLE);
            findViewById(R.id.back).setOnClickListener(new View
                    .OnClickListener() {

                @Override
                public void onClick(View v) {
                    GeneralNotification.backToBusiness(url);
                    exitPage();
                }
            });
            // The share button opens the same popup as the top bar's more icon.
            findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToBackUriIfNeeded();
                }
            });
            // The approve block is shown only when an approve item was passed in.
            if (approveItem == null) {
                findViewById(R.id.approveLayout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.approveLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (approveItem == null) {
                            return;
                        }
                        // Each click toggles approved and moves the count by one. For example, 10
                        // not approved becomes 11 approved, and a second click returns it to 10.
                        approveItem.approved = !approveItem.approved;
                        if (approveItem.approved) {
                            approveItem.count++;
                        } else {
                            approveItem.count--;
                        }
                        if (approveItem.approved) {
                            ((CheckBox) findViewById(R.id.approveImg)).setChecked(true);
                            FeatureBroadcast.broadcastFeature(33659);
                            FeatureBroadcast.broadcastStringFeature(33696, false, title);
                            FeatureBroadcast.broadcastStringFeature(33701, false, title);
                        } else {
                            ((CheckBox) findViewById(R.id.approveImg)).setChecked(false);
                            FeatureBroadcast.broadcastFeature(33660);
                            FeatureBroadcast.broadcastStringFeature(33697, false, title);
                            FeatureBroadcast.broadcastStringFeature(33701, false, title);
                        }
                        ((TextView) findViewById(R.id.approveNum)).setText(Integer.toString(approveItem.count));
                        // Other screens are told the new approval state, keyed by the item's
                        // content.
                        NewsBroadcastSender.sendUpdateApprove(approveItem.content, approveItem.approved);
                    }
                });
                ((TextView) findViewById(R.id.approveNum)).setText(Integer.toString(approveItem.count));
                if (approveItem.approved) {
                    ((CheckBox) findViewById(R.id.approveImg)).setChecked(true);
                } else {
                    ((CheckBox) findViewById(R.id.approveImg)).setChecked(false);
                }
            }
            // The comment block opens CommentActivity with request code 102, and onActivityResult
            // uses that code to refresh commentNum.
            if (commentItem == null) {
                findViewById(R.id.commentLayout).setVisibility(View.GONE);
            } else {
                FeatureBroadcast.broadcastStringFeature(33702, false, title);
                findViewById(R.id.commentLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewsWebViewActivity.this, CommentActivity.class);
                        intent.putExtra("NEWS_ID", commentItem.text);
                        intent.putExtra("TITLE", title);
                        startActivityForResult(intent, 102);
                        FeatureBroadcast.broadcastFeature(33658);
                        FeatureBroadcast.broadcastStringFeature(33695, false, title);
                        FeatureBroadcast.broadcastStringFeature(33701, false, title);
                    }
                });
                ((TextView) findViewById(R.id.commentNum)).setText(Integer.toString(commentItem.likeCount));
            }

        } else {
            topbar.setVisibility(View.VISIBLE);
            findViewById(R.id.bootomlayout).setVisibility(View.GONE);
        }
        progressBar = (ProgressBar) findViewById(R.id.result_progress);
        progressBar.setVisibility(View.GONE);
        transitionImage = (ImageView) findViewById(R.id.transition_img);
        // On API 21 and above, a header image with a gradient background is shown behind the
        // content in place of the top bar.
        if (transitionAnim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            transitionImage.setVisibility(View.VISIBLE);
            transitionImage.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{transitionBgStartColour, transitionBgEndColour}));

            transitionImage.setScaleType(ImageView.ScaleType.FIT_XY);
            final int screenWidth = AppContext.context.getResources().getDisplayMetrics().widthPixels;
            final ViewGroup.LayoutParams layoutParams = transitionImage.getLayoutParams();
            layoutParams.width = screenWidth;
            // The initial height uses a 990:1005 ratio of the screen width, so a 1080 px wide
            // screen gives (int) 1096.36 = 1096.
            layoutParams.height = (int) (screenWidth / 990f * 1005f);
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParamsXXYY = ((ViewGroup.MarginLayoutParams) layoutParams);
                // The negative top margin pulls the image up by 37.5% of its height. At 1096 px
                // that is 411 px, so the lower 62.5% stays visible.
                marginLayoutParamsXXYY.setMargins(0, -(int) (layoutParams.height * (1f - 0.625f)), 0, 0);
            }
            transitionImage.setLayoutParams(layoutParams);
            // Once the image is loaded, the height follows its aspect ratio at full screen width.
            Glide.with(this)
                    .load(transitionBgUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            int w = resource.getIntrinsicWidth();
                            int h = resource.getIntrinsicHeight();
                            // The new height is written into the same LayoutParams object.
                            // Returning false lets Glide still put the drawable into the view, and
                            // zero intrinsic sizes leave the height unchanged.
                            if (w > 0 && h > 0) {
                                layoutParams.height = (int) ((float) screenWidth / (float) w * h);
                            }
                            return false;
                        }
                    })
                    .into(transitionImage);
            topbar.setVisibility(View.GONE);
            findViewById(R.id.topbar_bottom_divide_line).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // The second progress bar is used from here on, and the first stays hidden.
            progressBar = (ProgressBar) findViewById(R.id.result_progress_2);
        } else {
            transitionImage.setVisibility(View.GONE);
        }
        // The title is shown only when showTitle is set and the text passes isPlainName; otherwise
        // it is blank.
        topbar.setTitleText(showTitle && StringUtil.isPlainName(title) ? title : "");
        // The back icon goes through goBackOrExit, so it steps back through page history before
        // leaving.
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrExit();
            }
        }, backResource != -1 ? backResource : R.drawable.pimui_back_def_white);

        // Bad resource ids are logged instead of crashing the screen, and the top bar then keeps
        // its layout colour.
        if (topbarColor != -1) {
            try {
                topbar.setBackgroundColor(getResources().getColor(topbarColor));
            } catch (Throwable e) {
                FileLog.logError("NewsWebViewActivity", e.toString());
            }
        }
        if (topbarTitleColor != -1) {
            try {
                topbar.setTitleText(showTitle && StringUtil.isPlainName(title) ? title : "", getResources().getColor(topbarTitleColor));
            } catch (Throwable e) {
                FileLog.logError("NewsWebViewActivity", e.toString());
            }
        }

        updateShowMore(showMore);

        // Despite its name, this call creates the web view and the bridge. It must run before the
        // adapter below, because the type-2 row wraps webView.
        registerHomeReceiver(this);
        // The activity and the adapter share this list instance. When onStart in the bridge
        // listener appends the vote footer, notifyDataSetChanged is enough to show it.
        itemTypes = new ArrayList<>();
        // 2: web view item
        itemTypes.add(2);
        FileLog.logInfo("NewsWebViewActivity", "data=" + itemTypes);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.outer_recycler_view);
        adapter = new ContentAdapter(itemTypes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // totalScrollY is only logged. The exposure check below fires at most once per activity,
        // guarded by exposureReported.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int totalScrollY = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalScrollY = totalScrollY + dy;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                FileLog.logInfo("NewsWebViewActivity", "onScrollStateChanged state=" + newState + " totalScrollY=" + totalScrollY);
                // voteBlock is non-null only after the type-3 footer holder has been created, so
                // exposure is checked only when the footer exists.
                if (voteBlock != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    int itemPositionCount = -1;
                    try {
                        // 3: vote footer item
                        itemPositionCount = itemTypes.indexOf(3);
                    } catch (Exception e) {
                        FileLog.logError("NewsWebViewActivity", e.toString());
                    }
                    // The exposure is reported when the vote footer is the last visible row once
                    // scrolling stops. compareAndSet makes the broadcast happen at most once.
                    if (lastVisiblePosition == itemPositionCount && exposureReported.compareAndSet(false, true)) {
                        FileLog.logInfo("NewsWebViewActivity", "上报曝光");
                        FeatureBroadcast.broadcastFeature(33657);
                    }
                }
            }
        });
    }

    /**
     * Fills fields from the extras with their defaults, and is called from both initData and
     * onNewIntent. Without an intent or extras it returns early and every field keeps its current
     * value.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void readJumpFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle extra = intent.getExtras();
        if (extra == null) {
            return;
        }
        title = extra.getString("title");
        // A title that fails isPlainName is stored as the empty string, so later checks can
        // compare against it safely.
        title = StringUtil.isPlainName(title) ? title : "";
        url = extra.getString("url");
        showTitle = extra.getBoolean("KEY_SHOW_TITLE", true);
        statusBarColor = extra.getInt("KEY_STATUSBAR_COLOR", -1);
        statusBarDarkMode = extra.getBoolean("KEY_STATUSBAR_USE_DARK_MODE", false);
        topbarTitleColor = extra.getInt("KEY_TOPBAR_TITLE_COLOR", -1);
        topbarColor = extra.getInt("KEY_TOPBAR_COLOR", -1);
        fixedTitle = extra.getBoolean("fixed_title", false);
        showMore = extra.getBoolean("show_more", false);
        backResource = extra.getInt("KEY_BACK_RESOURCE", -1);
        showMoreResource = extra.getInt("KEY_SHOW_MORE_RESOURCE", -1);

        transitionAnim = extra.getBoolean("KEY_TRASINTION_ANIM", false);
        transitionBgStartColour = extra.getInt("KEY_TRANSITION_BG_START_COLOUR", 0x00ffffff);
        transitionBgEndColour = extra.getInt("KEY_TRANSITION_BG_END_COLOUR", 0x00ffffff);
        transitionBgUrl = extra.getString("KEY_TRANSITION_BG_URL");
        useBottomTopbar = extra.getBoolean("KEY_USE_BOTTOM_TOPBAR", false);
        voteItem = extra.getParcelable("KEY_VOTE_ITEM");
        approveItem = extra.getParcelable("KEY_APPROVE_ITEM");
        commentItem = extra.getParcelable("KEY_COMMENT_ITEM");

        // Share data is read only when show_more is true. A new intent without show_more keeps the
        // share values of the previous page.
        if (showMore) {
            shareTitle = extra.getString("share_title");
            shareDescriptor = extra.getString("share_descriptor");
            shareUrl = extra.getString("share_url");
            iconUrl = extra.getString("icon_url");
            clickMore = extra.getBoolean("click_more", false);
        }
        positionId = extra.getInt(KEY_NEWS_POSITION_ID, 0);

        // Resetting startTime means the reading time is reported only if the bridge's onStart
        // fires again for the page this intent loads.
        startTime = 0;
    }

    /**
     * Stores the title after the isPlainName check but passes newTitle itself to the top bar. It
     * does nothing while finishing, when titles are hidden, or before the top bar exists.
     */
    private void updateTitle(String newTitle) {
        if (isFinishing() || !showTitle) return;
        if (topbar == null) return;
        title = StringUtil.isPlainName(newTitle) ? newTitle : "";
        topbar.setTitleText(newTitle);
    }

    private void updateShowMore(boolean show) {
        if (isFinishing()) return;
        if (topbar == null) return;
        this.showMore = show;
        // Hiding also clears the right icon's visibility. A listener is attached only when the
        // icon is shown, and showMoreResource -1 selects R.drawable.title_more.
        topbar.setRightImageViewVisible(show);
        if (show) {
            topbar.setRightEdgeImageView(true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToBackUriIfNeeded();
                        }
                    }, showMoreResource != -1 ? showMoreResource : R.drawable.title_more);
        }
    }

    /**
     * The bar never moves backwards. With a maximum of 100, inputs 30, 20 and 100 show 30, keep
     * 30, then hide the bar and set pageLoaded.
     */
    private void updateProgress(int progress) {
        if (isFinishing()) return;
        if (progressBar == null) return;
        if (progress > progressBar.getProgress()) {
            progressBar.setProgress(progress);
        }
        if (progress >= progressBar.getMax()) {
            progressBar.setVisibility(View.GONE);
            pageLoaded = true;
        } else if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the share popup once and reuses it afterwards. If the popup is already open, nothing
     * happens.
     */
    private void jumpToBackUriIfNeeded() {
        if (shareDialog == null) {
            shareDialog = new SharePopupWindow(NewsWebViewActivity.this, shareListener);
            // With clickMore set, the popup gets an extra entry with the calendar history label
            // and icon, bounded to the drawable's intrinsic size.
            if (clickMore) {
                String Item = getResources().getString(R.string.calendar_history);
                Drawable drawable = getResources().getDrawable(R.drawable.more_friend_circle_icon);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                shareDialog.showMoreItem(Item, drawable);
            }
        }
        if (shareDialog != null && !shareDialog.isShowing()) {
            // The popup is anchored above the bottom bar when that bar is visible, and below the
            // top bar otherwise.
            if(findViewById(R.id.bootomlayout).getVisibility()==View.VISIBLE) {
                shareDialog.showAbove(findViewById(R.id.bootomlayout));
            }else{
                shareDialog.showBelow(topbar);
            }
        }
    }

    //关闭分享
    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    //打开日历
    private void openCalendarHistory() {
        // Sends feature 31234 as a non-string feature that is not limited to once per day, then
        // opens CalendarHistoryActivity.
        if (isFinishing()) return;
        Intent intent = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
        intent.putExtra("IS_STRING_FEATURE", false);
        intent.putExtra("OneDayOnce", false);
        intent.putExtra("FEATURE", 31234);
        sendBroadcast(intent);
        Intent mintent = new Intent(NewsWebViewActivity.this, CalendarHistoryActivity.class);
        startActivity(mintent);
    }

    /**
     * Builds an "@@"-separated string from six parts: "ad", the share title, the description, the
     * thumbnail text, the type and the share url. The string is encrypted with the default key,
     * turned into text by Md5Utils.toHex and opened as the p parameter of a belnonor share link.
     */
    private void shareToWeixin(boolean isTimeLine) {
        FileLog.logInfo("NewsWebViewActivity", "shareToWeixin:" + isTimeLine);
        byte[] bis = captureShareThumbnail();
        String imageData = CodecUtils.decryptBytesToString(bis);
        // Type 0 means a share to a friend and 1 means a share to the timeline.
        int type = 0;
        if (isTimeLine) {
            type = 1;
        }
        // Null share fields become the text "null" through string concatenation.
        String content = ("ad" + "@@" + shareTitle + "@@" + shareDescriptor + "@@" + imageData + "@@" + type + "@@" + shareUrl);
        byte[] encrypt = null;
        try {
            // If UTF-8 encoding fails, the share is abandoned without starting anything.
            encrypt = EncryptTool.encryptBytesWithDefaultKey(content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        String data = Md5Utils.toHex(encrypt);
        String url = "belnonor://share?p=" + data;

        // The DEFAULT and BROWSABLE categories let the view intent reach handlers of the share
        // link. A missing handler is printed and ignored.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns PNG bytes of the cached bitmap, or null when there is no bitmap or compression
     * throws.
     */
    private byte[] captureShareThumbnail() {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream stream = null;
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int max = 96;
            // Each side is scaled separately, so the aspect ratio is not kept. For example,
            // 400x200 gives factors 0.24 and 0.48 and a 96x96 result.
            if (w > max || h > max) {
                float sw = max / (float) w;
                float sh = max / (float) h;
                Matrix m = new Matrix();
                m.postScale(sw, sh);
                Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0,
                        w, h, m, true);
                // The scaled copy replaces the cached bitmap, and the original is recycled so it
                // is no longer held in memory.
                if (scaled != null) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }

            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100,

                    stream);
            return stream.toByteArray();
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
        return null;
    }

    /**
     * Reuses the cached bitmap when it exists and is not recycled. With an empty url it goes
     * straight to onBitmapReady, possibly with a null bitmap. Otherwise it shows the loading
     * dialog and downloads the icon on BackgroundExecutor.
     */
    private void loadBitmap(final String url, final boolean isTimeLine) {
        FileLog.logInfo("NewsWebViewActivity", "loadBitmap:" + url + ", isTimeLine:" + isTimeLine);
        if (TextUtils.isEmpty(url) || (bitmap != null && !bitmap.isRecycled())) {
            onBitmapReady(bitmap, isTimeLine);
        } else {
            showLoadingDialog();
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpDownloader iconDownloader = new HttpDownloader(NewsWebViewActivity.this);
                    // The file name is the url from its last "/", slash included. With no slash,
                    // index -1 becomes 0 and the whole url is used.
                    int index = url.lastIndexOf("/");
                    if (index < 0) {
                        index = 0;
                    }
                    String name = url.substring(index);
                    iconDownloader.setFileName(name);
                    int result = -2;
                    Bitmap bmp = null;
                    result = iconDownloader.download(url);
                    // The image is decoded only when download returns 0. On any other result bmp
                    // stays null and the share goes ahead with whatever bitmap is cached.
                    if (result == 0) {
                        bmp = BitmapFactory.decodeFile(iconDownloader.getSavePath());
                    }
                    // This runs on the background thread. onBitmapReady moves the UI work to the
                    // handler.
                    onBitmapReady(bmp, isTimeLine);
                }
            });
        }
    }

    /**
     * A null bmp keeps the bitmap that is already cached. The post moves the dialog dismissal and
     * the share intent onto the handler's thread.
     */
    private void onBitmapReady(Bitmap bmp, final boolean isTimeLine) {
        if (bmp != null) {
            bitmap = bmp;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                shareToWeixin(isTimeLine);
            }
        });
    }

    /**
     * Any showing dialog is dismissed first, so at most one loading dialog is tracked.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setCancelable(true).setOnCancelListener((DialogInterface.OnCancelListener) null);
        loadingDialog = builder.create(3);
        // Making the dialog non-cancelable means the back key cannot dismiss it. Only
        // dismissLoadingDialog closes it, once the bitmap is ready.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The page's bridge gets the first chance to handle a share through shareMenu. Only when there
     * is no bridge or it returns false does the native share load the icon. Either way the popup
     * is closed.
     */
    private final SharePopupWindow.ShareMenuListener shareListener = new SharePopupWindow.ShareMenuListener() {

        @Override
        public void onShareFriend() {
            if (pageLoaded && (jsApiBridge == null || !jsApiBridge.shareMenu(false))) {
                loadBitmap(iconUrl, false);
            }
            dismissShareDialog();
        }

        @Override
        public void onShareTimeline() {
            if (pageLoaded && (jsApiBridge == null || !jsApiBridge.shareMenu(true))) {
                loadBitmap(iconUrl, true);
            }
            dismissShareDialog();
        }

        // The extra popup entry opens calendar history rather than sharing.
        @Override
        public void onShareMore() {
            openCalendarHistory();
            dismissShareDialog();
        }
    };

    @Override
    protected void onUIInitFinished() {
        FileLog.logInfo("NewsWebViewActivity", "onUIInitFinished");
        // The page loads here, after initData has created webView and read url.
        if (webView != null) {
            webView.loadUrl(url);
        }
        Intent intent = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
        intent.putExtra("IS_STRING_FEATURE", false);
        intent.putExtra("OneDayOnce", false);
        intent.putExtra("FEATURE", 33340);
        sendBroadcast(intent);

        final AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
    }

    /**
     * 销毁webView
     */
    private void destroyWebView() {
        // The bridge is destroyed first and the view is detached from its parent, so the WebView
        // is no longer attached to anything when destroy runs. Clearing the clients stops further
        // callbacks into this activity.
        if (webView != null) {
            if (jsApiBridge != null) {
                jsApiBridge.destroy();
                jsApiBridge = null;
            }
            ViewGroup vp = (ViewGroup) webView.getParent();
            if (vp != null) {
                vp.removeView(webView);
            }
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            // Disabling JS and calling destroy are wrapped separately, so a throw in either one
            // still lets webView be set to null.
            try {
                webView.getSettings().setJavaScriptEnabled(false);
            } catch (Throwable e) {
                FileLog.logError("NewsWebViewActivity", e.toString());
            }
            webView.clearCache(false);
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable e) {
                FileLog.logError("NewsWebViewActivity", e.toString());
            }
            webView = null;
        }
    }

    /**
     * Reuses the existing web view for the new extras. setIntent comes first so that
     * readJumpFromIntent reads the new extras, and then the new url, title and more button are
     * applied.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLog.logInfo("NewsWebViewActivity", "test_jam onNewIntent");
        setIntent(intent);
        readJumpFromIntent();
        webView.loadUrl(url);
        updateTitle(StringUtil.isPlainName(title) ? title : "");
        updateShowMore(showMore);
    }

    /**
     * The back key is always consumed and routed through goBackOrExit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the increment in initData.
        WebViewCounter.getInstance().decrement();
        if (voteBlock != null) {
            voteBlock.unregisterVoteReceiver();
        }
        // exitPage can run a second time here after a back press. Its null and zero checks stop a
        // second report, and the finish call is skipped because the activity is already finishing.
        exitPage();

    }

    /**
     * Frees the bitmap, clears the list of rows and, if timing started, reports the statistics
     * once. It then schedules destroyWebView and finishes unless already finishing.
     */
    private void exitPage() {
        FileLog.logInfo("NewsWebViewActivity", "exit");
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        // The try covers itemTypes being null when initData never ran.
        try {
            itemTypes.clear();
        } catch (Exception e) {
            FileLog.logError("NewsWebViewActivity", e.toString());
        }
        if (startTime > 0) {
            startTime = System.currentTimeMillis() - startTime;
            // The order is fixed: max scroll ratio, elapsed milliseconds, share url, share title,
            // position id, build number.
            String[] values = new String[6];
            values[0] = String.valueOf(maxScrollRatio);
            values[1] = String.valueOf(startTime);
            values[2] = shareUrl;
            values[3] = shareTitle;
            values[4] = String.valueOf(positionId);
            values[5] = String.valueOf(DeviceInfoFacade.getBuildNo());
            Intent intent = new Intent("com.tencent.belnonor.action.ACTION_ADD_FEATURE");
            intent.putExtra("STRING_EXTEND", values);
            intent.putExtra("IS_STRING_FEATURE", true);
            intent.putExtra("OneDayOnce", false);
            intent.putExtra("FEATURE", 33219);
            sendBroadcast(intent);
            startTime = 0;
        }
        // The WebView is destroyed 700 ms later on the main looper. A second scheduled call finds
        // webView null and does nothing.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                destroyWebView();

                BackgroundExecutor.getInstance().execute(
                        new Runnable() {
                            @Override
                            public void run() {
                            }
                        }
                );
            }
        }, 700);

        // With the transition on, fade animations replace the default exit animation.
        if (!isFinishing()) {
            if (transitionAnim && Build.VERSION.SDK_INT >= 21) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                finish();
            }
        }
    }

    /**
     * 退出或后退
     */
    private void goBackOrExit() {
        // Each back action also shows a close button on the top bar, which leaves the page without
        // walking back through history.
        topbar.setCloseVisible(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GeneralNotification.backToBusiness(url);
                finish();
            }
        });
        // Steps back through the page history when possible. If there is no history, it notifies
        // backToBusiness and exits.
        if (webView != null && webView.canGoBack()) {
            FileLog.logInfo("NewsWebViewActivity", "mWebView.canGoBack()");
            String syncCannotBeUpdated = ConfigFacade.getSyncUrlPrefix(0);
            // The configured prefix loses its last character before the comparison, so a prefix of
            // n characters matches on its first n - 1.
            String syncErrCode = syncCannotBeUpdated.substring(0, syncCannotBeUpdated.length() - 1);
            FileLog.logInfo("NewsWebViewActivity", "syncErrCode = " + syncErrCode);
            // The check uses the url from the extras, not the page currently shown, so such a page
            // always exits instead of going back.
            if (!TextUtils.isEmpty(url) && url.startsWith(syncErrCode)) {
                exitPage();
            } else {
                webView.goBack();
            }
        } else {
            GeneralNotification.backToBusiness(url);
            exitPage();
        }
    }

    /**
     * Builds the WebViewEx, its scroll and long-press listeners and the bridge, and logs how long
     * this took. It must finish before ContentAdapter creates the type-2 row.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void registerHomeReceiver(final Context ctx) {
        FileLog.logInfo("NewsWebViewActivity", "test_jam initWebView");
        long time = System.currentTimeMillis();
        webView = new WebViewEx(ctx);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setOnCustomScroolChangeListener(new WebViewEx.OnCustomScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The content height is multiplied by the scale so it is in the same pixel units
                // as the view height plus scrollY.
                float webViewContentHeight = webView.getContentHeight() * webView.getScale();
                float webViewCurrentHeight = webView.getHeight() + webView.getScrollY();
                float scrollRatio = webViewCurrentHeight / webViewContentHeight;
                maxScrollRatio = scrollRatio > maxScrollRatio ? scrollRatio : maxScrollRatio;
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // Every long press is consumed by returning true. Only image hits open the save
                // dialog.
                if (hitTestResult == null) return true;
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(NewsWebViewActivity.this,
                            NewsWebViewActivity.this.getClass());
                    builder.setSecondaryMessageRes(R.string.bizhisavetoloacalmessage)
                            .setMessageRes(R.string.str_warmtip_title)
                            .setCancelable(true)
                            .setIconRes(android.R.drawable.ic_dialog_alert)
                            .setPositiveButtonRes(R.string.bizhisavetoloacalyes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // getExtra holds the image address for these hit
                                            // types. Download results come back through
                                            // saveImageListener.
                                            PictureDownloadUtil.downloadPicture(hitTestResult.getExtra(), saveImageListener);
                                        }
                                    })
                            .setNegativeButtonRes(R.string.bizhisavetoloacalcancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });

                    Dialog dialog = builder.create(2);
                    try {
                        dialog.show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        // Bridge events are passed as Messages to the handler, which updates the title, the more
        // button and the progress on its thread.
        jsApiBridge = new BelnoNorJsApiBridge(webView, new BelnoNorJsApiBridge.JsBridgeListener() {
            @Override
            public void onTitleChanged(String title) {
                FileLog.logInfo("NewsWebViewActivity", "BelnoNorWebView title = " + title);
                Message msg = Message.obtain();
                msg.what = messageTitle;
                // With fixedTitle set, the title from the extras wins. Otherwise a valid page
                // title replaces it, and an invalid one keeps the current title.
                if (fixedTitle) {
                    msg.obj = StringUtil.isPlainName(NewsWebViewActivity.this.title)
                              ? NewsWebViewActivity.this.title : "";
                } else {
                    msg.obj = StringUtil.isPlainName(title) ? title : NewsWebViewActivity.this.title;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onVisibilityChanged(boolean show) {
                Message msg = Message.obtain();
                msg.what = messageApprove;
                msg.obj = show;
                handler.sendMessage(msg);
            }

            @Override
            public void onProgressChanged2(int progress) {
                Message msg = Message.obtain();
                msg.what = messageProgress;
                msg.obj = progress;
                handler.sendMessage(msg);
            }

            // Marks the page loaded, starts the reading timer and appends the vote footer once
            // when a vote item exists. The contains check stops the footer being added twice.
            @Override
            public void onStart() {
                pageLoaded = true;
                startTime = System.currentTimeMillis();
                // 3: vote footer item
                if (voteItem != null && itemTypes != null && !itemTypes.contains(3)) {
                    itemTypes.add(3);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }

            @Override
            public void onCancel() {
                FileLog.logError("NewsWebViewActivity", "NewsWebViewActivity onPageErrored !!!");
            }

            // The page's back request closes the activity directly, skipping page history and the
            // exitPage statistics.
            @Override
            public void onBackPressed() {
                NewsWebViewActivity.this.finish();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onErrorCode(int errorCode) {

            }

            @Override
            public void onBack() {

            }

        }, url, new HashMap<>());
        // The chooser listener is handed to the bridge, which routes file input requests from the
        // page to fileChooserListener.
        jsApiBridge.setFileChooser(fileChooserListener);
        // The height is switched to WRAP_CONTENT, so the web view's row takes the height of its
        // content inside the RecyclerView.
        ViewGroup.LayoutParams layoutParams1 = webView.getLayoutParams();
        layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        webView.setLayoutParams(layoutParams1);
        webView.setNestedScrollOn(false);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        FileLog.logInfo("NewsWebViewActivity", "initWebView耗时" + (System.currentTimeMillis() - time));
    }

    /**
     * Despite its name, this builds the vote footer view. ContentAdapter calls it when it creates
     * the type-3 holder, and it sets the voteBlock field that the scroll listener checks.
     */
    private void unregisterHomeReceiver(final Context ctx) {
        long time = System.currentTimeMillis();
        FileLog.logInfo("NewsWebViewActivity", "initVoteBlock");
        voteBlock = new VoteBlock(ctx);
        int totalHeight = 135;
        // The height is 135 dp plus 85 dp for each option. For example, 3 options give 390 dp
        // before the conversion to pixels, and with no options it stays 135 dp.
        if (voteItem != null && voteItem.options != null && !voteItem.options.isEmpty()) {
            totalHeight = totalHeight + 85 * voteItem.options.size();
            FileLog.logInfo("NewsWebViewActivity", "totalHeight=" + totalHeight);
            totalHeight = ScreenUtil.dpToPx(totalHeight);
        } else {
            totalHeight = ScreenUtil.dpToPx(totalHeight);
        }
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
        layoutParams2.leftMargin = ScreenUtil.dpToPx(16);
        layoutParams2.rightMargin = ScreenUtil.dpToPx(16);
        layoutParams2.topMargin = ScreenUtil.dpToPx(15);
        layoutParams2.bottomMargin = ScreenUtil.dpToPx(5);
        voteBlock.setLayoutParams(layoutParams2);
        // Blocking descendant focus keeps focus out of the vote block's children.
        voteBlock.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        voteBlock.setVotePrams(voteItem);
        FileLog.logInfo("NewsWebViewActivity", "initVoteBlock耗时" + (System.currentTimeMillis() - time));

    }

    /**
     * Results are shown with runOnUiThread so the toasts run on the UI thread. Nothing is shown
     * once the activity is finishing.
     */
    private PictureDownloadUtil.DownloadCallback saveImageListener = new PictureDownloadUtil.DownloadCallback() {

        @Override
        public void onSuccess(String url, final String dstPath) {
            if (isFinishing()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NewsWebViewActivity.this,
                            getString(R.string.bizhisavesuccess, dstPath), Toast.LENGTH_SHORT)
                            .show();
                    // The media scanner broadcast makes the saved file visible to gallery apps.
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(dstPath))));
                }
            });

        }

        @Override
        public void onFailure(String msg) {
            if (isFinishing()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NewsWebViewActivity.this,
                            getString(R.string.bizhisavefail), Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    };
    /**
     * Ensures that the vote footer exposure is reported at most once per activity instance.
     */
    private AtomicBoolean exposureReported = new AtomicBoolean(false);
    /**
     * Each value is a row's view type. 2 is the web view and 3 is the vote footer, and the adapter
     * also maps 1 to the progress bar.
     */
    List<Integer> itemTypes;
    ContentAdapter adapter;

    /**
     * Adapter for the RecyclerView. Has a lists of ItemTypes and maintain the onBindViewHolder()
     * methods.
     */
    private class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final String TAG = ContentAdapter.class.getSimpleName();
        List<Integer> itemTypes;

        /**
         * Keeps the caller's list itself rather than a copy, so changes the activity makes appear
         * after a notify call.
         */
        public ContentAdapter(List<Integer> aItemTypes) {
            itemTypes = aItemTypes;
        }

        /**
         * Each type wraps an already existing view instead of inflating one, so each type can
         * appear only once in the list.
         */
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 1:
                    FileLog.logInfo(TAG, "TYPE_PROGRESS");
                    viewHolder = new ContentViewHolder(progressBar);
                    break;
                case 2:
                    FileLog.logInfo(TAG, "TYPE_WEBVIEW");
                    viewHolder = new ContentViewHolder(webView);
                    break;
                case 3:
                    FileLog.logInfo(TAG, "TYPE_FOOTER_VOTE");
                    // The vote block is built when its holder is created, so it exists only after
                    // the footer has been added and laid out.
                    unregisterHomeReceiver(parent.getContext());
                    viewHolder = new ContentViewHolder(voteBlock);
                    break;
                default:
                    break;
            }
            return viewHolder;
        }

        /**
         * Binding only logs, because each row's view is fully prepared before it is wrapped.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FileLog.logInfo(TAG, "onBindViewHolder " + position);

            if (getItemViewType(position) == 3) {
                FileLog.logInfo(TAG, "getItemViewType(position) == TYPE_FOOTER_VOTE " + position);
            }
        }

        /**
         * A row's view type is its value in the list. A null list yields 0 here and a count of 0
         * below.
         */
        @Override
        public int getItemViewType(int position) {
            if (itemTypes == null) {
                return 0;
            }
            return itemTypes.get(position);
        }

        @Override
        public int getItemCount() {
            if (itemTypes == null) {
                return 0;
            }
            return itemTypes.size();
        }
    }

    /**
     * Plain holder around one of the activity's existing views.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {

        public ContentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the activity only through a weak reference, so a queued message does not keep a
     * finished activity in memory. Messages that arrive after it has been collected are ignored.
     */
    private static final class MessageHandler extends Handler {

        private WeakReference<NewsWebViewActivity> activityRef;

        MessageHandler(NewsWebViewActivity activity) {
            this.activityRef = new WeakReference<NewsWebViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsWebViewActivity activity = activityRef.get();
            if (activity == null) return;
            // A null title message refreshes the existing title, and a non-plain one clears it.
            if (msg.what == activity.messageTitle) {
                if (msg.obj != null) {
                    String title = (String) msg.obj;
                    activity.title = StringUtil.isPlainName(title) ? title : "";
                }
                activity.updateTitle(activity.title);
            } else if (msg.what == activity.messageApprove) {
                // The bridge's visibility flag drives the more button, and the Boolean is unboxed
                // directly from msg.obj.
                activity.showMore = (Boolean) msg.obj;
                activity.updateShowMore(activity.showMore);
            } else if (msg.what == activity.messageProgress) {
                activity.updateProgress((Integer) msg.obj);
            }
        }
    }

}
