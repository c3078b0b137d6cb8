/*
 * Shows a web page and, for news articles, runs a reading timer that earns reward progress. The
 * shared ProgressAnimator drives readProgressListener, which fills the circle; at 100 it
 * broadcasts the read-finish action to this app, where the receiver registered here records the
 * URL, and it advances the local readCount. At 2 reads the reward dialog appears, and confirming
 * it broadcasts the accomplish-mission action. The listener is attached in initData or onResume
 * and detached in onPause, so time only counts while the page is in front.
 */
package com.tencent.qqpim.apps.health.news;

import com.tencent.belnonor.apps.health.news.ProgressAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.health.missions.Mission;
import com.tencent.belnonor.apps.health.ui.AccomplishMissionDialog;
import com.tencent.belnonor.common.webview.BelnoNorWebView;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.newsync.syncprocess.view.CircleProgressBar;
import com.tencent.wscl.wslib.platform.FileLog;

import common.display.ScreenUtil;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;
import app.util4.MainThread2;

/**
 * 健康资讯阅读页
 */
public class HealthWebViewActivity extends PimBaseActivity {

    /**
     * Intent extra keys shared with jumpToMe and with the receiver, which reads URL from the
     * read-finish broadcast.
     */
    public static String URL = "url";

    public static String IS_NEWS = "isNews";

    public static String CUR_NUM = "cur";

    public static String MISSION = "mission";

    private String url;

    private boolean isNews = false;

    /**
     * Starts from the CUR_NUM extra and rises by one for each finished read on this page; it is
     * separate from the day count ReadCountHelper stores.
     */
    private int readCount = 0;

    private Mission mission = null;

    private View readProgressLayout;

    private CircleProgressBar circleProgressBar;

    private BelnoNorWebView webView;

    private AndroidLTopbar topbar;

    private ProgressBar progressBar;

    private HealthNewsProgressReceiver progressReceiver = new HealthNewsProgressReceiver();

    private int readIndex = 0;

    private TextView progressTips;

    /**
     * Set once the claim broadcast is sent, which stops tryShowAccDialog from offering the dialog
     * again.
     */
    private boolean accomplishShown = false;

