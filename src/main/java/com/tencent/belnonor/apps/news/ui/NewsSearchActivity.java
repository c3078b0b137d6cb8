/*
 * Runs the news search screen. When the caller passes view_info, it plays an enter animation that
 * shrinks a spacer from the caller's header height; when that animation ends, hint tags load into
 * a hint fragment. A search from the bar or a SEARCH_HINT message hides the hints and adds a
 * result fragment; clearing the input or pressing back with results showing removes it again.
 * currentState is 0 before the hints arrive, 1 with hints and 2 with results, and back finishes
 * the activity in every state except 2. SearchHandler delivers animation-end and focus events to
 * the activity.
 */
package com.tencent.belnonor.apps.news.ui;

import app.AppContext;
import common.display.StatusBarUtil2;
import app.report2.SoftUseUploadController;
import app.news.NewsConfigCache;
import app.ui.util.StatusBarUtil;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.object.NewsTagEntry;
import com.tencent.belnonor.apps.news.object.NewsTagGroup;
import com.tencent.belnonor.apps.news.ui.components.SearchBlock;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.lang.ref.WeakReference;

public class NewsSearchActivity extends PimBaseFragmentActivity {

    private static final String TAG = NewsSearchActivity.class.getSimpleName();

    // 搜索提示的消息标识
    public static final int SEARCH_HINT = 1;
    // 动画结束的标识
    public static final int ANIM_FINISH = 2;
    //清除输入框的焦点
    public static final int CLEAN_INPUT_FOCUS = 3;
    //获取输入框焦点
    public static final int SHOW_INPUT_FOCUS = 4;

    // 记录当前的状态
    private int currentState;

    //头部搜索栏
    private SearchBlock searchBlock;
    // 布局过渡动画时占位用的控件
    private View animView;

    private LinearLayout loadingContainer;

    private ImageView loadingImage;

    private NewsTagGroup newsInfo;

    // fragment 切换
    private FragmentManager fragmentManager;
    /**
     * Null until loadHintData adds the hints, and searchHint ignores every search until then.
     */
    private SearchHintFragment hintFragment;
    /**
     * Starts as an empty fragment in onCreate and is replaced by a new instance on each search.
     */
    private SearchResultFragment resultFragment;

    private FrameLayout fragmentContainer;

    /**
     * Bound to the main looper, because the activity is constructed on the main thread.
     */
    public NewsSearchActivity.SearchHandler mSearchHandler =
            new NewsSearchActivity.SearchHandler(this);

    public static final class SearchHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued;
         * messages that arrive after that are dropped.
         */
        private WeakReference<NewsSearchActivity> activityRef;

