/*
 * Draws the wheel background and, unless dividerStyle is 0, four horizontal lines: at the top, at
 * the bottom, and above and below the middle item slot. WheelDividerFactory passes the item height
 * as dividerStyle, so that one value both switches the lines on and spaces them.
 */
package wheel.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tencent.qqpim.apps.birthdayremind.view.wheelview.widget.WheelView;

import wheel.data.WheelColors;

public class WheelDividerDrawable extends WheelBaseDrawable {

    private Paint backgroundPaint, linePaint;
    private int itemCount;
    private int dividerStyle;

    public WheelDividerDrawable(int width, int height, WheelView.WheelViewStyle config, int itemCount, int dividerStyle) {
        super(width, height, config);
        this.itemCount = itemCount;
        this.dividerStyle = dividerStyle;
        // Runs after the superclass constructor has set config and run its own private initPaint;
        // this one builds the two paints that draw uses.
        initPaint();
    }

    private void initPaint() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(config.backgroundColor == -1 ? Color.WHITE : config.backgroundColor);
        linePaint = new Paint();
        // A lineWidth of -1 gives a default stroke of 3, and a lineColor of -1 gives the shared
        // default color.
        linePaint.setStrokeWidth(config.lineWidth == -1 ? 3 : config.lineWidth);
        linePaint.setColor(config.lineColor == -1 ? WheelColors.DEFAULT_LINE_COLOR : config.lineColor);
    }

    @Override
    public void draw(Canvas canvas) {
        // 画背景
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        // 画分割线
        if (dividerStyle != 0) {
            canvas.drawLine(0, 0, width, 0, linePaint);
            // Example: item height 50 with itemCount 5 puts the middle lines at y = 100 and 150,
            // bounding the third item; the bottom line sits at height - 1, the last pixel row.
            canvas.drawLine(0, dividerStyle * (itemCount / 2), width, dividerStyle * (itemCount / 2), linePaint);
            canvas.drawLine(0, dividerStyle * (itemCount / 2 + 1), width, dividerStyle * (itemCount / 2 + 1), linePaint);
            canvas.drawLine(0, height - 1, width, height - 1, linePaint);
        }
    }

}
