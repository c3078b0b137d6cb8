/*
 * Tells whether a host's scrollable view is scrolled to its top, and passes fling gestures on to
 * that view. The view comes from a ScrollableHost set beforehand and is fetched again on every
 * call, so the host may swap views between calls. isAtTop picks one check per view kind by class,
 * and fling2 picks the fling call that matches the kind.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.tencent.wscl.wslib.platform.FileLog;

public class ScrollableViewHelper {

    /**
     * Null until set; with no host, isAtTop reports true and fling2 does nothing.
     */
    private ScrollableHost scrollableProvider;

    public void setScrollableProvider(ScrollableHost scrollableProvider) {
        this.scrollableProvider = scrollableProvider;
    }

    private View getScrollableView() {
        if (null == scrollableProvider) {
            return null;
        }
        return scrollableProvider.getScrollableView();
    }

    public interface ScrollableHost {
        View getScrollableView();
    }

    /**
     * 判断可滑动 view 是否滑动到最上
     *
     * @return 是否滑动到最上
     */
    public boolean isAtTop() {
        // A missing view counts as being at the top.
        View scrollableView = getScrollableView();
        if (null == scrollableView) {
            return true;
        }
        // Kinds are tested in this order; a view that matches none of them makes isAtTop throw.
        if (scrollableView instanceof AdapterView<?>) {
            return isAdapterViewAtTop((AdapterView<?>) scrollableView);
        }
        if (scrollableView instanceof ScrollView) {
            return isScrollViewAtTop((ScrollView) scrollableView);
        }
        if (scrollableView instanceof WebView) {
            return isWebViewAtTop((WebView) scrollableView);
        }
        if (scrollableView instanceof QRecycleView) {
            return isRecycleViewAtTop((QRecycleView) scrollableView);
        }
        throw new IllegalStateException(
                "scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
    }

    private static boolean isRecycleViewAtTop(QRecycleView scrollableView) {
        if (scrollableView == null) {
            return false;
        } else {
            // Counts as at top whenever getScrollOffset returns zero or more, and not at top for a
            // negative value; the offset is also logged on each call.
            int currentScrollHeight = scrollableView.getScrollOffset();
            FileLog.logInfo("awind", "" + currentScrollHeight);
            if (currentScrollHeight >= 0) {
                return true;
            } else {
                return false;
            }
        }
    }


    private static boolean isAdapterViewAtTop(AdapterView<?> adapterView) {
        if (adapterView != null) {
            // At top when the first adapter item is visible and its child's top edge is at 0;
            // position 0 with a top of -12, for example, is not at top. A view with no children
            // counts as at top.
            int firstVisiblePosition = adapterView.getFirstVisiblePosition();
            View topChildView = adapterView.getChildAt(0);
            if (topChildView != null) {
                return firstVisiblePosition == 0 && topChildView.getTop() == 0;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private static boolean isScrollViewAtTop(ScrollView scrollView) {
        if (scrollView != null) {
            // Any scrollY of 0 or less counts as at top.
            int scrollY = scrollView.getScrollY();
            if (scrollY <= 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private static boolean isWebViewAtTop(WebView webView) {
        if (webView != null) {
            // Same rule as for ScrollView: any scrollY of 0 or less counts as at top.
            int scrollY = webView.getScrollY();
            if (scrollY <= 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @SuppressLint("NewApi")
    public void fling2(int velocityY, int offsetX, int offsetY) {
        // Views of any other kind, or a missing view, ignore the call.
        View scrollableView = getScrollableView();
        // WebView gets a horizontal velocity of 0, so only vertical flinging happens.
        if (scrollableView instanceof AbsListView) {
            // fling needs API 21, hence the SuppressLint. Older list views use smoothScrollBy with
            // the vertical offset instead.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                ((AbsListView) scrollableView).fling(velocityY);
            } else {
                ((AbsListView) scrollableView).smoothScrollBy(offsetY,
                        scrollableView.getResources().getInteger(android.R.integer.config_shortAnimTime));
            }
        } else if (scrollableView instanceof ScrollView) {
            ((ScrollView) scrollableView).fling(velocityY);
        } else if (scrollableView instanceof WebView) {
            ((WebView) scrollableView).flingScroll(0, velocityY);
        }
    }

}
