/*
 * Draws one line of centred text whose left part is white and whose rest takes the progress bar
 * background colour, so moving the boundary looks like a sweep over the text. The setters store a
 * value and invalidate. onDraw rebuilds the gradient each time from the current width and
 * fraction.
 */
package com.tencent.belnonor.apps.uninstall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.belnonor.R;

/**
 * 模拟滚动的进度条文字
 */
@SuppressLint("NewApi")
public class ProgressTextView extends ImageView {

    public String text;
    public float whiteLength;

    public String displayText = "";

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public LinearGradient gradient;

    public void setText(String t) {
        text = t;
        displayText = text;
        invalidate();
    }

    /**
     * Values at or below 0.05 are raised to 0.05, so the white part always covers at least 5% of
     * the width.
     */
    public void setTextWhiteLength(float f) {
        whiteLength = f;
        //扫描滑动的最小距离
        if (whiteLength <= 0.05) {
            whiteLength = (float) 0.05;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gradient runs from x 0 to whiteLength × width: white up to 99% of that span, then a
        // blend over the last 1%, and CLAMP keeps the background colour beyond it. With width 400
        // and whiteLength 0.5 the end is 200, so text left of x 198 is white.
        gradient = new LinearGradient(0, 0, whiteLength * getWidth(), 0,
                new int[]{
                        -1, getResources().getColor(
                        R.color.download_uninstall_progressbar_bg)}, new float[]{
                0.99f, 1.0f}, Shader.TileMode.CLAMP);
        if (android.os.Build.VERSION.SDK_INT > 7) {
            paint.setShader(gradient);
        } else {
            paint.setColor(0xff000000);
        }

        paint.setTextSize(this.getResources().getDimensionPixelSize(
                R.dimen.text_size));
        float length = paint.measureText(displayText);
        // Centres the text: width 400 and text 150 wide give x = 125, since the shift halves and
        // truncates.
        float x = (getWidth() - (int) length) >> 1;
        canvas.save();
        canvas.drawText(displayText, x,
                this.getResources().getDimensionPixelSize(R.dimen.text_size),
                paint);
        try {
            canvas.restore();
        } catch (Throwable e) {
        }
    }
}
