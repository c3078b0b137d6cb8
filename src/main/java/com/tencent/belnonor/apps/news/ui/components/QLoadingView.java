/*
 * Draws a hexagon outline whose stroke uses a sweep gradient running from fully transparent to
 * translucent black, and spins that gradient to show a loading indicator. setLoadingViewByType
 * fixes the view size, centre and hexagon path, then starts the animation. Each onDraw rotates the
 * gradient 6 degrees and, while spinning is set, calls invalidate to request the next frame.
 * onMeasure reports only the size picked by type. Detaching from the window clears the flag, so
 * the redraw loop stops.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

public class QLoadingView extends QView {
    private static final String TAG = "QLoadingView";

    //渐变旋转的角度
    int angle = 0;

    Matrix matrix;

    private int centerX;
    private int centerY;
    private Context viewContext;
    private SweepGradient gradient;
    private Paint paint;
    private Path path;

    private static final float SQRT3 = (float) Math.sqrt(3);

    private volatile boolean spinning = false;
    private int width;
    private int height;

    private int loadingType;



    public QLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewContext = context;
        matrix = new Matrix();
        initView();
        setLoadingViewByType(1);
    }

    /**
     * Adds 0.5 before truncating, so the result is rounded to the nearest pixel; e.g. 2dp at
     * density 1.5 gives 3.5, which becomes 3.
     */
    public static int dipToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }

    private void initView(){
        path = new Path();
        paint = new Paint();
        paint.setStrokeWidth(dipToPx(viewContext, 2.0F));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // The gradient is centred at 0,0 because onDraw first moves the canvas origin to the view
        // centre, so it sweeps around the hexagon's centre.
        gradient = new SweepGradient(0f, 0f, 0x0, 0x33000000);
        paint.setShader(gradient);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs from the parent are overridden: the size always comes from the width
        // and height set in setLoadingViewByType.
        this.setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.translate(centerX, centerY);
        // The path stays fixed; rotating the shader's local matrix by angle is what makes the
        // gradient appear to spin.
        matrix.setRotate(angle);
        gradient.setLocalMatrix(matrix);

        canvas.drawPath(path, paint);

        //步进角度
        angle += 6;
        // 6 degrees per frame gives 60 frames per full turn; angle is reset once it reaches 360.
        if(angle >= 360){
            angle = 0;
        }

        if (spinning){
            // Calling invalidate from inside onDraw schedules the next frame, so the loop keeps
            // running until stopAnimation clears spinning.
            invalidate();
        }
    }

    //创建六边形Path
    private Path createShapePath(int r) {
        // Vertices sit on a circle of radius r with points at top and bottom; r / 2 is integer
        // division, so with r = 33 the side vertices are at y = ±16 and x = ±28.58.
        Path shapePath = new Path();
        //a为正六边形的边心距，r为外接圆半径
        float a = SQRT3 * r / 2;
        shapePath.moveTo(0, r);
        shapePath.lineTo(-a, r / 2);
        shapePath.lineTo(-a, 0 - r / 2);
        shapePath.lineTo(0, 0 - r);
        shapePath.lineTo(a, 0 - r / 2);
        shapePath.lineTo(a, r / 2);
        shapePath.close();
        return shapePath;
    }


    /**
     * 开始动画
     * */
    public void startAnimation() {
        // spinning is volatile and postInvalidate may be called off the UI thread, so starting the
        // animation works from any thread.
        spinning = true;
        postInvalidate();
    }

    /**
     * 停止动画
     */
    public void stopAnimation(){
        // Only clears the flag; the frame being drawn still completes, but it requests no further
        // frame.
        spinning = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    public void setLoadingViewByType(int type){
        loadingType = type;
        // A type other than 1, 2 or 3 keeps the previous width and height, yet the path is still
        // rebuilt and the animation restarted.
        switch (type) {
            case 1:
                width = dipToPx(viewContext, 38.0F);
                height = width;
                break;
            case 2:
                width = dipToPx(viewContext, 26.0F);
                height = width;
                break;
            case 3:
                width = dipToPx(viewContext, 26.0F);
                height = width;
                break;
        }
        centerX = width / 2;
        centerY = height / 2;
        int r = (centerX > centerY) ? centerY : centerX;
        // Takes the smaller half-side and pulls it in by 5 px; e.g. a 76 px view gives centre 38
        // and r = 33.
        r = r - 5;
        path = createShapePath(r);

        //启动渲染动画
        startAnimation();
    }
}
