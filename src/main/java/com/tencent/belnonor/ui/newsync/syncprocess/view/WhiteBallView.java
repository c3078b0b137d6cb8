/*
 * Draws fourteen faint white dots at fixed positions on a square view that starts hidden.
 * Positions, sizes and alphas come from a table that a static block converts to pixels once;
 * onDraw only walks the converted table.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import static common.display.ScreenUtil.designWidthToPx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Random;

/**
 * 同步动画中的白点
 */

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class WhiteBallView extends View {

    /**
     * Each row is {x, y, dot diameter, alpha}. The first three are design units; alpha is on the 0
     * to 255 scale, so values from 11 to 21 make the dots nearly transparent.
     */
    private static final float[][] ballSpecs = {
            {302, 33, 9.7f, 21},
            {112, 42, 19.45f, 15},
            {272, 90, 19.45f, 11},
            {22, 105, 42.1f, 15},
            {112, 129, 14, 18},
            {243, 134, 22.7f, 13},
            {228, 203, 10.8f, 16},
            {116, 209, 17.3f, 13},
            {11, 224, 19.45f, 21},
            {302, 246, 31.3f, 18},
            {152, 252, 19.45f, 12},
            {66, 258, 25.9f, 21},
            {130, 314, 9.7f, 11},
            {219, 317, 8.15f, 15}
    };

    /**
     * Pixel copy of ballSpecs, filled by the static block before any instance exists.
     */
    private static final int[][] scaledBalls = new int[ballSpecs.length][4];

    static {
        for (int i = 0; i < ballSpecs.length; i++) {
            // Only the first three columns are lengths to convert. Column 3 is cast directly, so
            // row 0 keeps alpha 21 while 302, 33 and 9.7 are scaled.
            for (int j = 0; j < 3; j++) {
                scaledBalls[i][j] = designWidthToPx(ballSpecs[i][j]);
            }
            scaledBalls[i][3] = (int) ballSpecs[i][3];
        }
    }

    private Random random = new Random();

    private Paint paint;

    public WhiteBallView(Context context) {
        super(context);
        init();
    }

    public WhiteBallView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WhiteBallView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }

        // Starts INVISIBLE, so nothing shows until other code makes the view visible.
        setVisibility(View.INVISIBLE);
        paint.setColor(Color.WHITE);
        // The round cap makes drawPoint paint a circle whose diameter is the stroke width, instead
        // of a square.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width from the parent's spec, which is 0 when unspecified. That width is
        // passed as an exact size for both sides, so the view is always square at its given width.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        int size = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < scaledBalls.length; i++) {
            paint.setStrokeWidth(scaledBalls[i][2]);
            // setAlpha changes only the alpha of the paint's colour, so the dots stay white.
            paint.setAlpha(scaledBalls[i][3]);
            canvas.drawPoint(scaledBalls[i][0], scaledBalls[i][1], paint);
        }
    }
}
