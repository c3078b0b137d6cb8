/*
 * Hosts an IndicatorScroller of text tabs and turns taps and horizontal swipes into tab changes.
 * setItems fills the scroller, or resetItems replaces its tabs. A tap or a swipe goes through
 * selectTab, which checks the index, starts the scroller's animation, restyles the old and new
 * tabs and notifies the listener. The gestures depend on currentIndex and maxIndex, and touchDownX
 * is recorded in onInterceptTouchEvent and read in onTouchEvent, so both must see the same
 * gesture.
 */
package com.tencent.ep.dococr.impl.view.scanindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.wscl.wslib.platform.Logger;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

import com.tencent.belnonor.R;

import appcontext.AppContextHolder;

/**
 * 扫描界面底部类型指示控件
 */
public class IndicatorView extends LinearLayout {
  //位置发生变化的监听
  private OnPositionChangedListener statusListener;
  //当前index
  private int currentIndex = 0;
  //scrollerView,用于字符滑动显示的控件
  private final IndicatorScroller scrollerView;
  //最大的index
  private int maxIndex;
  private final Context context;

  private float touchDownX;
  //是否正在滑动
  private boolean scrolling;

  public IndicatorView(Context context) {
    this(context, null);
  }

  public IndicatorView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    this.context = context;

    LayoutInflater
        .from(AppContextHolder
            .getInstance()
            .getContext())
        .inflate(R.layout.ocr_indicator_layout, this, true);
    // The inflated layout must contain an IndicatorScroller with this id, since every later method
    // uses it.
    scrollerView = (IndicatorScroller) findViewById(R.id.ocr_indicator_scroller);
  }

  /**
   * 设置位置改变监听
   *
   * @param listener OnPositionChangedListener
   */
  public void setOnScrollerViewStatusChange(OnPositionChangedListener listener) {
    statusListener = listener;
  }

  public interface OnPositionChangedListener {
    void onPositionChanged(int index);
  }

  /**
   * 设置各字符类型标签
   *
   * @param items        String[]
   * @param selectedItem int  默认显示index(0，1，2...)
   */
  public void setItems(String[] items, final int selectedItem) {
    // A null array, or a default index beyond the last item, leaves the view unchanged.
    if (items == null || items.length - 1 < selectedItem) {
      return;
    }

    for (int i = 0; i < items.length; i++) {
      final TextView tab = new TextView(new ContextThemeWrapper(context,
          R.style.ocr_indicator_item));
      tab.setText(items[i]);
      // The tag carries the tab's index for the click handler. It matches the child position only
      // if the scroller was empty beforehand, as resetItems ensures.
      tab.setTag(i);
      tab.setTypeface(null, Typeface.NORMAL);

      scrollerView.addView(tab);
      tab.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          int i1 = (Integer) tab.getTag();
          selectTab(i1);
        }
      });
    }
    // Sets the upper bound that selectTab checks; with 3 items maxIndex is 2.
    maxIndex = items.length - 1;
    currentIndex = selectedItem;

    scrollerView.setSelectedIndex(selectedItem);
  }

  /**
   * 重新设置items
   *
   * @param items        String[]
   * @param selectedItem int
   */
  public void resetItems(String[] items, final int selectedItem) {
    // Children are removed first because setItems only appends. resetLayout then clears the scroll
    // offset and forces a fresh, centred layout.
    scrollerView.removeAllViews();
    setItems(items, selectedItem);

    scrollerView.resetLayout();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDownX = ev.getX();
        scrolling = false;
        break;
      case MotionEvent.ACTION_MOVE:
        // Once the finger has moved sideways by at least the touch slop, events are taken from the
        // tabs so the swipe reaches onTouchEvent instead of ending as a tab click. Smaller moves
        // still go to the tabs.
        if (Math.abs(touchDownX - ev.getX()) >= ViewConfiguration
            .get(getContext())
            .getScaledTouchSlop()) {
          scrolling = true;
          Logger.d("IndicatorView", "onInterceptTouchEvent mScrolling true");
        } else {
          scrolling = false;
        }
        break;
      case MotionEvent.ACTION_UP:
        break;
      default:
        break;
    }
    return scrolling;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_UP:
        float touchUpX = event.getX();
        // A leftward swipe (down X greater than up X) longer than 18 dp moves to the next tab, and
        // a rightward one to the previous tab. For example, if 18 dp is 54 px, down at 300 and up
        // at 240 gives 60, which selects currentIndex + 1. selectTab ignores moves past either
        // end.
        if (touchDownX - touchUpX > DisplayUtil.dpToPx(context,
            18.0F)) {
          selectTab(currentIndex + 1);
        }
        if (touchDownX - touchUpX < -DisplayUtil.dpToPx(context,
            18.0F)) {
          selectTab(currentIndex - 1);
        }
        break;
      case MotionEvent.ACTION_DOWN:
        // Claiming ACTION_DOWN keeps the rest of the gesture, including ACTION_UP, coming here.
        return true;
      default:
        break;
    }
    return super.onTouchEvent(event);
  }

  /**
   * 选择字符标签
   *
   * @param index int
   */
  public void selectTab(int index) {
    int ix = index;
    int ex = currentIndex;
    // For the same tab, or an index outside 0..maxIndex, nothing scrolls and the listener is not
    // called.
    if (ex == ix || ix > maxIndex || ix < 0) {
      return;
    }

    //判断是否向右滑
    boolean toRight = ex < ix;

    // The distance between the two tab centres is half of each end tab plus the full widths of the
    // tabs between them. With widths 100, 80 and 120, going from 0 to 2 gives (100+120)/2 + 80 =
    // 190.
    int scrollDistance = Math.round((scrollerView.getChildAt(ex).getWidth() + scrollerView
        .getChildAt(ix)
        .getWidth()) / 2f);

    if (toRight) {
      for (int i = ex + 1; i < ix; i++) {
        scrollDistance += scrollerView.getChildAt(i).getWidth();
      }
    } else {
      for (int i = ix + 1; i < ex; i++) {
        scrollDistance += scrollerView.getChildAt(i).getWidth();
      }
    }

    int scrollHeight = 0;
    // The run starts from the current offset, and a positive dx moves the content left. The
    // duration is 250 ms per step, so jumping two tabs takes 500 ms.
    scrollerView.scroller.startScroll(scrollerView.getScrollX(),
        0,
        toRight ? scrollDistance : -scrollDistance,
        scrollHeight,
        250 * Math.abs(ix - ex));

    scrollerView.updateSelection(ex, ix);

    currentIndex = ix;
    // Invalidating starts the draw loop in which the scroller's computeScroll advances the run.
    scrollerView.invalidate();

    // The listener gets the new index at once, before the animation finishes.
    if (statusListener != null) {
      statusListener.onPositionChanged(ix);
    }
  }
}
