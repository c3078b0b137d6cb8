/*
 * Image view whose height follows the drawable's aspect ratio at whatever width the parent gives
 * it, so the picture fills the width without distortion. ImageView measures first, then
 * computeScaledHeight turns that width into a height; if the height is positive, the view is
 * measured again with that height fixed, and otherwise the first measurement stands.
 */
package com.tencent.belnonor.apps.doctor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.wscl.wslib.platform.FileLog;

public class BottomImageView extends ImageView {

    private static final String TAG = BottomImageView.class.getSimpleName();

    public BottomImageView(Context context) {
        super(context);
    }

    public BottomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The first measure fixes the width. The second re-measures with the computed height as an
     * exact height spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = computeScaledHeight();
        if (height > 0) {
            setMeasuredDimension(getMeasuredWidth(), height);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height,
                            MeasureSpec.EXACTLY));
        }
    }

    private int computeScaledHeight() {
        Drawable drawable = this.getDrawable();
        if (drawable == null) {
            FileLog.logError(TAG, "getDrawableDisplayHeight drawable null");
            return -1;
        }
        int origH = drawable.getIntrinsicHeight();
        int origW = drawable.getIntrinsicWidth();
        // Integer math with the multiplication first: a 1080-px width and a 200x100 drawable give
        // 1080*100/200 = 540.
        return getMeasuredWidth() * origH / origW;
    }
}
