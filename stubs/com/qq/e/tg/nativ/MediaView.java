// Stand-in for com.qq.e.tg.nativ.MediaView of the GDT ads SDK (not served by any registry): the
// view an ad video plays in.
package com.qq.e.tg.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
