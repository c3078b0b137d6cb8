/*
 * Fills a width-by-height rectangle at the origin with the style's background color, or white when
 * that color is -1. Size and style are fixed at construction and kept for subclasses to read.
 */
package wheel.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.tencent.qqpim.apps.birthdayremind.view.wheelview.widget.WheelView;

public class WheelBaseDrawable extends Drawable {

    private Paint paint;
    protected int width, height;
    protected WheelView.WheelViewStyle config;

    public WheelBaseDrawable(int width, int height, WheelView.WheelViewStyle config) {
        this.width = width;
        this.height = height;
        this.config = config;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(config.backgroundColor == -1 ? Color.WHITE : config.backgroundColor);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, paint);
    }

    /**
     * Alpha and color-filter requests are ignored, so drawing never changes after construction.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * 0 is PixelFormat.UNKNOWN.
     */
    @Override
    public int getOpacity() {
        return 0;
    }
}
