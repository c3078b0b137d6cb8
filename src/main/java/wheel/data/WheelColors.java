/*
 * Holds the line color that WheelDividerDrawable falls back to when the style's lineColor is -1.
 */
package wheel.data;

import android.graphics.Color;

public class WheelColors {
    // 默认的分割线颜色 亮蓝
    public static final int DEFAULT_LINE_COLOR = Color.parseColor("#83cde6");
}
