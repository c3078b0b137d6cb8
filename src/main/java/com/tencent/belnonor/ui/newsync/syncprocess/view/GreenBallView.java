/*
 * Paints three dots of one colour, each a different size, at fixed design positions. The view is
 * square with the parent-given width as its side. It starts invisible and stays so until a caller
 * changes its visibility, and nothing here animates it.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import common.display.ScreenUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Random;

/**
 * 同步中的绿色系彩球
 */
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class GreenBallView extends View {
    private Random random = new Random();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixel coordinates from the top-left corner; indexes match ballStrokeWidths, whose length
     * drives onDraw.
     */
    private static final int[][] ballPositions =
            {{ScreenUtil.designWidthToPx(48), ScreenUtil.designWidthToPx(94),},
             {ScreenUtil.designWidthToPx(313), ScreenUtil.designWidthToPx(241),},
             {ScreenUtil.designWidthToPx(68), ScreenUtil.designWidthToPx(282),}};

    private static final int[] ballStrokeWidths =
            {ScreenUtil.designWidthToPx(20), ScreenUtil.designWidthToPx(16),
             ScreenUtil.designWidthToPx(7.45f)};

    /**
     * 构造器
     * @param context
     */
    public GreenBallView(Context context) {
        super(context);
        setupPaint();
    }

    /**
     * 构造器
     * @param context
     * @param attrs
     */
    public GreenBallView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupPaint();
    }

    /**
     * 构造器
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public GreenBallView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPaint();
    }

    /**
     * 启动paint
     */
    private void setupPaint() {
        // Starts hidden; the class itself never makes the view visible.
        setVisibility(INVISIBLE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // A hardware layer is requested only above API 15, with paint as the layer paint.
            setLayerType(LAYER_TYPE_HARDWARE, paint);
        }
        // A single colour is set once here, since onDraw changes only the stroke width.
        paint.setColor(0xB2B3FF72);
        // The round cap makes each drawPoint a circle with the stroke width as its diameter.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 测量view大小
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        // The width spec is used for the height as well, so the measured view is a width-by-width
        // square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * 绘制view
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < ballStrokeWidths.length; ++i) {
            paint.setStrokeWidth(ballStrokeWidths[i]);
            // Unlike FinishBallView, the stored x is used as is, with no stroke-width shift.
            canvas.drawPoint(ballPositions[i][0], ballPositions[i][1], paint);
        }
    }

}
