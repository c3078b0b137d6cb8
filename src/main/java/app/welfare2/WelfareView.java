/*
 * Vertical layout with a SmartTabLayout strip above a WelfareTabViewPager, whose pages are
 * WelfareGroup packs. loadWelfareData asks WelfareTabPresenter to load the listener's current tab,
 * and packs arrive through onPacksLoaded. That method hides the view when the list is empty, or
 * else updates the adapter and rebinds the tab strip. Tab text and background change on selection,
 * using color and drawable fields that the setters may change at any time. Lifecycle callbacks are
 * forwarded to a LifecycleDispatcher. setWelfareListener must be called before any load, since
 * loadWelfareData reads the listener without a null check.
 */
package app.welfare2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.ep.vipui.api.view.tablayout.SmartTabLayout;

import service.ServiceLocator;

import services.DataRefreshEvent;

import com.tencent.wscl.wslib.platform.Logger;

import util.DensityUtil;

import com.tencent.belnonor.R;

import app.vip.VipManager;

import app.welfare.WelfareGroup;

import app.util4.MainThread2;

import app.lifecycle.LifecycleDispatcher;
import app.lifecycle.LifecycleObserver;

import vip.PacksListener;
import vip.WelfarePagerAdapter;
import vip.WelfareTabPresenter;
import vip.WelfareTabViewPager;

import java.util.List;

public class WelfareView extends LinearLayout implements LifecycleObserver, PacksListener {

    public static final String TAG = "VIP-" + WelfareView.class.getSimpleName();
    /**
     * Receives every lifecycle callback that this view is given.
     */
    private LifecycleDispatcher presenter;
    private Activity activity;
    private LinearLayout welfareTab;
    private WelfareListener listener;

    /**
     * ARGB hex strings parsed with Color.parseColor on each selection change and tab creation; an
     * invalid string throws there, not in the setter.
     */
    private String tabTextSelectColor = "#FFFFDCA1";
    private String tabTextUnSelectColor = "#80000000";

    /**
     * Drawable resource ids for the tab label background, resolved through VipManager's
     * application context.
     */
    private int tabSelectBg = R.drawable.tab_select_bg;
    private int tabUnSelectBg = R.drawable.tab_unselect_bg;

    private WelfarePagerAdapter pagerAdapter;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Loads tab data and is handed this view, which implements PacksListener.
     */
    private WelfareTabPresenter eventDispatcher;

    public WelfareView(Activity context) {
        super(context);
        initViews(context);
    }

    private void loadWelfareData() {
        // The listener must already be set; a null listener throws here.
        eventDispatcher.loadTab(listener.getCurrentTab());
    }

