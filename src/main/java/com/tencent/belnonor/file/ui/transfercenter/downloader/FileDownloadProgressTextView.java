/*
 * Draws a centred line of text over an ImageView's content. The text is white from the left edge
 * up to a set fraction of the width and in the progress text colour beyond it, so it appears to
 * fill as progress grows. setText and setWhiteLength store their values and invalidate; onDraw
 * builds the gradient from them on every pass.
 */
package com.tencent.belnonor.file.ui.transfercenter.downloader;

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

import com.tencent.belnonor.file.R;

@SuppressLint("NewApi")
public class FileDownloadProgressTextView extends ImageView {

    public Paint paint;
    public LinearGradient gradient;
    public float whiteRatio;
    public String displayText = "";
    public String text;

    public FileDownloadProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setText(String text) {
        this.text = text;
        displayText = this.text;
        invalidate();
    }


    /**
     * Ratios at or below 0.05 are raised to 0.05, so a little white always shows. Values above 1
     * are kept as given.
     */
    public void setWhiteLength(float whiteLength) {
        this.whiteRatio = whiteLength;
        if (this.whiteRatio <= 0.05) {
            this.whiteRatio = 0.05f;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text is white up to whiteRatio of the width and takes the progress text color after it
        gradient = new LinearGradient(0, 0, (float)getWidth() * whiteRatio, 0,
                new int[]{ Color.WHITE, getResources().getColor(R.drawable.download_progress_text)},
                new float[]{0.99f, 1}, Shader.TileMode.CLAMP);
        // With colour stops at 0.99 and 1, the colour changes sharply. For width 200 and ratio 0.4
        // the gradient ends at x 80, stays white up to about 79, and CLAMP keeps the second colour
        // past 80.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            paint.setShader(gradient);
        } else {
            paint.setColor(Color.BLACK);
        }
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.download_progress_text_size));
        int textWidth = (int) paint.measureText(displayText);
        // Centres the text by halving the spare width; e.g. width 200 and text width 60 give left
        // 70.
        int left = (getWidth() - textWidth) >> 1;
        canvas.save();
        canvas.drawText(displayText, left, (float) getResources().getDimensionPixelSize(R.dimen.download_progress_text_y), paint);

        try {
            canvas.restore();
        } catch (Throwable t) {
        }
    }
}
