/*
 * Draws one extra header view over the top edge of a ListView, so a section title can stay pinned
 * or be pushed up by the next section. The adapter must also implement PinnedHeaderAdapter, and it
 * decides for the first visible position whether the header is hidden, pinned or pushed up.
 * setPinnedHeaderView only stores the view and asks for a new layout. onMeasure measures the
 * header, and onLayout places it at the top and calls updatePinnedHeader, which sets the header's
 * offset, alpha and visibility. dispatchDraw then paints the header after the list rows, so it
 * covers them.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.wscl.wslib.platform.FileLog;

public class PinnedHeaderListView extends ListView {
	/**
	 * debug TAG
	 */
    public static final String TAG = "PinnedHeaderListView";

    /**
     * Pinned header adapter.
     */
    public static interface PinnedHeaderAdapter {
    	
        /**
         * 不显示 header
         */
        static final int HEADER_NORMAL = 0;

        /**
         * header 固定在顶部
         */
        static final int HEADER_PINNED = 1;

        /**
         * header 被下一个 section 向上推出
         */
        static final int HEADER_PUSHEDUP = 2;

        /**
         * 获取指定位置的 header 状态
         * @param position
         * @return
         */
        int getHeaderState(int position);

        /**
         * 按位置和透明度配置 header
         * @param headerView
         * @param position
         * @param alpha
         */
        void configureHeader(View headerView, int position, int alpha);
    }

    /**
     * pinnedHeaderView
     */
    private View pinnedHeaderView;
    /**
     * Measured size of the header, cached by onMeasure and used by every layout call on the
     * header, including the pushed-up offset.
     */
    private int headerWidth;
    private int headerHeight;
    /**
     * Written only by updatePinnedHeader and read by dispatchDraw; it stays false until the
     * adapter first reports a pinned or pushed-up state.
     */
    private boolean headerVisible;

    /**
     * The same object as the list adapter, cast in setAdapter; while it is null,
     * updatePinnedHeader does nothing.
     */
    private PinnedHeaderAdapter headerAdapter;

    
    /**
     * 构造方法
     * @param context
     */
    public PinnedHeaderListView(Context context) {
        super(context);
    }

    /**
     * 构造方法
     * @param context
     * @param attrs
     */
    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造方法
     * @param context
     * @param attrs
     * @param defStyle
     */
    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置pinnedheaderview
     * @param view
     */
    public void setPinnedHeaderView(View view) {
        pinnedHeaderView = view;
        if (pinnedHeaderView != null) {
        	// 取消渐变边缘
            setFadingEdgeLength(0);
        } 
        // Runs onMeasure and onLayout again, so a new header is measured and placed; passing null
        // clears it, and drawing and updates skip it from then on.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must implement PinnedHeaderAdapter or this cast throws ClassCastException; a
        // null adapter casts to null and turns header updates off.
        headerAdapter = (PinnedHeaderAdapter)adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
        	// 测量大小
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            // The header is measured with the list's own specs, so it can be as wide as the list.
            headerWidth = pinnedHeaderView.getMeasuredWidth();
            headerHeight = pinnedHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pinnedHeaderView != null) {
        	// 放置大小
            pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
            // Re-evaluates the header after each layout, so it matches the current first visible
            // row even without scrolling.
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    public void updatePinnedHeader(int firstItemPosition) {
        if (pinnedHeaderView != null && headerAdapter != null) {
        	// 获取 header 状态
            int state = headerAdapter.getHeaderState(firstItemPosition);
            FileLog.logInfo(TAG,"headerTest state="+state);
            switch (state) {
            case PinnedHeaderAdapter.HEADER_NORMAL:
            	// 设置不可见
                headerVisible = false;
                break;
                
            case PinnedHeaderAdapter.HEADER_PINNED:
            	// 以不透明方式配置 header
                headerAdapter.configureHeader(pinnedHeaderView, firstItemPosition, 255);
                // 复位到顶部
                if (pinnedHeaderView.getTop() != 0) { 
                    // Re-layout happens only when a previous push-up left the header off the top.
                    pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;
                
            case PinnedHeaderAdapter.HEADER_PUSHEDUP:
            	// 获取第一个可见的子视图
                View firstView = getChildAt(0);
                // With no rows there is nothing pushing the header, so headerVisible keeps its
                // previous value.
                if (firstView == null) {
                    break;
                }
                int bottom = firstView.getBottom();
                // This local shadows the field and reads the laid-out height; the layout call
                // below uses the measured field this.headerHeight.
                int headerHeight = pinnedHeaderView.getHeight();
                int y;
                int alpha;
                // Example: header 60 px and first row bottom 45 px give y = -15 and alpha = 255 *
                // 45 / 60 = 191 in integer math; once the bottom reaches 60 the header is opaque
                // at 0.
                if (bottom < headerHeight) {
                    y = (bottom - headerHeight);
                    alpha = 255 * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = 255;
                }
                // 设置pinnedHeaderView透明度
                headerAdapter.configureHeader(pinnedHeaderView, firstItemPosition, alpha);
                // 按偏移放置 header
                if (pinnedHeaderView.getTop() != y) {
                    // Shifts the header up by y while keeping its full height, so its lower part
                    // lines up with the bottom of the row pushing it.
                    pinnedHeaderView.layout(0, y, headerWidth, this.headerHeight + y);
                }
                headerVisible = true;
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Painting after super.dispatchDraw puts the header over the rows; it is drawn with the
        // list's drawing time like any child.
        if (headerVisible && pinnedHeaderView != null) {
        	// 绘制 pinnedHeaderView
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }

}
