/*
 * Draws a centred line of text over an ImageView, with the same white-to-colour gradient split as
 * the gold variant. The second colour here is the model-recommend text colour, and drawing is
 * clipped to the view's own bounds. Callers set the text and the white fraction; each setter
 * invalidates the view so the gradient is rebuilt.
 */
package com.tencent.belnonor.apps.tallemex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.belnonor.R;

@SuppressLint("NewApi")
public class ObterelModelColorChangeTextView extends ImageView {
    public String text;
    public Paint paint;
    public float textWhiteLength;
    public LinearGradient gradient;
    /**
     * Empty by default, so onDraw can measure and draw before any setText call.
     */
    public String displayText = "";

    public ObterelModelColorChangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setText(String text) {
        this.text = text;
        displayText = text;
        invalidate();
    }

    public void setTextWhiteLenth(float value) {
        this.textWhiteLength = value;
        // The fraction has a floor of 0.05 but no cap; 0.02 becomes 0.05.
        if (textWhiteLength <= 0.05) {
            textWhiteLength = 0.05f;
        }

        invalidate();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int starColor = -1;
        // White (-1) until 99% of textWhiteLength times the width, then the model colour. For
        // example, a 300px width with fraction 1.0 switches at about 297px.
        gradient = new LinearGradient(0f, 0f, textWhiteLength * getWidth(), 0f, new int[]{
                starColor,
                getResources().getColor(R.color.model_recommend_text_color),
        }, new float[]{0.99f, 1f}, Shader.TileMode.CLAMP);
        if (Build.VERSION.SDK_INT > 7) {
            paint.setShader(gradient);
        } else {
            paint.setColor(Color.BLACK);
        }

        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.textsize_24));
        float textWidth = paint.measureText(displayText);
        // Centring offset: a 300px view with 100px of text starts at x 100. The offset goes
        // negative when the text is wider than the view.
        int offset = ((getWidth() - ((int) textWidth)) >> 1);

        // Clipping to (0, 0, width, height) keeps any overflowing text inside the view; save()
        // before the clip and restore() after drawing undo it.
        Rect rect = new Rect(0,0, getWidth(), getHeight());
        canvas.save();
        canvas.clipRect(rect);
        canvas.drawText(displayText, offset, getResources().getDimensionPixelSize(R.dimen.textsize_32), paint);
        try {
            canvas.restore();
        } catch (Throwable e) {
        }

    }

}
