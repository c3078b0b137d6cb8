/*
 * Draws one line of text centred on top of the image with a horizontal gradient, so the text left
 * of a moving edge is white and the text right of it takes the recommend colour. setText and
 * setTextWhiteLenth store their values and call invalidate(). onDraw then rebuilds the gradient
 * from the current view width and white fraction on every pass.
 */
package com.tencent.belnonor.apps.obterel.v2.softbackup.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.belnonor.R;

@SuppressLint("NewApi")
public class BackupProgressTextView extends ImageView {

    /**
     * Fraction of the view width, from 0 to 1, where the white part of the text ends.
     * setTextWhiteLenth raises values at or below 0.05 to 0.05.
     */
    public float whiteLength;

    public String text;

    public LinearGradient gd;

    public Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String displayText = "";

    public BackupProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text;
        displayText = text;
        invalidate();
    }

    public void setTextWhiteLenth(float wl) {
        this.whiteLength = wl;
        // A value of 0 or less would give a gradient with no length. Clamping to 0.05 keeps it
        // positive, so on a 200px view the edge sits at about 10px.
        if (this.whiteLength <= 0.05) {
            this.whiteLength = (float) 0.05;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The stops 0.99 and 1 make a hard edge at 99% of getWidth()*whiteLength, and CLAMP
        // extends the end colour to the right. For example, with whiteLength 0.5 on a 400px view,
        // text is white up to about 198px and coloured after that.
        gd = new LinearGradient(0, 0, getWidth() * this.whiteLength, 0,
                new int[]{Color.WHITE, getResources().getColor(R.color.model_recommend_text_color)}, new float[]{(float) 0.99, (float) 1}, Shader.TileMode.CLAMP);
        if (Build.VERSION.SDK_INT > 7) {
            pt.setShader(gd);
        } else {
            pt.setColor(Color.BLACK);
        }
        pt.setTextSize(getResources().getDimensionPixelSize(R.dimen.textsize_24));
        float width = pt.measureText(displayText);
        // Half the spare width, found by an arithmetic shift. A 400px view with 150px of text
        // gives 125. Text wider than the view gives a negative start, and the shift keeps the
        // sign.
        float xLocation = (getWidth() - (int) width) >> 1;
        // The y value is the text baseline, so the textsize_32 dimension sets how far down the
        // text sits.
        canvas.drawText(displayText, xLocation, getResources().getDimensionPixelSize(R.dimen.textsize_32), pt);
        try {
            canvas.restore();
        } catch (Throwable e) {

        }
    }
}
