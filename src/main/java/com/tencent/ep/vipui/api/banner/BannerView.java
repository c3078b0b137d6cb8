/*
 * Banner carousel that follows its host's lifecycle. onCreate sets up style, click and page
 * listeners and hides the view; onStart and onStop start and stop autoplay. Banners are fetched
 * through loadItems, run directly from doResumeRunnable and, on later resumes, queued through
 * DataRefreshEvent. The listener supplies the fetch arguments and gets the callbacks, so it must
 * be set before any load. The items field is shared: the posted update replaces it on the main
 * thread, and the click handler reads it to find the clicked model.
 */
package com.tencent.ep.vipui.api.banner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import app.banner.BannerApi;
import app.banner.BannerModel;
import app.lifecycle.LifecycleObserver;
import app.vip.VipStatReporter;

import service.ServiceLocator;

import services.DataRefreshEvent;

import app.util4.MainThread2;

import vip.BaseBanner;
import vip.BannerImageLoader;
import vip.PageTransformerHolder;
import vip.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends BaseBanner implements LifecycleObserver {

    private List<BannerModel> items;
    private BannerListener listener;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Does nothing without a listener. The fetch runs on the calling thread, and only the items
     * swap and view update are posted to the main thread.
     */
    private void loadItems() {
        if (this.listener == null) {
            return;
        }
        final List<BannerModel> result = BannerApi.getBanners(listener.getPosition(), listener.isVip(), listener.getSource());
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                // The fetched list becomes the click lookup, and a separate copy is handed to
                // setItems, so both see the same models at the same indexes.
                items = result;
                List<BannerModel> lst = new ArrayList<>();
                for (BannerModel item : items) {
                    lst.add(item);
                }
                // An empty result hides the whole banner, and a non-empty one shows it again, so a
                // later refresh can switch it either way.
                if (lst.size() > 0) {
                    setVisibility(VISIBLE);
                    setItems(lst);
                } else {
                    setVisibility(GONE);
                }
            }
        });
    }


    public BannerView setListener(
            BannerListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setBannerStyle(1);
        setImageLoader(new BannerImageLoader());
        setBannerAnimation(PageTransformerHolder.pageTransformerClass);
        setIndicatorGravity(6);
        setOnBannerListener(new OnBannerClickListener() {
            @Override
            public void onResult(int p) {

                // The click is forwarded only when the index falls inside the current items.
                if (BannerView.this.listener != null && p < items.size()) {
                    BannerView.this.listener.onBannerClick(p, items.get(p));
                }
                if (items != null && items.size() > p) {
                    final BannerModel model = items.get(p);
                    // Each report list starts with the banner id and a VIP flag of "1" or "0".
                    // Sources 1 and 2 each send their own event first. Then the source is appended
                    // and the general event is sent for every source. For example, banner 42, VIP,
                    // source 2 sends 275781 with ["42","1"], then 278759 with ["42","1","2"].
                    ArrayList<String> maps = new ArrayList<>();
                    maps.add(String.valueOf(model.id));
                    maps.add(listener.isVip() ? "1" : "0");
                    if (listener.getSource() == 1) {
                        VipStatReporter.reportEventWithList(275779, maps);
                    } else if (listener.getSource() == 2) {
                        VipStatReporter.reportEventWithList(275781, maps);
                    }

                    maps.add(String.valueOf(listener.getSource()));
                    VipStatReporter.reportEventWithList(278759, maps);
                }
            }

        });
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (BannerView.this.listener != null) {
                    BannerView.this.listener.onPageSelected(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The banner stays hidden until a load returns at least one item.
        setVisibility(GONE);
    }

    @Override
    public void onStart() {
        startAutoPlay();
    }

    @Override
    public void onResume(boolean isFirstResume) {
        // The first resume is skipped; later ones queue a reload through DataRefreshEvent under
        // the "bannerView_loadingData" tag instead of fetching at once.
        if (!isFirstResume) {
            ServiceLocator.get(DataRefreshEvent.class).post(new Runnable() {
                @Override
                public void run() {
                    loadItems();
                }
            }, "bannerView_loadingData");
        }
    }

    @Override
    public void doResumeRunnable() {
        // Loads immediately on whatever thread calls this, with only the view update going to the
        // main thread.
        loadItems();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        // Stops the autoplay that onStart began, so the carousel does not keep turning while the
        // host is stopped.
        stopAutoPlay();
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * The banner takes no keys; they go on to the page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
