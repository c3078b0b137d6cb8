/*
 * Draws a circular progress indicator: a background ring, an optional percentage in the centre,
 * and a progress arc that starts at 12 o'clock. Style 0 draws a stroked arc with the text, and
 * style 1 draws a filled sector. The constructor reads its attributes by index from a styleable
 * array. setProgress clamps the value and calls postInvalidate, so it can be called from any
 * thread. The other setters only store values, which show at the next redraw.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.belnonor.ResourceIds;

public class RoundProgressBar extends View {
    /**
     * Kept between 0 and max by setProgress.
     */
    private int progress;
    private final Paint paint = new Paint();
    private final RectF rectF = new RectF();
    private int circleColor;
    private int circleProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    /**
     * Rejected when negative; the drawing code guards against 0.
     */
    private int max;
    private boolean textIsDisplayable;
    /**
     * 0 draws a stroked arc and allows the text, 1 draws a filled sector without text, and any
     * other value draws only the ring.
     */
    private int style;


    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indices used: 0 ring colour, 1 max, 2 text colour, 3 text size, 4 progress colour, 5
        // ring width, 6 style, 7 text flag. Defaults are a red ring, green progress and text, 15
        // px text, 5 px ring, max 100, text on and style 0.
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrsAs);
        circleColor = attributes.getColor(0, 0xFFFF0000);
        circleProgressColor = attributes.getColor(4, 0xFF00FF00);
        textColor = attributes.getColor(2, 0xFF00FF00);
        textSize = attributes.getDimension(3, 15);
        roundWidth = attributes.getDimension(5, 5);
        max = attributes.getInteger(1, 100);
        textIsDisplayable = attributes.getBoolean(7, true);
        style = attributes.getInt(6, 0);
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the width is used for both x and y, so the circle is centred only in a square view;
        // the height is never read.
        int centre = getWidth() / 2; //获取圆心的x坐标
        float centreF = centre;
        // Inset by half the stroke, so the ring's outer edge touches the view edge: width 200 and
        // ring width 10 give centre 100 and radius 95.
        int radius = (int) (centreF - roundWidth / 2); //圆环的半径
        paint.setColor(circleColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(centreF, centreF, radius, paint); //画出圆环

        if (textIsDisplayable) {
            /**
             * 画出进度百分比
             */
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体
            // Example: progress 37 of 150 gives 24.67%, which truncates to 24.
            int percent = (int) (((float) progress / (float) max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0
            float textWidth = paint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            // A 0% value is not drawn, and text appears only in style 0.
            if (percent != 0 && style == 0) {
                // Baseline half the text size below the centre, which roughly centres the digits
                // vertically.
                canvas.drawText(percent + "%", centreF - textWidth / 2, centreF + textSize / 2, paint);
            }
        }

        /**
         * 画出圆弧
         */
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setColor(circleProgressColor);  //设置进度的颜色
        rectF.set(centre - radius, centre - radius, centre + radius, centre + radius);  //用于定义的圆弧的形状和大小的界限
        // 设置进度是实心还是空心
        switch (style) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                // Integer sweep: progress 37 of 150 gives 360 * 37 / 150 = 88 degrees, drawn
                // clockwise from -90 (the top).
                canvas.drawArc(rectF, -90, max == 0 ? 0 : 360 * progress / max, false, paint);  //根据进度画圆弧
                break;
            case 1:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // useCenter true below closes the arc through the centre into a pie slice; nothing
                // is drawn at 0 progress or 0 max.
                if (progress != 0 && max != 0)
                    canvas.drawArc(rectF, -90, 360 * progress / max, true, paint);  //根据进度画圆弧
                break;
        }

    }

    /**
     * Shares its lock with setProgress; it neither clamps the stored progress nor redraws.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped, e.g. 120 with max 100 stores 100.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
    }

    public void setStyle(int style) {
        this.style = style;
    }

}