    private void initViews(Activity activity) {
        this.activity = activity;
        presenter = new LifecycleDispatcher();
        eventDispatcher = new WelfareTabPresenter(this);
        setOrientation(LinearLayout.VERTICAL);
        tabLayout = new SmartTabLayout(this.activity);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setOnTabSelectedChangeListener(new SmartTabLayout.OnTabSelectedChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onTabSelectedChange(View tab, int position, boolean selected) {
                // Walks the structure built in createTabView: the outer LinearLayout, the inner
                // LinearLayout at its child 0, then the TextView at that layout's child 0. A
                // different tab layout would break these casts.
                TextView tv = (TextView) ((LinearLayout) (((LinearLayout) tab).getChildAt(0))).getChildAt(0);
                if (selected) {
                    // The fields are read at each change, so a setter call affects only later
                    // selections.
                    tv.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(tabSelectBg));
                    tv.setTextColor(Color.parseColor(tabTextSelectColor));
                } else {
                    tv.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(tabUnSelectBg));
                    tv.setTextColor(Color.parseColor(tabTextUnSelectColor));
                }
            }
        });
        tabLayout.setCustomTabView(new SmartTabLayout.TabViewProvider() {
            @SuppressLint("NewApi")
            @Override
            public View createTabView(ViewGroup viewGroup, int position, PagerAdapter _adapter) {
                LinearLayout tab = new LinearLayout(activity);
                LinearLayout tabInner = new LinearLayout(activity);
                tabInner.setPadding(DensityUtil.dip2px(activity, 6), 0, DensityUtil.dip2px(activity, 6), 0);
                tabInner.setGravity(Gravity.CENTER);
                TextView textView = new TextView(activity);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(14);
                // The title comes from the adapter that SmartTabLayout passes in.
                textView.setText(_adapter.getPageTitle(position));
                textView.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(tabUnSelectBg));
                textView.setTextColor(Color.parseColor(tabTextUnSelectColor));
                textView.setPadding(DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 4), DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 4));
                tabInner.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // Each tab is a third of the strip's current width, so 900 px gives 300 px.
                // getWidth is 0 before the strip has been laid out, which gives zero-width tabs.
                LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(tabLayout.getWidth() / 3, DensityUtil.dip2px(activity, 28));
                _params.gravity = Gravity.CENTER;
                tab.addView(tabInner, _params);
                return tab;
            }
        });
        tabLayout.setBottomBorderColor(VipManager.getInstance().getAppContext().getResources().getColor(R.color.tab_indicator));
        tabLayout.setSelectedIndicatorColors(VipManager.getInstance().getAppContext().getResources().getColor(R.color.tab_indicator));
        LayoutParams tabLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabLayoutParams.leftMargin = DensityUtil.dip2px(activity, 10);
        tabLayoutParams.rightMargin = DensityUtil.dip2px(activity, 10);
        addView(tabLayout, tabLayoutParams);
        // pagerAdapter exists from here on, and setWelfareListener relies on that.
        pagerAdapter = new WelfarePagerAdapter(activity);
        viewPager = new WelfareTabViewPager(activity);
        LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(viewPager, viewPagerParams);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * All view changes happen inside a Runnable posted through MainThread2, not on the calling
     * thread.
     */
    @Override
    public void onPacksLoaded(final List<WelfareGroup> packs) {

        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                // An empty result hides the whole view, and the adapter keeps its old pages.
                if (packs.size() == 0) {
                    setVisibility(View.GONE);
                } else {
                    // The current page is read before the data changes and restored afterwards.
                    // ViewPager clamps it, so page 2 with only two new pages becomes page 1.
                    int lastPostion = 0;
                    if (null != viewPager) {
                        lastPostion = viewPager.getCurrentItem();
                        Logger.i(TAG, "lastPostion:" + lastPostion);
                    }
                    setVisibility(View.VISIBLE);
                    pagerAdapter.setPages(packs);
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(lastPostion);
                    // The strip is rebound in a later message on this view's queue, so its tabs
                    // are created after the adapter update.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.setViewPager(viewPager);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs the queued resume work first, then reloads.
     */
    @Override
    public void doResumeRunnable() {
        presenter.postResumeRunnables();
        loadWelfareData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle bundle) {
        presenter.dispatchCreate(bundle);
    }

    @Override
    public void onDestroy() {
        presenter.dispatchDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        presenter.dispatchNewIntent(intent);
    }

    @Override
    public void onPause() {
        presenter.dispatchPause();
    }

    @Override
    public void onResume(boolean reload) {
        presenter.dispatchResume();
        // With reload true nothing is loaded here; otherwise loading goes through DataRefreshEvent
        // under the welfareView_loadingData tag.
        if (!reload) {
            ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
                @Override
                public void run() {
                    loadWelfareData();
                }
            }, "welfareView_loadingData");
        }
    }

    @Override
    public void onStart() {
        presenter.dispatchStart();
    }

    @Override
    public void onStop() {
        presenter.dispatchStop();
    }

    public void setTabSelectBg(int tabSelectBg) {
        this.tabSelectBg = tabSelectBg;
    }

    public void setTabTextSelectColor(String tabTextSelectColor) {
        this.tabTextSelectColor = tabTextSelectColor;
    }

    public void setTabTextUnSelectColor(String tabTextUnSelectColor) {
        this.tabTextUnSelectColor = tabTextUnSelectColor;
    }

    public void setTabUnSelectBg(int tabUnSelectBg) {
        this.tabUnSelectBg = tabUnSelectBg;
    }

    /**
     * Also makes the listener the adapter's item click listener; pagerAdapter is created in the
     * constructor, so this works any time after construction.
     */
    public void setWelfareListener(WelfareListener listener) {
        this.listener = listener;
        pagerAdapter.setItemClickListener(listener);
    }

}
