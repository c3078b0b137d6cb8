/*
 * A RelativeLayout whose height follows its background drawable's aspect ratio at whatever width
 * it measures. After the normal measure it derives a height from the drawable's intrinsic size,
 * then measures again with that height as an exact spec.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class DynamicBackgroundRelativeLayout extends RelativeLayout {

    private static final String LOG_TAG = "DynamicBackgroundRelativeLayout";

    public DynamicBackgroundRelativeLayout(Context context) {
        super(context);
    }

    public DynamicBackgroundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicBackgroundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getBackgroundHeight();
        // getBackgroundHeight returns -1 with no background; that case, and a zero result, keep
        // the ordinary measurement.
        if (height > 0) {

            setMeasuredDimension(getMeasuredWidth(), height);
            // Measures a second time with the derived height as an exact size, so the
            // children are laid out against it.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        }
    }

    /**
     * 在Layout的宽度固定条件下，算出其应该有的高度
     */
    private int getBackgroundHeight() {

        Drawable drawable = getBackground();
        if (drawable == null) {
            Log.e(LOG_TAG, "drawable null");

            return -1;
        }

        int originalBackgroundHeight = drawable.getIntrinsicHeight();
        int originalBackgroundWidth = drawable.getIntrinsicWidth();

        // Multiplies before dividing so integer truncation happens once; a 300x600 drawable at
        // measured width 1080 gives 600*1080/300 = 2160.
        return originalBackgroundHeight * getMeasuredWidth() / originalBackgroundWidth;

    }

}
