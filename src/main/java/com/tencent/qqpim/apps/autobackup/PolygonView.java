/*
 * Paints a blue background and two translucent white polygons behind the children of a
 * RelativeLayout. onLayout stores the view size and derives scale factors against a 720 by 480
 * design grid, and dispatchDraw maps each polygon corner through those factors before the children
 * are drawn on top. The size and scale fields keep their default zero until a layout pass reports
 * changed bounds.
 */
package com.tencent.qqpim.apps.autobackup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class PolygonView extends RelativeLayout {
    private static final String TAG = PolygonView.class.getSimpleName();
    private Paint paint = new Paint();
    private float scaleX;
    private float scaleY;
    private int width;
    private int height;

    public PolygonView(Context context) {
        super(context);
    }

    public PolygonView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d(TAG, "onMeasure " + widthMeasureSpec + ", " + heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d(TAG, "onLayout " + changed + ", " + left + ", " + top + ", " + right + ", " + bottom);
        // Size and scale are recomputed only when the bounds changed; otherwise the values from
        // the last changed layout stay in use.
        if (changed) {
            width = right - left;
            // For example, a width of 1080 gives 1080 / 720 = 1.5, so design x 575 lands at 862.5
            // pixels.
            scaleX = (float) width / (float) 720;
            height = bottom - top;
            scaleY = (float) height / (float) 480;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        //background color
        canvas.drawColor(0xFF3885E3);

        //left block
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(575 * scaleX, 0 * scaleY);
        path.lineTo(63 * scaleX, 480 * scaleY);
        // After a layout the real height equals 480 * scaleY, so this corner matches the design
        // grid.
        path.lineTo(0, height);
        path.close();
        // Alpha 0x26 is 38 of 255, about 15 percent white over the blue.
        paint.setColor(0x26FFFFFF);
        canvas.drawPath(path, paint);

        //right block
        Path path2 = new Path();
        path2.moveTo(280 * scaleX, 0);
        // After a layout the real width equals 720 * scaleX, the grid's right edge.
        path2.lineTo(width, 0);
        path2.lineTo(720 * scaleX, 471 * scaleY);
        path2.close();
        // Alpha 0x1A is 26 of 255, about 10 percent, fainter than the left block.
        paint.setColor(0x1AFFFFFF);
        canvas.drawPath(path2, paint);

        // Called last so the children appear above both polygons.
        super.dispatchDraw(canvas);
    }
}
