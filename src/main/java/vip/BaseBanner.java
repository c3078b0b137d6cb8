package vip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture carousel: one page per item, each drawn by the image loader, turning by itself every few
 * seconds between startAutoPlay and stopAutoPlay (and never while a finger is down), with a row of
 * dots marking the current page. With more than one item the pages wrap around.
 */
public class BaseBanner extends FrameLayout {

    /** No indicator. */
    public static final int STYLE_NONE = 0;
    /** Row of dots. */
    public static final int STYLE_CIRCLE_INDICATOR = 1;

    /** Indicator gravities. */
    public static final int INDICATOR_LEFT = 5;
    public static final int INDICATOR_CENTER = 6;
    public static final int INDICATOR_RIGHT = 7;

    private static final long AUTO_PLAY_DELAY_MILLIS = 3000L;

    /**
     * Pages offered to the pager when the items wrap around; the pager starts in the middle.
     */
    private static final int LOOP_PAGE_COUNT = 10000;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> items = new ArrayList<Object>();

    private BannerImageLoader imageLoader = new BannerImageLoader();
    private OnBannerClickListener onBannerClickListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private int bannerStyle = STYLE_CIRCLE_INDICATOR;
    private boolean autoPlaying;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (autoPlaying && items.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, AUTO_PLAY_DELAY_MILLIS);
            }
        }
    };

    public BaseBanner(Context context) {
        this(context, null);
    }

    public BaseBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        lp.leftMargin = dp(10);
        lp.rightMargin = dp(10);
        addView(indicator, lp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(toItemIndex(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int index = toItemIndex(position);
                updateIndicator(index);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(index);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * STYLE_CIRCLE_INDICATOR shows the dots, STYLE_NONE hides them.
     */
    public BaseBanner setBannerStyle(int style) {
        this.bannerStyle = style;
        indicator.setVisibility(style == STYLE_NONE ? GONE : VISIBLE);
        return this;
    }

    public BaseBanner setImageLoader(BannerImageLoader loader) {
        if (loader != null) {
            this.imageLoader = loader;
        }
        return this;
    }

    /**
     * Uses a new instance of the transformer class to animate page turns; a class that cannot be
     * made leaves the plain slide.
     */
    public BaseBanner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformerClass) {
        if (transformerClass == null) {
            return this;
        }
        try {
            viewPager.setPageTransformer(true, transformerClass.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * INDICATOR_LEFT, INDICATOR_CENTER or INDICATOR_RIGHT along the bottom edge.
     */
    public BaseBanner setIndicatorGravity(int gravity) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        int horizontal;
        if (gravity == INDICATOR_LEFT) {
            horizontal = Gravity.LEFT;
        } else if (gravity == INDICATOR_RIGHT) {
            horizontal = Gravity.RIGHT;
        } else {
            horizontal = Gravity.CENTER_HORIZONTAL;
        }
        lp.gravity = Gravity.BOTTOM | horizontal;
        indicator.setLayoutParams(lp);
        return this;
    }

    public BaseBanner setOnBannerListener(OnBannerClickListener listener) {
        this.onBannerClickListener = listener;
        return this;
    }

    /**
     * The listener is told item indexes, not the pager's wrapped page numbers.
     */
    public BaseBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
        return this;
    }

    /**
     * Shows these items from the first one on, replacing any shown before.
     */
    public BaseBanner setItems(List<?> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        viewPager.setAdapter(new BannerAdapter());
        int start = items.size() > 1 ? (LOOP_PAGE_COUNT / 2) - ((LOOP_PAGE_COUNT / 2) % items.size()) : 0;
        viewPager.setCurrentItem(start, false);
        buildIndicator();
        updateIndicator(0);
        if (autoPlaying) {
            handler.removeCallbacks(autoPlayTask);
            handler.postDelayed(autoPlayTask, AUTO_PLAY_DELAY_MILLIS);
        }
        return this;
    }

    public void startAutoPlay() {
        autoPlaying = true;
        handler.removeCallbacks(autoPlayTask);
        handler.postDelayed(autoPlayTask, AUTO_PLAY_DELAY_MILLIS);
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(autoPlayTask);
    }

    /**
     * Holds the turning while a finger is down and picks it up again when it is lifted.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoPlaying) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(autoPlayTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                handler.removeCallbacks(autoPlayTask);
                handler.postDelayed(autoPlayTask, AUTO_PLAY_DELAY_MILLIS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private int toItemIndex(int page) {
        return items.isEmpty() ? 0 : page % items.size();
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        if (items.size() <= 1) {
            return;
        }
        int size = dp(6);
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(shape);
        }
        indicator.setVisibility(bannerStyle == STYLE_NONE || indicator.getChildCount() == 0 ? GONE : VISIBLE);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size() > 1 ? LOOP_PAGE_COUNT : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = toItemIndex(position);
            ImageView imageView = new ImageView(container.getContext());
            imageLoader.displayImage(container.getContext(), items.get(index), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerClickListener != null) {
                        onBannerClickListener.onResult(index);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
