/*
 * Draws a fixed-size check mark: a stroked circle with a two-segment tick centred inside it. All
 * sizes are given in design units and converted to pixels through ScreenUtil.
 */
package com.tencent.belnonor.ui.syncinit.finishwithautobackupguide;

import common.display.ScreenUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class TickView extends View {
  /**
   * One anti-aliased paint per view, reconfigured at the start of every draw.
   */
  private Paint paint;
  private static final int tickColor = Color.parseColor("#FF3CCA81");
  /**
   * Static sizes are converted once, when the class is loaded, using the conversion in force at
   * that moment.
   */
  private static final int strokeWidth = ScreenUtil.designWidthToPx(10);
  private static final int circleRadius = ScreenUtil.designWidthToPx(75);
  /**
   * Bounding box of the tick; its half sizes are used to centre the tick on the circle.
   */
  private static final int tickWidth = ScreenUtil.designWidthToPx(81);
  private static final int tickHeight = ScreenUtil.designWidthToPx(55);
  /**
   * Tick points relative to the bounding box's top-left corner: down from start to mid, then up to
   * end.
   */
  private static final int tickStartX = ScreenUtil.designWidthToPx(9);
  private static final int tickStartY = ScreenUtil.designWidthToPx(26);
  private static final int tickMidX = ScreenUtil.designWidthToPx(32);
  private static final int tickMidY = ScreenUtil.designWidthToPx(52);
  private static final int tickEndX = ScreenUtil.designWidthToPx(79);
  private static final int tickEndY = ScreenUtil.designWidthToPx(8);


  public TickView(Context context) {
    super(context);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  public TickView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  public TickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int mode = MeasureSpec.getMode(widthMeasureSpec);
    int mode2 = MeasureSpec.getMode(heightMeasureSpec);
    if (mode == MeasureSpec.UNSPECIFIED) mode = MeasureSpec.EXACTLY;
    if (mode2 == MeasureSpec.UNSPECIFIED) mode2 = MeasureSpec.EXACTLY;
    // Both sides are forced to 170 design units whatever size the parent offers. Only the parent's
    // measure modes are kept, except that an unspecified mode is treated as exact.
    int size = ScreenUtil.designWidthToPx(170);
    super.onMeasure(MeasureSpec.makeMeasureSpec(size, mode), MeasureSpec.makeMeasureSpec(size, mode2));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Half the width is used for both axes, so the drawing is centred only when the view is
    // square; onMeasure gives both sides the same size.
    int edge = getWidth() >> 1;

    paint.setStyle(Paint.Style.STROKE);
    // Round caps and joins give the two tick strokes rounded ends and a smooth corner where they
    // meet.
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeWidth(strokeWidth);
    paint.setColor(tickColor);

    canvas.drawCircle(edge, edge, circleRadius, paint);
    // Center the tick inside the circle
    canvas.translate(edge - (tickWidth >> 1), edge - (tickHeight >> 1));
    canvas.drawLine(tickStartX, tickStartY, tickMidX, tickMidY, paint);
    canvas.drawLine(tickMidX, tickMidY, tickEndX, tickEndY, paint);
  }
}
