/*
 * Lays out a horizontal row of child TextViews so that the selected one sits centred in the
 * container, and animates horizontal scrolling with a shared Scroller. IndicatorView adds the
 * tabs, starts scroller runs and calls updateSelection, and computeScroll then steps the scroll
 * offset frame by frame. Layout only runs on the first pass whose bounds changed or after
 * resetLayout, so later layout passes leave child positions and the current scroll offset alone.
 */
package com.tencent.ep.dococr.impl.view.scanindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.tencent.wscl.wslib.platform.Logger;

import com.tencent.belnonor.R;

import appcontext.AppContextHolder;

/**
 * 字符标签滑动容器。用于Indicator中字符标签的绘制和滑动逻辑处理。
 */
public class IndicatorScroller extends ViewGroup {
  /**
   * Public so that IndicatorView.selectTab can start runs on it; computeScroll drains each run.
   */
  public Scroller scroller;

  //被选中的item index
  private int selectedIndex = 0;
  //是否重置开启重播布局
  private boolean pendingReset = false;
  //是否已布局
  private boolean laidOut = false;

  public IndicatorScroller(Context context) {
    this(context, null);
  }

  public IndicatorScroller(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public IndicatorScroller(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    scroller = new Scroller(context);

    // laidOut belongs to this instance. It starts cleared so that the first layout pass runs.
    laidOut = false;
  }

  /**
   * 设置被选中的item index
   *
   * @param index int
   */
  public void setSelectedIndex(int index) {
    // Only read by the next onLayout that actually runs; it neither restyles children nor scrolls
    // by itself.
    selectedIndex = index;
  }

  /**
   * 重置布局
   */
  public void resetLayout() {
    // The offset is cleared because onLayout centres the selected child assuming a scroll of 0,
    // and an offset left over from earlier swipes would shift the new row.
    setScrollX(0);
    setScrollY(0);

    // This lets the next onLayout get past its laidOut guard.
    pendingReset = true;
    super.requestLayout();
  }

  /**
   * 布局子view
   *
   * @param changed boolean
   * @param left    int
   * @param top     int
   * @param right   int
   * @param bottom  int
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Skips unless a reset is pending or this is the first pass whose bounds changed, so after
    // that first layout a change of selection is shown by scrolling, not by laying out the
    // children again.
    if (!pendingReset && (laidOut || !changed)) {
      return;
    }
    pendingReset = false;
    laidOut = true;

    int childCount = getChildCount();
    int selectedIndex = this.selectedIndex;
    //计算当前item前面一共占的宽度
    int itemTotalWidth = 0;
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      if (i < selectedIndex) {
        itemTotalWidth += child.getMeasuredWidth();
      }

    }
    //进行子view的自左向右的布局
    for (int i = 0; i < childCount; i++) {
      int childLeft;
      View child = getChildAt(i);
      if (i != 0) {
        View preChild = getChildAt(i - 1);
        // Each child starts at the right edge of the previous one, which was set earlier in this
        // same loop, so the left-to-right order matters.
        childLeft = preChild.getRight();
      } else {
        // Example: widths 100, 80 and 120, selected index 2, container 400. itemTotalWidth is 180,
        // so child 0 starts at (400-120)/2-180 = -40. That gives -40..60, 60..140 and 140..260,
        // and the selected child is centred on 200. When there are children, selectedIndex must
        // name one of them.
        childLeft = ((getWidth() - getChildAt(selectedIndex).getMeasuredWidth()) / 2) - itemTotalWidth;
      }
      child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), bottom - top);

    }
    //设置被选中的字符的font_style
    TextView selectedTextView = (TextView) getChildAt(selectedIndex);
    // getChildAt gives null for an index outside the children, for example in an empty container,
    // so the styling is skipped. Other children are not restyled here.
    if (selectedTextView != null) {
      selectedTextView.setTypeface(null, Typeface.BOLD);
      selectedTextView.setTextColor(AppContextHolder
          .getInstance()
          .getColor(R.color.indicator_selected_text));
    }
  }

  /**
   * 测量ViewGroup的childView
   *
   * @param widthMeasureSpec  int
   * @param heightMeasureSpec int
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int count = getChildCount();
    // With no children the default ViewGroup measurement is used. Otherwise the width is the spec
    // size whatever its mode, and the height ignores heightMeasureSpec and takes the tallest
    // child's measured height.
    if (count == 0) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    //determine container size
    int width = MeasureSpec.getSize(widthMeasureSpec);
    //measure children
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    //norm container height
    int maxChildHeight = 0;
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (maxChildHeight < child.getMeasuredHeight()) {
        maxChildHeight = child.getMeasuredHeight();
      }

    }
    //set container size
    setMeasuredDimension(width, maxChildHeight);
  }

  /**
   * 滑动计算
   */
  @Override
  public void computeScroll() {
    // The framework calls this while drawing. While a run is active it moves to the run's current
    // position and invalidates to ask for another frame, which calls this again until the run
    // ends.
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      invalidate();
    } else {
      Logger.i("OcrIndicatorScroller", "computeScroll 滑动结束，执行对应操作");
    }

    super.computeScroll();
  }

  /**
   * 根据index，切换被选中的textView
   *
   * @param ex int
   * @param ix int
   */
  public final void updateSelection(int ex, int ix) {
    // ex is the previously selected index and ix the new one. An out-of-range index gives null and
    // is skipped, and the casts expect every child to be a TextView, as IndicatorView adds them.
    TextView textView = (TextView) getChildAt(ex);
    if (textView != null) {
      textView.setTextColor(AppContextHolder
          .getInstance()
          .getColor(R.color.indicator_normal_text));
      textView.setTypeface(null, Typeface.NORMAL);
    }

    textView = (TextView) getChildAt(ix);
    if (textView != null) {
      textView.setTextColor(AppContextHolder
          .getInstance()
          .getColor(R.color.indicator_selected_text));
      textView.setTypeface(null, Typeface.BOLD);
    }

    // Kept in step so that a later reset layout centres the same tab.
    selectedIndex = ix;
  }
}
