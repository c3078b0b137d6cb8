/*
 * Draws a group header pinned to the top of a RecyclerView, over its items. On each draw pass it
 * takes the first visible child's adapter position, asks the callback for that item's header
 * position, then inflates, binds and measures a fresh header view, which also records its height.
 * It then finds the child straddling the header's bottom edge. If that child is itself a header,
 * the pinned one is drawn shifted up so the next header pushes it out; otherwise it is drawn at
 * the top.
 */
package ui.decor;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * Set as a side effect of measureHeader and read by findPinnedHeader, so measuring must happen
     * first.
     */
    private int headerHeight;
    private StickyHeaderCallback callback;

    public StickyHeaderDecoration(@NonNull StickyHeaderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        final View firstChild = parent.getChildAt(0);
        if (firstChild == null) {
            return;
        }
        final int firstItemPosition = parent.getChildAdapterPosition(firstChild);
        if (firstItemPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // A negative position means the first item has no header, and nothing is drawn.
        final int headerPosition = callback.getHeaderPosition(firstItemPosition);
        if (headerPosition < 0) {
            return;
        }
        // A new view is inflated and bound on every draw pass.
        View view = createHeaderView(headerPosition, parent);
        measureHeader(parent, view);
        final View currentHeader = findPinnedHeader(parent, view.getBottom(), headerPosition);
        if (currentHeader != null && callback.isHeaderPosition(parent.getChildAdapterPosition(currentHeader))) {
            drawPinnedHeader(c, view, currentHeader);
        } else {
            drawHeader(c, view);
        }
    }

    private View createHeaderView(int position, RecyclerView parent) {
        final int layoutId = callback.getHeaderLayoutId(position);
        // Inflating against the parent without attaching gives the view layout params, which
        // measureHeader reads.
        final View headerView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        callback.bindHeader(headerView, position);
        return headerView;
    }

    private void drawHeader(Canvas c, View header) {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    private void drawPinnedHeader(Canvas c, View header, View currentHeader) {
        c.save();
        // Shifts the header so its bottom meets the next header's top. With a 100 px header and
        // the next header's top at 60, the offset is -40, so 40 px slide out of view.
        c.translate(0, currentHeader.getTop() - header.getHeight());
        header.draw(c);
        c.restore();
    }

    private View findPinnedHeader(RecyclerView parent, int headerBottom, int headerPosition) {
        View currentHeader = null;
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int correctHeaderHeight = 0;
            // Only children other than the pinned header's own item are corrected, and only when
            // they are headers themselves.
            if (headerPosition != parent.getChildAdapterPosition(child)) {
                if (callback.isHeaderPosition(parent.getChildAdapterPosition(child))) {
                    //如果当前组Header和下一个组Header发生碰撞，显示的Header应是组Header的高度
                    //而不是其他Item的高度
                    correctHeaderHeight = headerHeight - child.getHeight();
                }
            }

            int childBottom;
            // Children below the top edge get the correction. With a 100 px pinned header, a 60 px
            // header child at top 30 has bottom 90, raised by 40 to 130, so it is chosen as
            // straddling the 100 px line.
            if (child.getTop() > 0) {
                childBottom = child.getBottom() + correctHeaderHeight;
            } else {
                childBottom = child.getBottom();
            }
            // The first child whose bottom passes the header's bottom while its top is at or above
            // it is returned; if there is none, the result is null.
            if (childBottom > headerBottom && child.getTop() <= headerBottom) {
                currentHeader = child;
                break;
            }
        }
        return currentHeader;
    }

    private void measureHeader(ViewGroup parent, View view) {
        // Width is fixed to the parent's and height is left unconstrained so the header takes its
        // natural height. The parent's padding is then subtracted against the view's layout
        // params.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        final int childWidth = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);
        final int childHeight = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidth, childHeight);
        // Laying out at the origin gives the view a size for drawing and for getBottom; the inline
        // assignment stores the height in headerHeight.
        view.layout(0, 0, view.getMeasuredWidth(), headerHeight = view.getMeasuredHeight());
    }

    public interface StickyHeaderCallback {
        /**
         * 判断当前Adapter position对应的Item是否是组Header的position
         */
        boolean isHeaderPosition(int position);

        /**
         * 获取当前Adapter position对应的Item组Header的layout id
         *
         * @param position 当前Adapter position
         * @return 返回组Header的layout
         */
        int getHeaderLayoutId(int position);

        /**
         * 绑定数据到Header
         *
         * @param view     Header View
         * @param position 当前Adapter position
         */
        void bindHeader(View view, int position);

        /**
         * 获取当前子Item对应的Header的position
         *
         * @param itemPosition 子Item的position
         * @return 组Header的position
         */
        int getHeaderPosition(int itemPosition);
    }
}
