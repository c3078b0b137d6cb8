/*
 * A ScrollView that stops intercepting a gesture once the total horizontal movement since
 * ACTION_DOWN exceeds the total vertical movement, so that child views can handle horizontal
 * drags. It also forwards each new vertical scroll offset to an optional OnPageScrollListener.
 */
package vip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.tencent.ep.vipui.api.page.VipCenterPageView.OnPageScrollListener;

public class InterceptScrollView extends ScrollView {
    public InterceptScrollView(Context context) {
        super(context);
    }
    private OnPageScrollListener scrollListener;
    public void setScrollListener(OnPageScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
    public InterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These running sums of absolute per-event movement are reset on every ACTION_DOWN.
     */
    private float totalDx;
    private float totalDy;
    private float lastX;
    private float lastY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x;
        float y;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDy = 0;
                totalDx = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                x = ev.getX();
                y = ev.getY();
                // The sums use absolute steps, so back-and-forth motion still counts. For example,
                // moves of (5,2) and then (1,6) give totals of 6 and 8, so the first move returns
                // false and the second defers to ScrollView.
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                // 横向累计移动多于纵向时不拦截
                if (totalDx > totalDy) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            //通知当前纵向滚动位置
            scrollListener.onScroll(t);
        }
    }

}
