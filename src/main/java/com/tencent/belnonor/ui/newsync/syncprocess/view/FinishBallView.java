/*
 * Draws six dots of fixed size at fixed design positions and animates them as a burst. The view
 * starts invisible. startAnimation shows it, scales it from 0.4 to full size, then fades it to
 * transparent. Measurement makes the view square with the parent-given width as its side, so the
 * positions stay aligned as long as the width matches the design.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import common.display.ScreenUtil;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * 同步完成的彩球动画
 */
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FinishBallView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixel coordinates from the view's top-left corner, converted once when the class loads.
     */
    private static final int[][] ballPositions =
            {{ScreenUtil.designWidthToPx(77), ScreenUtil.designWidthToPx(74),},
             {ScreenUtil.designWidthToPx(17), ScreenUtil.designWidthToPx(157),},
             {ScreenUtil.designWidthToPx(63), ScreenUtil.designWidthToPx(208),},
             {ScreenUtil.designWidthToPx(294), ScreenUtil.designWidthToPx(278),},
             {ScreenUtil.designWidthToPx(290), ScreenUtil.designWidthToPx(151),},
             {ScreenUtil.designWidthToPx(306), ScreenUtil.designWidthToPx(105),}};

    /**
     * With round caps, each width is the dot's diameter. The array length sets how many dots
     * onDraw paints.
     */
    private static final int[] ballStrokeWidths =
            {ScreenUtil.designWidthToPx(7.9f), ScreenUtil.designWidthToPx(16.4f),
             ScreenUtil.designWidthToPx(6.15f), ScreenUtil.designWidthToPx(7.9f),
             ScreenUtil.designWidthToPx(6.15f), ScreenUtil.designWidthToPx(18.4f)};

    /**
     * onDraw alternates these two colours by index parity.
     */
    private static final int[] ballColors =
            {0xB2B3FF72,
             0x4CFFFFFF};

    /**
     * 构造器
     * @param context
     */
    public FinishBallView(Context context) {
        super(context);
        setupPaint();
    }

    /**
     * 构造器
     * @param context
     * @param attrs
     */
    public FinishBallView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupPaint();
    }

    /**
     * 构造器
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public FinishBallView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPaint();
    }

    /**
     * 启动paint
     */
    private void setupPaint() {
        // Hidden until startAnimation.
        setVisibility(INVISIBLE);
        // A hardware layer is requested only above API 15, and paint is also the layer's paint.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setLayerType(LAYER_TYPE_HARDWARE, paint);
        }
        // The round cap is what makes drawPoint render circles instead of squares.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 测量view大小
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the view becomes a square whose side is
        // the resolved width.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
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
            paint.setColor(ballColors[i % 2]);
            paint.setStrokeWidth(ballStrokeWidths[i]);
            // x is shifted right by the dot's own width, but y is not.
            canvas.drawPoint(ballPositions[i][0] + ballStrokeWidths[i], ballPositions[i][1], paint);
        }
    }

    /**
     * 启动彩球动画
     */
    public void startAnimation() {
        setVisibility(VISIBLE);

        ObjectAnimator scaleX320 = ObjectAnimator.ofFloat(this, View.SCALE_X, 0.4f, 1.0f);

        ObjectAnimator scaleY320 = ObjectAnimator.ofFloat(this, View.SCALE_Y, 0.4f, 1.0f);

        ObjectAnimator alpha317 = ObjectAnimator.ofFloat(this, View.ALPHA, 1.0f, 0.0f);

        AnimatorSet set =  new AnimatorSet();
        // The scale X and scale Y animators run together, and the fade runs after them.
        // setDuration on the set applies 150 ms to each child, about 300 ms in all. The view ends
        // transparent but still VISIBLE.
        set.play(scaleX320).with(scaleY320).before(alpha317);
        set.setDuration(150);
        set.start();
    }
}
