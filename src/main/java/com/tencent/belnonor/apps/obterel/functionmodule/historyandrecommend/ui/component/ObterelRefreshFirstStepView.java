/*
 * Draws a logo bitmap centred in the view and turned by an angle that follows pull progress, as a
 * pull-to-refresh indicator. Each constructor loads the bitmap. onMeasure sizes the view from the
 * bitmap when the parent allows it, and onSizeChanged records the size used for centring. onDraw
 * builds a rotated copy on every draw. setCurrentProgress only stores the angle, so the view must
 * be redrawn for a new value to show.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.belnonor.R;

/**
 * 软件盒下拉刷新控件
 *
 */
public class ObterelRefreshFirstStepView extends View {
    public ObterelRefreshFirstStepView(Context context) {
        super(context);
        loadBitmap(context);
    }

    public ObterelRefreshFirstStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmap(context);
    }

    public ObterelRefreshFirstStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmap(context);
    }

    /**
     * rotation is in degrees at 100 per unit of progress; viewWidth and viewHeight stay zero until
     * the first onSizeChanged.
     */
    private Bitmap bitmap;
    private float rotation;
    private int viewWidth;
    private int viewHeight;

    private void loadBitmap(Context context) {
        Bitmap mogenLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.obterel_load);
        bitmap = Bitmap.createBitmap(mogenLogo);
    }

    /**
     * 在对自定义的View进行测量的时候，系统会将我们的View的测量过程的三种模式传递给我们：
     * MesureSpec.EXACTLY、MeasureSpec.AT_MOST、MeasureSpec.UNSPECIFIED
     **/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * 得到测量的宽
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        switch(specMode){
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            // Uses the bitmap width but never more than the parent allows; e.g. a 120px logo under
            // an AT_MOST 80 spec measures 80.
            case MeasureSpec.AT_MOST:
                int mLogoWidth = bitmap.getWidth(); // 暂时这么写，bitmap肯定不为空
                result = Math.min(mLogoWidth, specSize);
                break;
            // With no limit the view takes the bitmap's own width.
            case MeasureSpec.UNSPECIFIED:
            default:
                int bitmapWidth = bitmap.getWidth();
                result = bitmapWidth;
                break;
        }
        return result;
    }

    /**
     * 得到测量的高
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 0;
        switch(specMode){
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            // Same rule as for the width, applied to the bitmap height.
            case MeasureSpec.AT_MOST:
                int mLogoWidth = bitmap.getHeight(); // 暂时这么写，bitmap肯定不为空
                result = Math.min(mLogoWidth, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                int bitmapHeight = bitmap.getHeight();
                result = bitmapHeight;
                break;
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Matrix matrix = new Matrix();
        // Rotates about the bitmap's centre; integer division drops half a pixel for odd sizes.
        matrix.setRotate(1.0f * rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // With a matrix, createBitmap returns a bitmap that bounds the rotated image. For angles
        // other than multiples of 90 it is larger than the source, so the offsets below use b's
        // size.
        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Example: a 200px wide view and a 141px rotated bitmap give initX = 100 - 70 = 30.
        int initX = (viewWidth / 2) - (b.getWidth() / 2);
        int initY = (viewHeight / 2) - (b.getHeight() / 2);
        canvas.drawBitmap(b, initX, initY, null);
    }

    public void setCurrentProgress(float progress) {
        // Example: progress 0.9 gives 90 degrees, and 3.6 gives a full turn.
        rotation = progress * 100;
    }
}
