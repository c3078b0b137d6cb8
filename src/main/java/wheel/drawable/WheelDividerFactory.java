/*
 * Creates the divider drawable, passing itemHeight as its dividerStyle, so a height of 0 gives a
 * background with no lines.
 */
package wheel.drawable;

import android.graphics.drawable.Drawable;

import com.tencent.qqpim.apps.birthdayremind.view.wheelview.widget.WheelView;

public class WheelDividerFactory {
    public static Drawable createDivider(int width, int height, WheelView.WheelViewStyle config, int itemCount, int itemHeight) {
        return new WheelDividerDrawable(width, height, config, itemCount, itemHeight);
    }
}
