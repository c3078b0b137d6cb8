package com.tencent.qqpim.file.ui.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.qqpim.file.R;

import app.report2.SoftUseUploadController;

/**
 * The file tools page's banner: four local pages (images from the app's own drawables, nothing is
 * downloaded) that advance every four seconds while scrolling is started. A tap hands the page's
 * local index, 0 to 3, to the item click listener.
 */
public class LocalBannerViewV2 extends FrameLayout {

    /**
     * Receives the local index of the tapped page.
     */
    public interface BannerItemClickListener {
        void onClick(int localIndex);
    }

    private static final long SCROLL_INTERVAL_MS = 4000L;

    /**
     * One image per page; a page's position in this array is its local index.
     */
    private static final int[] PAGE_IMAGES = new int[]{
            R.drawable.file_tools_banner_0,
            R.drawable.file_tools_banner_1,
            R.drawable.file_tools_banner_2,
            R.drawable.file_tools_banner_3
    };

    private ViewPager viewPager;

    private BannerItemClickListener itemClickListener;

    private boolean scrolling = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Advances one page, wrapping from the last page to the first, and schedules the next advance
     * while scrolling is still on.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!scrolling) {
                return;
            }
            int next = (viewPager.getCurrentItem() + 1) % PAGE_IMAGES.length;
            viewPager.setCurrentItem(next, next != 0);
            handler.postDelayed(this, SCROLL_INTERVAL_MS);
        }
    };

    public LocalBannerViewV2(Context context) {
        this(context, null);
    }

    public LocalBannerViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalBannerViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new BannerPagerAdapter());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setItemClickListener(BannerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Counts one showing of the banner; the page calls it each time it comes back into view.
     */
    public void setReport() {
        SoftUseUploadController.reportCount(38180, false);
    }

    /**
     * Starts advancing the pages; calling it again while scrolling does not add a second timer.
     */
    public void startScroll() {
        if (scrolling) {
            return;
        }
        scrolling = true;
        handler.postDelayed(scrollTask, SCROLL_INTERVAL_MS);
    }

    /**
     * Stops advancing; the page in view stays.
     */
    public void stopScroll() {
        scrolling = false;
        handler.removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached banner must not keep posting page changes.
        stopScroll();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_IMAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(PAGE_IMAGES[position]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
