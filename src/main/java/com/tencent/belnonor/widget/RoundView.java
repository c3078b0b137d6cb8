/*
 * Draws a filled circle, optionally shaded with a linear color gradient along a diameter at a set
 * angle. The two-argument constructor reads the angle, colors and reference sizes from XML.
 * onMeasure picks the view size, possibly scaled by the ratio of ScreenUtil.getWidthScale() to
 * ScreenUtil.getDensity(), and records the radius and centre that onDraw uses. With the other
 * constructors these attributes all stay 0.
 */
package com.tencent.belnonor.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import common.display.ScreenUtil;
import com.tencent.belnonor.ui.R;

/**
 * 显示渐变色圆形
 */
public class RoundView extends View {

    private LinearGradient gradient;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius, centerX, centerY;

    private double angle;
    private int startColor, endColor;
    private float layoutWidth, layoutHeight;

    public RoundView(Context context) {
        super(context);
    }

    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        angle = a.getInteger(R.styleable.RoundView_RoundView_angle, 0);
        startColor = a.getColor(R.styleable.RoundView_RoundView_gradient_startColor, 0xffffffff);
        endColor = a.getColor(R.styleable.RoundView_RoundView_gradient_endColor, 0xffffffff);
        layoutWidth = a.getLayoutDimension(R.styleable.RoundView_RoundView_layout_width, -3); //-3说明没有设置width
        layoutHeight = a.getLayoutDimension(R.styleable.RoundView_RoundView_layout_height, -3); //-3说明没有设置height

        a.recycle();
    }

    public RoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    //按实际尺寸与参照尺寸的比例缩放控件大小，并计算圆心和半径
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Layout params must already be set, as they are once the view is inside a parent. A
        // non-negative width or height there is a fixed size and takes precedence over the measure
        // spec.
        ViewGroup.LayoutParams params = getLayoutParams();

        // Here w holds the height and h the width, and the code below keeps that pairing.
        int w = params.height >= 0 ? params.height : MeasureSpec.getSize(heightMeasureSpec);
        int h = params.width >= 0 ? params.width : MeasureSpec.getSize(widthMeasureSpec);

        //没有设置尺寸或比例为1时不缩放
        if (layoutHeight == -3 && layoutWidth == -3 || ScreenUtil.getWidthScale() == ScreenUtil.getDensity()) {

            int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
            int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);

            int specWidth = MeasureSpec.makeMeasureSpec(h, specModeWidth);
            int specHeight = MeasureSpec.makeMeasureSpec(w, specModeHeight);

            // The radius is half the shorter side and the centre is the middle of the view. For
            // example, 200 px wide by 120 px high gives radius 60 and centre (100, 60).
            if(w>=h){
                radius = h >> 1;
            }else{
                radius = w >> 1;

            }

            centerX = h >> 1;
            centerY = w >> 1;

            super.onMeasure(specWidth, specHeight);
        } else {//按比例缩放宽高

            int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
            int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
            // Only fixed sizes are scaled, by getWidthScale()/getDensity(); a size taken from the
            // spec is kept as is. For example, a 300 px width with values 2.0 and 3.0 becomes 200
            // px.
            int realPxWidth = params.width >= 0 ? (int) (h * ScreenUtil.getWidthScale() / ScreenUtil.getDensity()) : h;
            int realPxHeight = params.height >= 0 ? (int) (w * ScreenUtil.getWidthScale() / ScreenUtil.getDensity()) : w;
            int specWidth = MeasureSpec.makeMeasureSpec(realPxWidth, specModeWidth);
            int specHeight = MeasureSpec.makeMeasureSpec(realPxHeight, specModeHeight);
            if(realPxHeight>=realPxWidth){
                radius = realPxWidth >> 1;
            }else{
                radius = realPxHeight >> 1;

            }
            centerX = realPxWidth >> 1;
            centerY = realPxHeight >> 1;

            super.onMeasure(specWidth, specHeight);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(startColor);

        //只有和开始的位置的颜色不一致时，才做渐变的处理
        if (startColor != endColor) {
            //渐变只创建一次
            if (gradient == null) {

                // The gradient runs from one end of a diameter to the other, at angle degrees from
                // the positive x axis. With angle 0, centre (100, 60) and radius 60, it goes from
                // (40, 60) to (160, 60), with the start color on the left. Because the y axis
                // points down, 90 puts the start color at the top.
                double radian = Math.toRadians(angle);
                double x = radius * Math.cos(radian);
                double y = radius * Math.sin(radian);
                double positiveX = centerX + x;
                double positiveY = centerY + y;
                double nagativeX = centerX - x;
                double nagativeY = centerY - y;

                // Later measurements that change the radius or centre do not rebuild it.
                gradient = new LinearGradient((float) nagativeX, (float) nagativeY, (float) (positiveX), (float) (positiveY), startColor, endColor, Shader.TileMode.CLAMP);

            }
            paint.setShader(gradient);
        } else {
            paint.setColor(startColor);
        }
        canvas.drawCircle(centerX, centerY, radius, paint);

    }

}
