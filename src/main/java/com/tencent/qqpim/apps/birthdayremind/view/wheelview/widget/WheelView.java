package com.tencent.qqpim.apps.birthdayremind.view.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

import wheel.adapter.WheelBaseAdapter;
import wheel.drawable.WheelDividerFactory;

/**
 * A picker wheel: a ListView showing an odd number of rows (3) of which the centre one is the
 * selection. Scrolling stops snapped to a row; the row in the centre is drawn in the style's
 * selected text colour and reported to the OnWheelItemSelectedListener. Rows come from a
 * WheelBaseAdapter, which pads the data with blank rows so the first and last item can reach the
 * centre.
 */
public class WheelView extends ListView {

    /** Number of visible rows; the centre one is the selected row. */
    private static final int WHEEL_SIZE = 3;

    /** Duration of the snap scroll after a fling or drag, in ms. */
    private static final int SNAP_DURATION = 50;

    private int itemHeight;

    private WheelBaseAdapter wheelAdapter;

    private List<?> wheelData;

    private WheelViewStyle style = new WheelViewStyle();

    /** Index into the data of the centred row; -1 while there is no data. */
    private int currentPosition = -1;

    private OnWheelItemSelectedListener onWheelItemSelectedListener;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        itemHeight = WheelItem.dp2px(getContext(), WheelItem.ITEM_HEIGHT_DP);
        setVerticalScrollBarEnabled(false);
        setScrollingCacheEnabled(false);
        setCacheColorHint(Color.TRANSPARENT);
        setFadingEdgeLength(0);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setDividerHeight(0);
        setOnScrollListener(scrollListener);
    }

    /**
     * Rows of the wheel; the adapter gets this wheel's visible count.
     */
    public void setWheelAdapter(WheelBaseAdapter adapter) {
        wheelAdapter = adapter;
        wheelAdapter.setVisibleCount(WHEEL_SIZE);
        if (wheelData != null) {
            wheelAdapter.setItems(wheelData);
        }
        super.setAdapter(wheelAdapter);
    }

    /**
     * Replaces the items. The selected position is kept when the new list still has it, otherwise
     * it moves to the last item; no selection event is sent.
     */
    public void setWheelData(List<?> list) {
        wheelData = list;
        if (wheelAdapter != null) {
            wheelAdapter.setItems(list);
        }
        int size = list == null ? 0 : list.size();
        if (size == 0) {
            currentPosition = -1;
            return;
        }
        if (currentPosition < 0) {
            currentPosition = 0;
        } else if (currentPosition >= size) {
            currentPosition = size - 1;
        }
        final int position = currentPosition;
        post(new Runnable() {
            @Override
            public void run() {
                WheelView.super.setSelection(position);
                refreshVisibleItems();
            }
        });
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        updateBackground(getWidth(), getHeight());
        refreshVisibleItems();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        onWheelItemSelectedListener = listener;
    }

    /**
     * Centres item position (clamped to the data). getCurrentPosition gives it at once; the wheel
     * scrolls and the listener hears of it once the view's queue runs, so several wheels set one
     * after another all report their final positions.
     */
    @Override
    public void setSelection(int position) {
        int size = wheelData == null ? 0 : wheelData.size();
        if (size == 0) {
            return;
        }
        if (position < 0) {
            position = 0;
        } else if (position >= size) {
            position = size - 1;
        }
        currentPosition = position;
        final int selected = position;
        post(new Runnable() {
            @Override
            public void run() {
                WheelView.super.setSelection(selected);
                refreshVisibleItems();
                notifySelected(selected);
            }
        });
    }

    /**
     * Index of the selected item in the data, -1 when the wheel has no data.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = itemHeight * WHEEL_SIZE;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBackground(w, h);
    }

    private void updateBackground(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        setBackground(WheelDividerFactory.createDivider(width, height, style, WHEEL_SIZE, itemHeight));
    }

    private void notifySelected(int position) {
        if (onWheelItemSelectedListener != null && wheelData != null && position >= 0
                && position < wheelData.size()) {
            onWheelItemSelectedListener.onItemSelected(position, wheelData.get(position));
        }
    }

    /**
     * The row whose top is nearest the wheel's top is the first of the visible rows; the data
     * index of the centre row equals its adapter position (the adapter pads WHEEL_SIZE / 2 blank
     * rows in front).
     */
    private int computeCenteredPosition() {
        View first = getChildAt(0);
        if (first == null) {
            return currentPosition;
        }
        int position = getFirstVisiblePosition();
        if (-first.getTop() > itemHeight / 2) {
            position++;
        }
        int size = wheelData == null ? 0 : wheelData.size();
        if (size == 0) {
            return -1;
        }
        if (position >= size) {
            position = size - 1;
        }
        return position;
    }

    /**
     * Draws the centre row with the selected colour and the others with the normal one.
     */
    private void refreshVisibleItems() {
        int center = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof WheelItem)) {
                continue;
            }
            WheelItem item = (WheelItem) child;
            boolean selected = child.getTop() <= center && child.getBottom() > center;
            int color = selected ? style.selectedTextColor : style.textColor;
            if (color != -1) {
                item.setTextColor(color);
            }
            if (style.textSize != -1) {
                item.setTextSize(style.textSize);
            }
        }
    }

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != SCROLL_STATE_IDLE) {
                return;
            }
            View first = getChildAt(0);
            if (first == null) {
                return;
            }
            int top = first.getTop();
            if (top != 0) {
                // Snap: back to this row when less than half of it scrolled out, else to the next.
                if (-top < itemHeight / 2) {
                    smoothScrollBy(top, SNAP_DURATION);
                } else {
                    smoothScrollBy(itemHeight + top, SNAP_DURATION);
                }
                return;
            }
            int position = computeCenteredPosition();
            if (position != currentPosition && position != -1) {
                currentPosition = position;
                notifySelected(position);
            }
            refreshVisibleItems();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            refreshVisibleItems();
        }
    };

    /**
     * Called with the data index and item of the row that became the selection.
     */
    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object data);
    }

    /**
     * Colours and sizes of a wheel; -1 leaves a value at its default (white background, 3px
     * divider lines in WheelColors.DEFAULT_LINE_COLOR, the text view's own colour and size).
     */
    public static class WheelViewStyle {
        public int backgroundColor = -1;
        public int lineColor = -1;
        public int lineWidth = -1;
        public int textColor = -1;
        public int selectedTextColor = -1;
        /** Text size in sp. */
        public float textSize = -1;
    }
}