    /**
     * Handles web loading progress and the page title. Each update is posted to the main thread
     * before views are touched, and the bar hides only at exactly 100.
     */
    private BelnoNorWebView.ProgressCallback progressCallback = new BelnoNorWebView.ProgressCallback() {
        @Override
        public void onProgress(final int progress) {
            FileLog.logInfo(HealthWebViewActivity.this.toString(), "onProgressChanged " + progress);
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onTitleChanged(final String title) {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    topbar.setTitleText(title);
                }
            });
        }
    };

    /**
     * Limits the automatic reward dialog to once per activity instance.
     */
    private boolean dialogShown = false;

    private ProgressAnimator.ProgressListener readProgressListener = new ProgressAnimator.ProgressListener() {
        @Override
        public void onProgress(float progress) {
            // Truncated for the circle, e.g. 99.7 shows as 99; the finish branch needs the float
            // to equal exactly 100.
            int p = (int) progress;
            circleProgressBar.setProgress(p);
            if (progress == 100.0f) {
                waitingForRead = false;
                FileLog.logInfo(HealthWebViewActivity.this.toString(), "onAnimationEnd");
                // Skipped while the activity is finishing, so no read is counted for a page being
                // closed.
                if (!isFinishing()) {
                    // 直接发送阅读完成了
                    Intent intent = new Intent("com.tencent.qqpim.health.action.READ_FINISH");
                    intent.setPackage("com.tencent.qqpim");
                    intent.putExtra(URL, url);
                    sendBroadcast(intent);
                    readCount++;
                    // Reads left to the target of 2. From readCount 0, the first finish leaves 1
                    // and shows the per-read tip. From 1, it leaves 0 and shows the done tip, plus
                    // the reward dialog if a mission was passed in and the dialog has not been
                    // shown yet.
                    int remain = 2 - readCount;
                    if (remain > 0) {
                        progressTips.setText(getString(R.string.health_news_read_tips_cur_done, remain));
                        progressTips.setVisibility(View.VISIBLE);
                    } else {
                        progressTips.setText(getString(R.string.health_news_read_tips_done));
                        progressTips.setVisibility(View.VISIBLE);
                        // 不再展示资讯，展示领奖
                        if (!dialogShown && mission != null) {
                            // 本次访问还没展示过
                            // 直接弹出领奖窗口
                            AccomplishMissionDialog dialog = new AccomplishMissionDialog(HealthWebViewActivity.this, 0,
                                    "已阅读2篇健康资讯", mission.reward, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendAccomplishBroadcast();
                                }
                            });
                            dialog.show();
                            dialogShown = true;
                        }
                    }
                    // Both animations run after every finish: the background fades in and the coin
                    // grows.
                    readJumpFromIntent();
                    jumpToBackUriIfNeeded();
                }
            }
        }
    };

    /**
     * True only when initReadProgress took the normal reading branch; cleared when the timer
     * reaches 100.
     */
    private boolean waitingForRead = false;

    /**
     * Records that initData already attached the listener, so the first onResume does not add it
     * twice; onPause clears it so later resumes reattach.
     */
    private boolean progressListening = false;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_health_webview);
        // 读取url
        url = getIntent().getStringExtra(URL);
        isNews = getIntent().getBooleanExtra(IS_NEWS, false);
        readCount = getIntent().getIntExtra(CUR_NUM, 0);
        // Null for ad pages or when no mission was passed; the reward steps below then skip the
        // dialog.
        mission = getIntent().getParcelableExtra(MISSION);

        // 初始化界面
        webView = findViewById(R.id.webview);
        webView.setProgressCallback(progressCallback);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        progressBar = findViewById(R.id.health_webview_load_progressbar);

        topbar = findViewById(R.id.topbar);
        topbar.setBackgroundResource(R.color.white);
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, R.drawable.pimui_back_def_black);
        topbar.setTitleText("", R.color.black);

        // Must run before startProgressListening, because it decides waitingForRead.
        if (isNews) {
            initReadProgress();
        }
        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.qqpim.health.action.READ_FINISH");
        // On API 33 and later the not-exported flag limits the receiver to broadcasts from this
        // app; the sender also sets its package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(progressReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(progressReceiver, intentFilter);
        }
        // 开始监听progressAnimator
        startProgressListening();

        // 用户上报
        SoftUseUploadController.reportCount(36178, false);
    }

    public void onProgressClicked(View v) {
        SoftUseUploadController.reportCount(36184, false);
        Intent intent = new Intent(this, HealthNewsRulesActivity.class);
        // Passes the local count, which the rules page shows as today's progress.
        intent.putExtra("today", readCount);
        startActivity(intent);
    }

    private void readJumpFromIntent() {
        Drawable drawable = getResources().getDrawable(R.drawable.black_bg_transparent_corner_big);

        // Fades the progress layout's background in from alpha 0 to 255 over 500 ms, reapplying
        // the drawable each frame.
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawable.setAlpha((Integer) animation.getAnimatedValue());
                readProgressLayout.setBackgroundDrawable(drawable);
            }
        });
        animator.start();
    }

    private void jumpToBackUriIfNeeded() {
        final ImageView coin = findViewById(R.id.coin);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coin.getLayoutParams();
        // Grows the coin from 19 to 55 dp over 500 ms, keeping width and height equal.
        ValueAnimator anim = ValueAnimator.ofInt(19, 55);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.width = ScreenUtil.dpToPx((Integer) animation.getAnimatedValue());
                params.height = ScreenUtil.dpToPx((Integer) animation.getAnimatedValue());
                coin.setLayoutParams(params);
            }
        });
        anim.start();
    }

    public void tryShowAccDialog(View v) {
        // Unlike the automatic dialog, this one can be opened repeatedly until a confirm sends the
        // claim; with no mission it does nothing.
        if (readCount >= 2 && !accomplishShown) {
            if (mission == null) {
                return;
            }
            // 直接弹出领奖窗口
            AccomplishMissionDialog dialog = new AccomplishMissionDialog(HealthWebViewActivity.this, 0,
                    "已阅读2篇健康资讯", mission.reward, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAccomplishBroadcast();
                }
            });
            dialog.show();
        }
    }

    private void initReadProgress() {
        // For a mission already received, the views are not looked up and waitingForRead stays
        // false, so no timer runs and the listener never touches the null views.
        if (mission != null && mission.received) {
            return;
        }
        circleProgressBar = findViewById(R.id.health_webview_read_progressbar);
        readProgressLayout = findViewById(R.id.health_news_read_progress_layout);
        progressTips = findViewById(R.id.read_progress_tips);
        // Target reached with an unclaimed mission: shows the finished state with the coin already
        // at its full 55 dp, and runs no timer. With a null mission this branch is skipped and the
        // checks below decide.
        if (readCount >= 2 && mission != null && !mission.received) {
            // 已显示今日2篇，显示红包
            readProgressLayout.setVisibility(View.VISIBLE);
            progressTips.setText(getString(R.string.health_news_read_tips_done));
            progressTips.setVisibility(View.VISIBLE);
            final ImageView coin = findViewById(R.id.coin);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coin.getLayoutParams();
            params.width = ScreenUtil.dpToPx((float) 55);
            params.height = ScreenUtil.dpToPx((float) 55);
            coin.setLayoutParams(params);
            readJumpFromIntent();
        } else if (ReadCountHelper.isRead(url)) {
            // 之前阅读过该文章
            readProgressLayout.setVisibility(View.GONE);
        } else {
            // 正常阅读
            readProgressLayout.setVisibility(View.VISIBLE);
            // The preference flag is set on first use, so the first-read hint with its target of 2
            // appears on only one article.
            if (!SharedPrefsSettings.getInstance().getBoolean("KY_HE_NE_HA_RA", false)) {
                // 未阅读过第一篇文章，展示第一次阅读托底
                progressTips.setText(getString(R.string.health_news_read_tips_first, 2));
                progressTips.setVisibility(View.VISIBLE);
                readJumpFromIntent();
                SharedPrefsSettings.getInstance().putBoolean("KY_HE_NE_HA_RA", true);
            } else {
                progressTips.setVisibility(View.GONE);
            }
            // Only this branch, an unread URL, starts the timer; a URL already marked read in this
            // process hides the layout instead.
            waitingForRead = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The close button is revealed on the first back press, so a user deep in the page's
        // history can leave in one tap.
        topbar.setCloseColor(R.color.black);
        topbar.setCloseVisible(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Steps back through web history first, and leaves the activity only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // Reattaches after a pause; the flag is left false here, and onPause removes the listener
        // either way.
        if (waitingForRead && !progressListening) {
            ProgressAnimator.getInstance().addListener(readProgressListener);
            ProgressAnimator.getInstance().start();
        }
    }

    @Override
    protected void onUIInitFinished() {
        // The page loads only after the base class reports the UI ready.
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroyWebView();
        }
        // Pairs with the registration in initData.
        unregisterReceiver(progressReceiver);
    }

    private void sendAccomplishBroadcast() {
        // Set before sending, so tryShowAccDialog will not reopen the dialog after a confirm.
        accomplishShown = true;
        Intent intent = new Intent("com.tencent.qqpim.health.action.ACCOMPLISH_MISSION");
        // 仅发送给本应用
        intent.setPackage("com.tencent.qqpim");
        sendBroadcast(intent);
    }

    private void startProgressListening() {
        if (waitingForRead) {
            ProgressAnimator.getInstance().addListener(readProgressListener);
            ProgressAnimator.getInstance().start();
            progressListening = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The animator is a shared instance, so pausing and detaching here stops reading time from
        // counting while the page is hidden and stops callbacks into this paused activity.
        ProgressAnimator.getInstance().pause();
        progressListening = false;
        ProgressAnimator.getInstance().removeListener(readProgressListener);
    }

    /**
     * 从广告跳转展示
     */
    public static void jumpToMeForAds(@NonNull Context context, String url) {
        // Ad pages get no timer, a count of 0 and no mission.
        jumpToMe(context, url, false, 0, null);
    }

    /**
     * 从资讯跳转展示
     *
     * @param current 已阅读资讯篇数
     * @param mission 领奖任务
     */
    public static void jumpToMeForNews(@NonNull Context context, String url, int current, Mission mission) {
        jumpToMe(context, url,true, current, mission);
    }

    public static void jumpToMe(@NonNull final Context context, String url, boolean isNews, int current, Mission mission) {
        Intent jumpIntent = new Intent(context, HealthWebViewActivity.class);
        jumpIntent.putExtra(URL, url);
        jumpIntent.putExtra(IS_NEWS, isNews);
        jumpIntent.putExtra(CUR_NUM, current);
        jumpIntent.putExtra(MISSION, mission);

        try {
            // Starting from a context that is not an activity can throw without
            // FLAG_ACTIVITY_NEW_TASK; the retry adds that flag and does not catch a second
            // failure.
            context.startActivity(jumpIntent);
        } catch (Exception e) {
            // 失败时以新任务栈方式跳转
            jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(jumpIntent);
        }
    }
}
