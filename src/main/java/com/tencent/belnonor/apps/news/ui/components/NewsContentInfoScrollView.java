package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Only forwards the constructors; all scrolling behavior comes from ScrollableLayout.
 */
public class NewsContentInfoScrollView extends ScrollableLayout {

    public NewsContentInfoScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public NewsContentInfoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsContentInfoScrollView(Context context) {
        super(context);
    }
}
