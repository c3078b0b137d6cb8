/*
 * Full-screen guide pager built on FileBaseScrollView. Each child is sized to this view, so each
 * child is one page. Layout derives the scroll limits from the width and the child count, and a
 * fast leftward fling at the end of the last page reports the guide as finished.
 */
package com.tencent.belnonor.file.ui.main.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FileScrollFirstGuide extends FileBaseScrollView {

    public FileScrollFirstGuide(Context context) {
        this(context, null);
    }

    public FileScrollFirstGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Built once from the first measure specs; onLayout replaces it whenever the size changes.
        if (childLayoutParams == null) {
            childLayoutParams = new LinearLayout.LayoutParams(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
        }

        int childViewCount = getChildCount();
        for (int i = 0; i < childViewCount; i++) {
            getChildAt(i).setLayoutParams(childLayoutParams);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (maxScrollX == 0 || changed) {
            // The overscroll band is one sixteenth of the width; width 720 with 3 children gives
            // edgeOffset 45, maxScrollX 1485 and minScrollX -45.
            edgeOffset = (getWidth() >> 4);
            maxScrollX = getWidth() * (getChildCount() - 1) + edgeOffset;
            minScrollX = -edgeOffset;
        }

        int childViewCount = getChildCount();

        if (childLayoutParams == null || changed) {
            childLayoutParams = new LinearLayout.LayoutParams(getWidth(), getHeight());
        }

        for (int i = 0; i < childViewCount; i++) {
            getChildAt(i).setLayoutParams(childLayoutParams);
        }

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        boolean flingRet = super.onFling(e1, e2, velocityX, velocityY);

        if (foldListener != null) {
            // fast fling to the left while on the last page finishes the guide
            if (flingDirection == 1 && scrollX > maxScrollX - edgeOffset) {
                scrollX = maxScrollX;
                scrollTo(scrollX, 0);
                foldListener.onFoldFinished();
            }
        }

        return flingRet;
    }
}