        public SearchHandler(NewsSearchActivity act) {
            this.activityRef = new WeakReference<NewsSearchActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsSearchActivity act = activityRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case SEARCH_HINT:
                    // msg.obj must be a NewsTagEntry. A null object is ignored.
                    if (null != msg.obj) {
                        act.searchBlock.setClearBtnVisible(View.VISIBLE);
                        act.searchBlock.setButtonState(1);
                        act.searchHint((NewsTagEntry) msg.obj);
                    }
                    break;
                // Sent when the enter animation reaches its end. This is the only place that calls
                // loadHintData.
                case ANIM_FINISH:
                    act.searchBlock.resetInput(true);
                    act.loadHintData();
                    break;
                case CLEAN_INPUT_FOCUS:
                    act.searchBlock.setInputFocus(false);
                    break;
                case SHOW_INPUT_FOCUS:
                    act.searchBlock.setInputFocus(true);
                    break;
                default:
                    break;
            }
        }
    }

    ;

    private SearchBlock.ButtonListener buttonListener = new SearchBlock.ButtonListener() {
        @Override
        public void onCancel() {
            finish();
            overridePendingTransition(0, R.anim.activity_anim_fadeout);
        }

        // Typed text becomes a NewsTagEntry with an empty second value. The stats are reported
        // even when searchHint drops a blank key.
        @Override
        public void onSearch(String text) {
            searchHint(new NewsTagEntry(text, ""));
            SoftUseUploadController.reportCount(33200, false);
            SoftUseUploadController.reportStringParams(33212, false, new String[]{text});
        }
    };


    /**
     * Returns to the hint list without leaving the screen, the same as pressing back from state 2.
     */
    private SearchBlock.ClearInputListener clearInputListener = new SearchBlock.ClearInputListener() {
        @Override
        public void onClear() {
            searchBlock.setSearchText("");
            fragmentManager.beginTransaction()
                    .remove(resultFragment)
                    .show(hintFragment)
                    .commitAllowingStateLoss();
            currentState = 1;
        }
    };


    private SearchBlock.InputFocusListener inputFocusListener = new SearchBlock.InputFocusListener() {
        @Override
        public void onFocus() {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);


        // White status bar with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which asks the system for dark
        // status bar icons.
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
        if (Build.VERSION.SDK_INT >= 11) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        StatusBarUtil.setStatusBarMode(this, true);


        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        animView = findViewById(R.id.search_block_anim_view);
        SoftUseUploadController.reportCount(33195, false);


        // 加载动画
        loadingContainer = (LinearLayout) findViewById(R.id.search_loading_container);
        // The spinner keeps running until a callback in loadHintData hides it.
        loadingContainer.setVisibility(View.VISIBLE);
        loadingImage = (ImageView) findViewById(R.id.loading);
        Animation animation = AnimationUtils.loadAnimation(AppContext.context, R.anim.news_loading_animation);
        loadingImage.startAnimation(animation);

        // 初始化搜索结果 Fragment Manager
        fragmentManager = getSupportFragmentManager();
        resultFragment = new SearchResultFragment();
        searchBlock = (SearchBlock) findViewById(R.id.news_search_block);
        searchBlock.setButtonListener(buttonListener);
        searchBlock.setClearInputListener(clearInputListener);
        searchBlock.setInputFocusListener(inputFocusListener);

        // view_info carries the caller's layout metrics. Without it, or below API 14, no enter
        // animation starts.
        Bundle viewInfo = getIntent().getBundleExtra("view_info");
        if (viewInfo != null && android.os.Build.VERSION.SDK_INT >= 14) {
            final int head = getIntent().getBundleExtra("view_info").getInt("head");
            final String inputHint = getIntent().getBundleExtra("view_info").getString("input_hint");

            // The spacer starts as tall as the caller's head value, which is the height the
            // animation shrinks from.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, head);
            animView.setLayoutParams(layoutParams);
            animView.requestLayout();
            searchBlock.setSearchHint(inputHint);
            // The animation waits for the first pre-draw, so searchBlock has already been
            // measured.
            startEnterAnimation();
        }
    }


    /**
     * 加载搜索提示数据
     */
    private void loadHintData() {
        NewsConfigCache.loadConfig(new NewsConfigCache.ConfigCallback() {
            @Override
            public void onSuccess(final NewsTagGroup tagGroup) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the UI update once the activity is finishing.
                        if (NewsSearchActivity.this.isFinishing()) {
                            return;
                        }
                        loadingContainer.setVisibility(View.GONE);
                        loadingImage.clearAnimation();
                        // With a null group the spinner is hidden but no hint fragment is added,
                        // so hintFragment stays null and searchHint keeps ignoring searches.
                        if (null != tagGroup) {
                            newsInfo = tagGroup;
                            hintFragment = SearchHintFragment.newInstance(tagGroup);
                            fragmentManager.beginTransaction()
                                    .add(R.id.fragment_container, hintFragment)
                                    .commitAllowingStateLoss();
                            currentState = 1;
                            newsInfo = tagGroup;
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingContainer.setVisibility(View.GONE);
                        loadingImage.clearAnimation();
                        // On failure a hint fragment with no tags is still added, so searches are
                        // accepted.
                        hintFragment = SearchHintFragment.newInstance((NewsTagGroup) null);
                        fragmentManager.beginTransaction()
                                .add(R.id.fragment_container, hintFragment)
                                .commitAllowingStateLoss();
                        currentState = 1;
                    }
                });
            }
        });
    }

    /**
     * Blank keys are ignored, as is any search while no hint fragment has been added. Otherwise it
     * hides the hints, adds a new result fragment, records the key in the history and moves to state 2.
     */
    public void searchHint(NewsTagEntry contextData) {
        if (StringUtil.isBlank(contextData.key) || hintFragment == null) {
            return;
        }
        searchBlock.setClearBtnVisible(View.VISIBLE);
        searchBlock.setButtonState(1);
        searchBlock.setSearchText(contextData.key);
        resultFragment = SearchResultFragment.newInstance(contextData);
        // The hint fragment is only hidden, not removed, so it keeps its history and comes back
        // with show when the results are removed.
        fragmentManager.beginTransaction()
                .hide(hintFragment)
                .add(R.id.fragment_container, resultFragment)
                .commitAllowingStateLoss();
        hintFragment.addHistory(contextData.key);
        currentState = 2;
    }

    // 获取当前的界面状态
    private int getCurrentState() {
        return this.currentState;
    }

    /**
     * 启动进入动画
     */
    private void startEnterAnimation() {
        searchBlock.getInputBlockLayout().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first, so the listener runs for just one draw pass.
                searchBlock.getInputBlockLayout().getViewTreeObserver().removeOnPreDrawListener(this);
                Bundle viewInfo = getIntent().getBundleExtra("view_info");
                applyViewInfo(viewInfo);
                // Returning false skips this frame; drawing resumes with the first animation step.
                return false;
            }
        });
    }

    /**
     * 应用上一个activity的视图索引
     */
    private void applyViewInfo(Bundle viewInfo) {
        if (viewInfo == null) {
            return;
        }

        int left = viewInfo.getInt("left");
        int top = viewInfo.getInt("top");
        int tourHeight = viewInfo.getInt("width");
        int height = viewInfo.getInt("height");
        int head = viewInfo.getInt("head");

        searchBlock.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.VISIBLE);
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            // Target height is head plus height minus the measured search bar height: head 200,
            // height 120 and a 140 bar give 180.
            animateHeight(animView, head + height - searchBlock.getHeight(), 0);
        }
    }


    private void animateHeight(final View from, final int target, final int dur) {
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            // With dur 0 the value runs from 1 to target, and the height set below is target minus
            // that value. So the spacer shrinks from target - 1 to 0: with target 180, a value of
            // 90 gives a height of 90.
            final ValueAnimator heightAnim = ValueAnimator.ofInt(1, target - dur);
            final ViewGroup.LayoutParams params = from.getLayoutParams();
            heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        float mult = valueAnimator.getAnimatedFraction();
                        int offset = (int) valueAnimator.getAnimatedValue();
                        FileLog.logInfo(TAG, "onAnimationUpdate  fraction : " +
                                Float.toString(mult) + "  int : " + Integer.toString(offset));
                        params.height = target - offset;
                        from.requestLayout();
                        // The input block weight moves from 7 down to 6 as the fraction goes from
                        // 0 to 1.
                        searchBlock.setInputBlockWeight(7.0f - mult);
                        // Only the final frame, at a fraction of exactly 1.0, sends ANIM_FINISH,
                        // which resets the input and loads the hints.
                        if (mult == 1.0f) {
                            mSearchHandler.sendEmptyMessage(ANIM_FINISH);

                        }
                    }
                }
            });

            // Lasts 300 ms with deceleration, so most of the shrinking happens early.
            heightAnim.setDuration(300);
            heightAnim.setInterpolator(new DecelerateInterpolator());
            heightAnim.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: state 2 returns to the hints, and state 1 or any other
        // state closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getCurrentState() == 1) {
                finish();
            } else if (getCurrentState() == 2) {
                fragmentManager.beginTransaction()
                        .remove(resultFragment)
                        .show(hintFragment)
                        .commitAllowingStateLoss();
                currentState = 1;
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
