/*
 * View that sizes itself to a bundled bitmap's aspect ratio. Every constructor decodes the bitmap
 * first; onMeasure then takes the width from the width spec and derives the height from that
 * width.
 */
package com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qqpim.R;

public class ObterelRefreshSecondStepView extends View {
    private Bitmap bitmap;
    public ObterelRefreshSecondStepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadBitmap();
    }

    public ObterelRefreshSecondStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmap();
    }

    public ObterelRefreshSecondStepView(Context context) {
        super(context);
        loadBitmap();
    }

    private void loadBitmap() {
        Bitmap bitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.obterel_load);
        bitmap = Bitmap.createBitmap(bitmap0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureSize(widthMeasureSpec);
        // The height spec is ignored and integer division truncates; for example, a 200x100 bitmap
        // with an exact width of 300 measures 300x150.
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        setMeasuredDimension(width, height);// 必须调用此方法设置size，否则将出现android.view.View.onMeasure的异常。
    }

    private int measureSize(int widthMeasureSpec) {

        int size = MeasureSpec.getSize(widthMeasureSpec);
        int modeA = MeasureSpec.getMode(widthMeasureSpec);
        int w = 0;
        switch (modeA) {
            case MeasureSpec.EXACTLY:
                w = size;
                break;

            // The natural bitmap width is capped by the limit; a 200-wide bitmap under an AT_MOST
            // limit of 150 measures 150 wide.
            case MeasureSpec.AT_MOST:
                w = bitmap.getWidth();
                w = Math.min(w, size);
                break;

            case MeasureSpec.UNSPECIFIED:
                w = bitmap.getWidth();
                break;
        }
        return w;
    }
}
