package com.tencent.qqpim.ui.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.FrameLayout;

/**
 * The bar a PullToRefreshBase shows while it is pulled past its start or end. The list tells it
 * the pull state; getContentSize is the distance a pull must pass to trigger a refresh.
 */
public abstract class LoadingLayoutBase extends FrameLayout {

    public LoadingLayoutBase(Context context) {
        super(context);
    }

    /**
     * Height of the visible bar in pixels; a pull longer than this triggers a refresh on release.
     */
    public abstract int getContentSize();

    /**
     * @param scale pulled distance over getContentSize, above 1 once release would refresh
     */
    public abstract void onPull(float scale);

    public abstract void pullToRefresh();

    public abstract void refreshing();

    public abstract void releaseToRefresh();

    public abstract void reset();

    public abstract void setPullLabel(CharSequence pullLabel);

    public abstract void setRefreshingLabel(CharSequence refreshingLabel);

    public abstract void setReleaseLabel(CharSequence releaseLabel);

    public abstract void setTextTypeface(Typeface tf);

    public abstract void setLastUpdatedLabel(CharSequence label);
}
