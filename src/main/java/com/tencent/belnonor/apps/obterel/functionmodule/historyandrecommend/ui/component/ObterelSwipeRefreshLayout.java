/*
 * SwipeRefreshLayout that lets a sideways drag pass to its children instead of starting a refresh.
 * onInterceptTouchEvent records the down point and, on each move, compares horizontal and vertical
 * travel from it. Once a move counts as horizontal, isHorizontalDrag makes the rest of that
 * gesture skip the parent's interception until up or cancel.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 软件盒的SwipeRefreshLayout，水平滑动时不拦截触摸事件
 *
 */
public class ObterelSwipeRefreshLayout extends SwipeRefreshLayout {

  private float downY;

  private float downX;

  // 定义处理触摸事件继续往子View传递的阈值，当在水平方向上移动距离超过这个系数时，系统会认为这次触摸是想水平移动，不再响应本次触摸事件
  private final int touchSlop;
  
  /**
   * Set on the first move judged horizontal; cleared on down, up and cancel.
   */
  private boolean isHorizontalDrag = false;

  public ObterelSwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public ObterelSwipeRefreshLayout(Context context) {
    super(context);

    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downY = event.getY();
        downX = event.getX();
        isHorizontalDrag = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (isHorizontalDrag) {
          return false;
        }
        float moveY = event.getY();
        float moveX = event.getX();
        float deltaX = Math.abs(moveX - this.downX);
        float deltaY = Math.abs(moveY - this.downY);
        // 水平移动距离超过touchSlop且大于竖直移动距离时，认为本次是水平滑动，不拦截本次事件
        if (deltaX > touchSlop) {
          // Example with touchSlop 8: a move of 20 across and 5 down is horizontal, while 20
          // across and 30 down still goes to refresh handling.
          if (deltaX > deltaY) {
            isHorizontalDrag = true;
            return false;
          }
        }

        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        isHorizontalDrag = false;
        break;
      default:
        break;
    }
    return super.onInterceptTouchEvent(event);
  }
}
