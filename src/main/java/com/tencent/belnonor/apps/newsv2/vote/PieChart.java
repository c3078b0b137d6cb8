/*
 * Draws a ring-shaped pie indicator. onDraw paints three shapes in order: a full disc in the
 * background colour, a wedge in the sweep colour from startAngle across sweepAngle degrees, then a
 * disc in the centre colour inset by ringPadding. The inset disc covers the middle, so only a ring
 * remains. setAngle and setColors only store values and do not invalidate, so the new values
 * appear on the next draw. onMeasure records the measured size, and the drawing rectangles are
 * built from it the first time the view draws.
 */
package com.tencent.belnonor.apps.newsv2.vote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import common.display.ScreenUtil;
import com.tencent.wscl.wslib.platform.FileLog;

public class PieChart extends View {

    public static final String TAG = PieChart.class.getSimpleName();

    public static int SELECTED_PRIMARY_COLOR = 0xff2289ff;

    public static int SELECTED_SECONDARY_COLOR = 0xffb7d9ff;

    public static int SELECTED_CENTER_COLOR = 0xffffffff;

    public static int UNSELECTED_PRIMARY_COLOR = 0xffb8b8b8;

    public static int UNSELECTED_SECONDARY_COLOR = 0xffd6d6d6;

    /**
     * Canvas degrees: 0 is at three o'clock and positive values turn clockwise. VoteBlock passes
     * -90 so the wedge starts at twelve o'clock.
     */
    private float startAngle;

    private float sweepAngle;

    /**
     * Built once in onDraw and then kept, so a later change of size does not resize the drawing.
     */
    RectF outerRect = null;

    /**
     * outerRect inset by ringPadding on every side, which gives the centre disc.
     */
    RectF innerRect = null;

    private int sweepColor = SELECTED_PRIMARY_COLOR;

    private int backgroundColor = SELECTED_SECONDARY_COLOR;

    private int centerColor = SELECTED_CENTER_COLOR;

    /**
     * The ring's thickness, because the centre disc is inset by this amount.
     */
    private int ringPadding = ScreenUtil.dpToPx(7.0F);

    /**
     * Used until onMeasure replaces it with the measured width.
     */
    private int viewWidth = ScreenUtil.dpToPx(55.0F);

    private int viewHeight = ScreenUtil.dpToPx(55.0F);

    private Paint paint =  new Paint();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        FileLog.logInfo(TAG, "PiChart");
        init();
    }

    private void init() {
        FileLog.logInfo("", "init");
    }

    /**
     * Does not call invalidate; VoteBlock sets the angles while binding a row, before that row is
     * drawn.
     */
    public void setAngle(float startAngle, float sweepAngle){
        FileLog.logInfo(TAG, "setAngle " + startAngle +  " " + sweepAngle);
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    public void setColors(int sweepColor, int backgroundColor, int centerColor){
        this.sweepColor = sweepColor;
        this.backgroundColor = backgroundColor;
        this.centerColor = centerColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the default measuring and records the result for the rectangles that onDraw
        // builds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 110 px square with a ringPadding of 14 px gives an innerRect from 14 to 96,
        // which leaves a ring 14 px wide.
        if (innerRect == null){
            innerRect = new RectF(ringPadding, ringPadding, viewWidth-ringPadding, viewHeight-ringPadding);
        }

        if (outerRect == null){
            outerRect = new RectF(0, 0, viewWidth, viewHeight);
        }

        // The order matters. If the centre disc were drawn before the wedge, the wedge would cover
        // it and the view would show a filled pie instead of a ring.
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(backgroundColor);
        canvas.drawArc(outerRect, 0, 360, true, paint);

        paint.setColor(sweepColor);
        // useCenter true makes the wedge a slice that reaches the centre. A sweepAngle of 0 draws
        // nothing, so only the background ring shows.
        canvas.drawArc(outerRect, startAngle, sweepAngle, true, paint);

        paint.setColor(centerColor);
        canvas.drawArc(innerRect, 0, 360, true, paint);

    }
}
