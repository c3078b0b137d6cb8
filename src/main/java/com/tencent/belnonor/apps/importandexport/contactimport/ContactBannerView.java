/*
 * Shows a three-page image banner with a caption per page and three dots marking the current page,
 * advancing on its own every four seconds while attached to a window. A background scheduler bumps
 * the shared position index and posts a message, and the handler then moves the ViewPager on the
 * thread that built the view. The page listener writes that same index back when the user swipes,
 * so auto-scroll resumes from the page now shown. Pages and dots are built once in the
 * constructor; the scheduler is recreated on each attach and shut down on each detach.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.R;

import app.util4.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ContactBannerView extends FrameLayout {

    public interface BannerClickListener {
        void onClick(int position);
    }

    private List<View> pageViews;

    private List<View> dotViews;

    private ViewPager viewPager;

    /**
     * Index of the page to show next; written by both the scheduler thread and the page listener,
     * hence volatile plus locking on viewPager.
     */
    private volatile int currentPosition = 0;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructed the view; the message content is ignored and every message just moves the pager
     * to currentPosition.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentPosition);
        }

    };

    BannerClickListener itemClickListener;

    private String[] imageUrls;
    private int[] descResIds;
    private int[] bannerColors;

    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            synchronized (viewPager) {
                // Wraps from the last page to the first: with three pages, 2 becomes (2 + 1) % 3 =
                // 0.
                currentPosition = (currentPosition + 1) % pageViews.size();
                // Views must only be changed on their UI thread, so the move is handed to the
                // handler instead of being made on this scheduler thread.
                handler.obtainMessage().sendToTarget();
            }
        }

    }

    public ContactBannerView(Context context) {
        this(context, null);
    }

    public ContactBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBannerData();
        initBannerViews(context);
    }

    private ScheduledExecutorService scheduler;

    private void startAutoScroll() {
        // A fresh executor is made on every attach because a shut-down executor cannot take new
        // tasks; the first advance comes four seconds after attaching.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new AutoScrollTask(), 4, 4, TimeUnit.SECONDS);
    }

    private void stopAutoScroll() {
        // After shutdown no further periodic runs start, until the view is attached again.
        scheduler.shutdown();
    }

    private void initBannerData() {
        imageUrls = new String[]{
                "https://cdn.example/Android/pic/gp/icon_contact_banner_01.png",
                "https://cdn.example/Android/pic/gp/icon_contact_banner_02.png",
                "https://cdn.example/Android/pic/gp/icon_contact_banner_03.png"
        };
        descResIds = new int[]{
                R.string.import_contact_import_pc_banner_des1,
                R.string.import_contact_import_pc_banner_des2,
                R.string.import_contact_import_pc_banner_des3
        };
        bannerColors = new int[]{0xFF1C347B, 0xFF302A8D, 0xFFB64100};

        // Both lists are filled in initBannerViews, which the constructor calls right after this;
        // pageViews keeps the same order as imageUrls and descResIds.
        pageViews = new ArrayList<View>();
        dotViews = new ArrayList<View>();
    }

    private void initBannerViews(Context context) {
        // Attaches the container layout to this view so the dot and pager ids below can be found
        // with findViewById.
        LayoutInflater.from(context).inflate(R.layout.layout_contact_banner, this, true);

        for (int i = 0; i < imageUrls.length; i++) {
            // Not attached here, because the pager adapter adds and removes each page itself.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_contact_banner_item, this, false);
            ImageView imageView = view.findViewById(R.id.iv_banner);

            ImageLoader.loadIntoImageView(imageView, imageUrls[i]);

            TextView tvDes = view.findViewById(R.id.tv_banner_des);
            // descResIds is indexed alongside imageUrls, so the two arrays must stay the same
            // length.
            tvDes.setText(getContext().getResources().getString(descResIds[i]));

            pageViews.add(view);
        }

        // One dot per page; onPageSelected colors them by index.
        dotViews.add(findViewById(R.id.v_dot1));
        dotViews.add(findViewById(R.id.v_dot2));
        dotViews.add(findViewById(R.id.v_dot3));

        viewPager = findViewById(R.id.viewPager);
        viewPager.setFocusable(true);

        BannerPagerAdapter adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        // The listener keeps currentPosition in step with swipes and recolors the dots.
        viewPager.setOnPageChangeListener(new BannerPageChangeListener());
    }

    private void recycleBannerImages() {
        // Walks exactly three pages, matching the three banner URLs, and detaches each loaded
        // drawable's callback from its view.
        for (int i = 0; i < 3; ++i) {
            View view = pageViews.get(i);
            ImageView imageView = view.findViewById(R.id.iv_banner);
            Drawable d = imageView.getDrawable();
            if (d != null) {
                d.setCallback(null);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops scheduling new page advances before the images are released.
        stopAutoScroll();
        recycleBannerImages();
    }

    public void setItemClickListener(BannerClickListener listener) {
        this.itemClickListener = listener;
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * instantiateItem returns the page view itself, so an identity comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Removes the page from the pager but keeps it in pageViews, so instantiateItem can add
         * the same view back later.
         */
        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void finishUpdate(View view) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View view) {

        }

    }

    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        boolean userDragging = false;

        public void onPageScrollStateChanged(int state) {

            // userDragging is cleared when a drag starts and set when settling starts, so at idle
            // it is false only if no settle followed the last drag, or if no state change has
            // happened yet.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    if (viewPager.getAdapter() != null) {
                        // Only when the flag is false does the pager jump from the last page to
                        // the first, or from the first to the last; a settle before idle blocks
                        // the jump.
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !userDragging) {
                            viewPager.setCurrentItem(0);
                        } else if (viewPager.getCurrentItem() == 0 && !userDragging) {
                            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                        }
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    userDragging = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    userDragging = true;
                    break;
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            // Locks on the same object as the auto-scroll task, so the next tick advances from the
            // page the user chose.
            synchronized (viewPager) {
                currentPosition = position;
            }
            // Marks only the selected dot blue and the rest gray; positions run 0 to 2, matching
            // the three dots.
            for (int i = 0; i < dotViews.size(); i++) {
                if (i == position) {
                    dotViews.get(position).setBackgroundResource(R.drawable.bg_shape_contact_banner_blue);
                } else {
                    dotViews.get(i).setBackgroundResource(R.drawable.bg_shape_contact_banner_gray);
                }
            }

        }
    }
}
