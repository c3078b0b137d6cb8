/*
 * Draws a result badge: faint concentric white rings, a white centre disc, a shrinking gradient
 * disc, then either a green tick or an orange exclamation mark drawn stroke by stroke. Two
 * per-mille values drive the drawing. circleProgress sets the gradient disc's radius, and
 * tickProgress both fades the rings and advances the mark. animateIn picks tick or exclamation
 * mark and animates both values through their setters with a short pulse in scale, calling the
 * optional listener when the mark starts and when the whole set ends. onMeasure makes the view
 * square and moves its top margin so it centres on a shared card offset.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.newsync.syncmain.SyncMainFragment;
import com.tencent.wscl.wslib.platform.FileLog;
import common.display.ScreenUtil;
import prefs.SharedPrefsSettings;

/**
 * 结果圆圈及圆内打勾或感叹号的动画视图。
 *
 */
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CircleView extends View {
    private static final int strokeWidthPx = ScreenUtil.designWidthToPx(1); //线条宽度

    /**
     * These colours are static, so an override read in onDraw changes them for every instance.
     */
    private static int startColor = Color.parseColor("#0053FF"); // #0053FF 进度圆起始颜色，蓝色
    private static int endColor = Color.parseColor("#1794FF"); // #1794FF  进度圆结束颜色，蓝色
    private static final int greenColor = Color.parseColor("#FF3CCA81"); //打勾颜色，绿色
    private static final int orangeColor = Color.parseColor("#FFFFB950"); //感叹号颜色，橙色

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); //抗锯齿画笔
    private LinearGradient gradient;

    /*
     * 以下为根据设计稿算出的半径尺寸(dp)
     */
    private static final int outerRadius = ScreenUtil.designWidthToPx(103);
    private static final int middleRadius = ScreenUtil.designWidthToPx(97);
    private static final int innerRingRadius = ScreenUtil.designWidthToPx(91);
    private static final int centerCircleRadius = ScreenUtil.designWidthToPx(85);

    //实心进度圆
    private static final int gradientRadius = ScreenUtil.designWidthToPx(80);
    private static final int markStrokeWidth = ScreenUtil.designWidthToPx(10); //打勾线宽，单位：dp
    private static final int markBoxWidth = ScreenUtil.designWidthToPx(81);//打勾区域的宽度，单位dp
    private static final int markBoxHeight = ScreenUtil.designWidthToPx(55);//打勾区域的高度，单位dp

    //打勾三个端点在打勾区域内的横纵坐标，单位：dp
    private static final int markStartX = ScreenUtil.designWidthToPx(9);
    private static final int markStartY = ScreenUtil.designWidthToPx(26);
    private static final int markMidX = ScreenUtil.designWidthToPx(32);
    private static final int markMidY = ScreenUtil.designWidthToPx(52);
    private static final int markEndX = ScreenUtil.designWidthToPx(79);
    private static final int markEndY = ScreenUtil.designWidthToPx(8);

    private static final int lineStrokeWidth = ScreenUtil.designWidthToPx(14); //感叹号线条宽度，单位：dp
    private static final int lineLength = ScreenUtil.designWidthToPx((float) 86.5); //感叹号总长度，单位：dp
    private static final int lineExtension = ScreenUtil.designWidthToPx(51);//感叹号竖线长度，单位：dp

    /**
     * Per mille: 1000 draws the gradient disc at the full gradientRadius, 500 at half of it.
     */
    private int circleProgress = 1000; //进度圆比例（千分比）
    /**
     * Per mille of the mark drawn; at 0 no tick stroke appears and the rings keep their full
     * alpha.
     */
    private int tickProgress = 0;

    /**
     * Set by animateIn; true draws the tick and false the exclamation mark.
     */
    boolean showSuccess = true;

    public CircleView(Context context) {
        super(context);
        setupLayer();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupLayer();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayer();
    }

    /**
     * This setter is the target of the "tickProgress" property animated in animateIn, which
     * ObjectAnimator finds by its name; the same holds for setCircleProgress, so renaming either
     * breaks the animation.
     */
    public void setTickProgress(int tickProgress) {
        this.tickProgress = tickProgress;
        invalidate();
    }

    public void setCircleProgress(int circleProgress) {
        this.circleProgress = circleProgress;
        invalidate();
    }


    private void setupLayer() { //API 16 及以上使用硬件层
        // Greater than ICE_CREAM_SANDWICH_MR1 means API 16 and up; below that the view keeps its
        // default layer type.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec's size for AT_MOST and EXACTLY, but 0 for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        // This EXACTLY spec of the measured width is passed for both dimensions below, so the
        // final size is width by width.
        int childWidth = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY);
        FileLog.logInfo(this.toString(), "onMeasure width=" + MeasureSpec.getSize(childWidth) + " " + getDefaultSize(0, childWidth) + " height=" + MeasureSpec.getSize(childWidth) + " " + getDefaultSize(0, childWidth));
        // The cast requires the parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // Top margin plus half the width equals the card offset plus the toolbar height, which
        // centres the view vertically on that point.
        layoutParams.topMargin = SyncMainFragment.cardTopOffset -
                MeasureSpec.getSize(childWidth) / 2 + (int) getContext().getResources().getDimension(R.dimen.belnonor_home_page_tool_bar_height);
        setLayoutParams(layoutParams);

        // Passing the same exact spec twice records a square measured size.
        super.onMeasure(childWidth, childWidth);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //圆心坐标
        int r = getWidth() >> 1;
        FileLog.logInfo(this.toString(), "r(width/2)=" + r);
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        //线宽1dp
        paint.setStrokeWidth(strokeWidthPx);
        // drawRings only changes alpha, so the white colour, stroke style and 1-unit width set
        // above apply to all three rings.
        drawRings(canvas, r);
        // Alpha is restored because drawRings leaves it at the innermost ring's faded value.
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(r, r, centerCircleRadius, paint); //画圆，内圆

        // The override applies only when the flag is true and both stored colours are non-zero; 0
        // counts as unset.
        if (SharedPrefsSettings.getInstance().getBoolean("S_M_S_C_E", false)
                && SharedPrefsSettings.getInstance().getInt("S_M_S_C_S_C", 0) != 0
                && SharedPrefsSettings.getInstance().getInt("S_M_S_C_E_C", 0) != 0) {
            startColor = SharedPrefsSettings.getInstance().getInt("S_M_S_C_S_C", 0);
            endColor = SharedPrefsSettings.getInstance().getInt("S_M_S_C_E_C", 0);
        }
        // The gradient is built on the first draw and then reused, so colours or sizes that change
        // later do not reach it.
        if (gradient == null) { //进度圆渐变色设置
            gradient = new LinearGradient(r - gradientRadius, r - gradientRadius, gradientRadius + r, gradientRadius + r, endColor, startColor, Shader.TileMode.CLAMP);
        }
        paint.setShader(gradient);
        // Integer math: circleProgress 500 gives half of gradientRadius, and the value 1 that
        // animateIn ends on gives gradientRadius / 1000, rounded down.
        canvas.drawCircle(r, r, gradientRadius * circleProgress / 1000, paint); //进度圆
        // The shader is cleared and round caps and joins are set, so the mark strokes draw in a
        // flat colour with rounded ends.
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        //根据结果画勾或感叹号
        if (showSuccess) {
            drawCheckMark(canvas, r);
        } else {
            drawOrangeLine(canvas, r);
        }
    }

    /**
     * 画圆心圆外环边线
     *
     */
    private void drawRings(Canvas canvas, int r) {
        //画圆心外环边线
        paint.setAlpha(25 * (1000 - tickProgress) / 1000);
        // The alpha set above fades with tickProgress: base 25 becomes 12 at tick 500 and 0 at
        // tick 1000. The middle and inner rings use bases 51 and 76, so inner rings stay more
        // opaque.
        canvas.drawCircle(r, r, outerRadius, paint);
        paint.setAlpha(51 * (1000 - tickProgress) / 1000);
        canvas.drawCircle(r, r, middleRadius, paint);
        paint.setAlpha(76 * (1000 - tickProgress) / 1000);
        canvas.drawCircle(r, r, innerRingRadius, paint);
    }

    /**
     * 画感叹号：前半段画竖线，后半段补上底部的点
     */
    private void drawOrangeLine(Canvas canvas, int r) {
        paint.setColor(orangeColor);
        paint.setStrokeWidth(lineStrokeWidth);
        // First half: the bar grows down from the top, and tick 250 draws half of lineExtension.
        if (tickProgress <= 500) { //画线
            canvas.drawLine(r, r - (lineLength >> 1), r, r - (lineLength >> 1) + lineExtension * tickProgress / 500, paint);
        } else {
            // Second half: the full bar plus a 1-pixel line at the bottom end, which the round cap
            // set in onDraw turns into a dot.
            canvas.drawLine(r, r - (lineLength >> 1), r, r - (lineLength >> 1) + lineExtension, paint);
            canvas.drawLine(r, r + (lineLength >> 1), r, r + (lineLength >> 1) + 1, paint);

        }
    }

    /**
     * 画打勾，分为两个阶段：前半段画左边短线，后半段画右边长线
     */
    private void drawCheckMark(Canvas canvas, int r) {
        paint.setColor(greenColor);
        paint.setStrokeWidth(markStrokeWidth);
        // Moves the origin to the top-left of a mark box centred on (r, r), so the mark
        // coordinates below are box-relative.
        canvas.translate(r - (markBoxWidth >> 1), r - (markBoxHeight >> 1));
        if (tickProgress == 0) {
            return;
        } else {

            if (tickProgress <= 500) {
                // The short stroke grows from the start point toward the middle point by
                // tickProgress / 500, so tick 250 reaches halfway.
                canvas.drawLine(markStartX, markStartY, markStartX + ((markMidX - markStartX) * tickProgress / 500),
                        markStartY + ((markMidY - markStartY) * tickProgress / 500), paint);
            } else {
                //画两条线
                canvas.drawLine(markStartX, markStartY, markMidX,
                        markMidY, paint);
                // The long stroke grows from the middle point to the end by (tickProgress - 500) /
                // 500; at 1000 the tick is complete.
                canvas.drawLine(markMidX, markMidY,
                        markMidX + ((markEndX - markMidX) * (tickProgress - 500) / 500), markMidY + ((markEndY - markMidY) * (tickProgress - 500) / 500), paint);

            }
        }
    }

    /**
     * Callbacks for animateIn: onAnimationStart2 fires when the mark starts drawing, and
     * onAnimationEnd2 fires when the whole set ends.
     */
    public interface AnimationListener {

        void onAnimationStart2();

        void onAnimationEnd2();
    }

    public void animateIn(@Nullable final AnimationListener listener, boolean showSuccess) {
        this.showSuccess = showSuccess;
        // Scale dips to 0.8 and back over 300 ms, alongside the 150 ms shrink of the disc.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, View.SCALE_X, 1, 0.8f, 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1, 0.8f, 1);
        scaleXAnimator.setDuration(300);
        scaleYAnimator.setDuration(300);

        // Shrinks the gradient disc from full size to nearly nothing in 150 ms.
        ObjectAnimator circleProgressAnimator = ObjectAnimator.ofInt(this, "circleProgress", 1000, 1); //进度圆动画
        circleProgressAnimator.setDuration(150);

        ObjectAnimator tickProgressAnimator = ObjectAnimator.ofInt(this, "tickProgress", 1, 1000); // 打勾动画
        // The accelerating interpolator draws the mark slowly at first and fastest at its end.
        tickProgressAnimator.setInterpolator(new AccelerateInterpolator(2.5f));
        tickProgressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart2();
                }
            }
        });
        tickProgressAnimator.setDuration(150);

        AnimatorSet animatorSet = new AnimatorSet();
        // before() is relative to circleProgressAnimator, so the mark starts at 150 ms while the
        // 300 ms scale still runs; both finish at 300 ms, when the set's end listener fires.
        animatorSet.play(circleProgressAnimator).with(scaleXAnimator).with(scaleYAnimator).before(tickProgressAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd2();
                }
            }
        });//先执行进度圆的缩放动画，随后在圆内执行打勾的动画
        animatorSet.start();
    }

}
