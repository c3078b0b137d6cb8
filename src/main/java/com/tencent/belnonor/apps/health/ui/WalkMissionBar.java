/*
 * Horizontal progress bar drawn directly in onDraw: a blue segment up to the progress point, a
 * gray remainder, and a round cap at the left end that turns blue once progress is above zero.
 * setProgress takes a percentage and schedules a redraw; setMaxStep and setBasicStep store their
 * step values and build matching labels with a 步 suffix.
 */
package com.tencent.belnonor.apps.health.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.belnonor.R;

import common.display.ScreenUtil;

public class WalkMissionBar extends LinearLayout {

    private int maxStep = 1;
    private int basicStep = 0;
    private Paint paint = new Paint();

    public WalkMissionBar(Context context) {
        this(context, null);
    }

    public WalkMissionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WalkMissionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // LinearLayout is a ViewGroup, which skips onDraw by default; clearing this flag is what
        // makes the bar render.
        setWillNotDraw(false);
    }

    int barThickness = ScreenUtil.dpToPx(5);
    float circleRadius = ScreenUtil.dpToPx(8);
    float thumbSize = ScreenUtil.dpToPx(10);
    int sidePadding = ScreenUtil.dpToPx(26);

    private float progress = 0;

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate can be called from any thread, so progress may be updated off the main
        // thread.
        postInvalidate();
    }

    public void setMaxStep(int maxStep) {
        this.maxStep = maxStep;
        maxStepLabel = this.maxStep + "步";
    }

    public void setBasicStep(int basicStep) {
        this.basicStep = basicStep;
        basicStepLabel = this.basicStep + "步";
    }

    private RectF bounds = new RectF();

    private String basicStepLabel = "", maxStepLabel = "";

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = this.getHeight();
        float width = this.getWidth();
        float l = circleRadius;
        // The bar is barThickness tall and centred vertically, and it starts at circleRadius so
        // the left cap covers its start.
        float t = (height / 2f) - (barThickness / 2f);
        float r = this.getWidth();
        float b = (height / 2f) + (barThickness / 2f);

        // Progress is a percentage of the full view width: at width 300 and progress 40, blue runs
        // from circleRadius to 120 and gray from 120 to 300.
        float widthMid = (this.progress / 100.0f) * width;

        paint.setColor(getResources().getColor(R.color.blue2289FF));
        canvas.drawRect(l, t, widthMid, b, paint);

        paint.setColor(getResources().getColor(R.color.sync_main_text_gray));
        canvas.drawRect(widthMid, t, r, b, paint);

        if (progress > 0){
            paint.setColor(getResources().getColor(R.color.blue2289FF));
        }else {
            paint.setColor(getResources().getColor(R.color.sync_main_text_gray));
        }
        canvas.drawCircle(circleRadius, height / 2f, circleRadius, paint);
    }
}
