package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView that shows header views above its items and footer views below them, each header
 * and footer taking a whole row.
 * <p>
 * The adapter given to setAdapter is wrapped: every header or footer row holds numColumns
 * positions, the first one showing the view stretched over the grid's width and the others
 * invisible spacers of the same height. The last row of items is padded with spacers so the
 * footers start on a row of their own. Adapter positions seen by listeners therefore count
 * getHeaderViewCount() * getNumColumns() positions before the first item.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final ArrayList<View> headerViews = new ArrayList<View>();
    private final ArrayList<View> footerViews = new ArrayList<View>();
    private HeaderFooterAdapter wrapperAdapter;
    private boolean animating;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a view shown in a row of its own above the items, below the headers added before.
     */
    public void addHeaderView(View v) {
        headerViews.add(wrapFullWidth(v));
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a view shown in a row of its own below the items, below the footers added before.
     */
    public void addFooterView(View v) {
        footerViews.add(wrapFullWidth(v));
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public int getFooterViewCount() {
        return footerViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter == null) {
            wrapperAdapter = null;
            super.setAdapter(null);
            return;
        }
        wrapperAdapter = new HeaderFooterAdapter(adapter);
        super.setAdapter(wrapperAdapter);
    }

    /**
     * While the grid animates its height, taps on it are dropped.
     */
    public void setIsAnimating(boolean animating) {
        this.animating = animating;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return animating || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is only known after measuring (AUTO_FIT); the wrapper's row layout
        // depends on it, so a change lays the rows out again.
        if (wrapperAdapter != null && wrapperAdapter.columns != columnCount()) {
            wrapperAdapter.columns = columnCount();
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    private int columnCount() {
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    private View wrapFullWidth(View v) {
        ViewGroup oldParent = (ViewGroup) v.getParent();
        if (oldParent != null) {
            oldParent.removeView(v);
        }
        FullWidthContainer container = new FullWidthContainer(getContext());
        container.addView(v);
        return container;
    }

    /**
     * Holds a header or footer view and measures itself over the grid's whole inner width, so
     * the view is not squeezed into the first column.
     */
    private class FullWidthContainer extends FrameLayout {

        FullWidthContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An invisible cell that takes the height of the cell before it in its row. The grid places
     * the next row below the last cell of a row, so the spacers after a header, a footer or the
     * last item must be as tall as that cell.
     */
    private static class Spacer extends View {

        Spacer(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) getParent();
                int index = parent.indexOfChild(this);
                if (index > 0) {
                    height = parent.getChildAt(index - 1).getMeasuredHeight();
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * Lays the headers, the wrapped adapter's items and the footers out in grid positions.
     */
    private class HeaderFooterAdapter extends BaseAdapter {

        private final ListAdapter adapter;
        int columns = columnCount();

        HeaderFooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int headerPositions() {
            return headerViews.size() * columns;
        }

        /** Item positions, padded up to a whole number of rows when footers follow. */
        private int itemPositions() {
            int count = adapter.getCount();
            if (footerViews.isEmpty() || count % columns == 0) {
                return count;
            }
            return count + columns - count % columns;
        }

        @Override
        public int getCount() {
            return headerPositions() + itemPositions() + footerViews.size() * columns;
        }

        @Override
        public Object getItem(int position) {
            int itemPosition = position - headerPositions();
            if (itemPosition >= 0 && itemPosition < adapter.getCount()) {
                return adapter.getItem(itemPosition);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            int itemPosition = position - headerPositions();
            if (itemPosition >= 0 && itemPosition < adapter.getCount()) {
                return adapter.getItemId(itemPosition);
            }
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int itemPosition = position - headerPositions();
            return itemPosition >= 0 && itemPosition < adapter.getCount() && adapter.isEnabled(itemPosition);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int itemPosition = position - headerPositions();
            if (itemPosition >= 0 && itemPosition < adapter.getCount()) {
                return adapter.getItemViewType(itemPosition);
            }
            // Headers, footers and spacers are never recycled into item views.
            return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headers = headerPositions();
            if (position < headers) {
                if (position % columns == 0) {
                    return headerViews.get(position / columns);
                }
                return new Spacer(parent.getContext());
            }
            int itemPosition = position - headers;
            if (itemPosition < adapter.getCount()) {
                return adapter.getView(itemPosition, convertView, parent);
            }
            int footerPosition = itemPosition - itemPositions();
            if (footerPosition >= 0 && footerPosition % columns == 0) {
                return footerViews.get(footerPosition / columns);
            }
            return new Spacer(parent.getContext());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
