/*
 * Draws one circle whose diameter is the smaller measured side, in a solid colour or with a linear
 * gradient along a set angle. Only the two-argument constructor reads attributes (angle, start and
 * end colours, and two layout-size attributes); the other constructors leave both colours and both
 * fixed sizes at 0. onMeasure takes fixed sizes from the layout params and may scale them by
 * ScreenUtil's width scale over its density. It also stores radius and centre for onDraw.
 */
package com.tencent.belnonor.ui.components;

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
import com.tencent.belnonor.R;

public class RoundView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LinearGradient gradient;
    private int radius, centerX, centerY;
    /**
     * -3 when the attribute is absent; getLayoutDimension also yields -1 or -2 for match_parent
     * and wrap_content.
     */
    private float fixedWidth;
    private float fixedHeight;
    /**
     * Gradient direction in degrees, read as an integer.
     */
    private double angle;
    private int startColor, endColor;

    public RoundView(Context context) {
        super(context);
    }

    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attribute = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        angle = attribute.getInteger(R.styleable.RoundView_RoundView_angle, 0);
        startColor = attribute.getColor(R.styleable.RoundView_RoundView_gradient_startColor, 0xFFFFFFFF);
        endColor = attribute.getColor(R.styleable.RoundView_RoundView_gradient_endColor, 0xFFFFFFFF);
        // -3 表示未设置
        fixedWidth = attribute.getLayoutDimension(R.styleable.RoundView_RoundView_layout_width, -3);
        fixedHeight = attribute.getLayoutDimension(R.styleable.RoundView_RoundView_layout_height, -3);
        attribute.recycle();
    }

    public RoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Fixed layout param sizes replace the incoming spec sizes; the spec modes are kept.
        height = params.height >= 0 ? params.height : View.MeasureSpec.getSize(heightMeasureSpec);
        width = params.width >= 0 ? params.width : View.MeasureSpec.getSize(widthMeasureSpec);
        // Scaling is skipped when neither size attribute was given, or when width scale equals
        // density, since the factor would be 1.
        if ((fixedHeight == -3 && fixedWidth == -3) || ScreenUtil.getWidthScale() == ScreenUtil.getDensity()) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, widthMode);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, heightMode);
            // Radius is half the smaller side: 200 x 150 gives radius 75 and centre (100, 75).
            if (height >= width) {
                radius = width >> 1;
            } else {
                radius = height >> 1;
            }
            centerX = width >> 1;
            centerY = height >> 1;
        } else {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            // Only fixed sizes are scaled; example: 100 px with width scale 3 and density 2
            // becomes 150 px. Sizes from match or wrap specs stay unchanged.
            width = params.width >= 0 ? (int) (width * ScreenUtil.getWidthScale() / ScreenUtil.getDensity()) : width;
            height = params.height >= 0 ? (int) (height * ScreenUtil.getWidthScale() / ScreenUtil.getDensity()) : height;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, widthMode);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, heightMode);

            if (height >= width) {
                radius = width >> 1;
            } else {
                radius = height >> 1;
            }
            centerX = width >> 1;
            centerY = height >> 1;
        }
        // View's default measuring uses the spec size for EXACTLY and AT_MOST but the suggested
        // minimum for UNSPECIFIED, while radius and centre always use the computed sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(startColor);
        // A gradient is used only when the colours differ. It is built on the first draw and
        // reused afterwards, so it keeps that draw's radius and centre.
        if (startColor != endColor) {
            if (gradient == null) {
                double tempRadian = Math.toRadians(angle);
                double x = radius * Math.cos(tempRadian);
                // The gradient runs across the circle's diameter: angle 0 goes from the left edge
                // (start colour) to the right, and 90 goes from top to bottom because screen y
                // grows downward; CLAMP keeps the end colours beyond the line.
                double y = radius * Math.sin(tempRadian);
                gradient = new LinearGradient((float) (centerX - x), (float) (centerY - y), (float) (centerX + x), (float) (centerY + y), startColor, endColor, Shader.TileMode.CLAMP);
            }
            paint.setShader(gradient);
        } else {
            paint.setColor(startColor);
        }
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
