package com.tencent.belnonor.permission.taiji.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a guide ViewPager, one per page, with the dot of the current page
 * highlighted. It follows the pager once setupWithViewPager is called, including changes of the
 * page count.
 */
public class ViewPagerIndicator extends View {

    private static final int COLOR_SELECTED = 0xFF3A7DFF;
    private static final int COLOR_NORMAL = 0xFFD8D8D8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int pageCount = 0;
    private int currentPage = 0;
    private boolean detached = false;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshPageCount();
        }

        @Override
        public void onInvalidated() {
            refreshPageCount();
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Follows the given pager; a pager set earlier is released. The pager's adapter must be set
     * before this call.
     */
    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null && !detached) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (adapter != null && !detached) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = null;
        viewPager = pager;
        if (pager == null) {
            pageCount = 0;
            currentPage = 0;
            requestLayout();
            invalidate();
            return;
        }
        if (!detached) {
            pager.addOnPageChangeListener(pageChangeListener);
        }
        adapter = pager.getAdapter();
        if (adapter != null && !detached) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        currentPage = pager.getCurrentItem();
        refreshPageCount();
    }

    private void refreshPageCount() {
        pageCount = adapter == null ? 0 : adapter.getCount();
        if (currentPage >= pageCount) {
            currentPage = Math.max(0, pageCount - 1);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) Math.ceil(pageCount * 2 * radius + Math.max(0, pageCount - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= 0) {
            return;
        }
        float total = pageCount * 2 * radius + (pageCount - 1) * spacing;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + (contentWidth - total) / 2f + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops following the pager while detached; onAttachedToWindow picks it up again.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        detached = true;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (detached && viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            if (adapter != null) {
                adapter.registerDataSetObserver(dataSetObserver);
            }
            currentPage = viewPager.getCurrentItem();
            refreshPageCount();
        }
        detached = false;
    }
}
