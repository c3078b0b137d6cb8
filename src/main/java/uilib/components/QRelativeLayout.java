/*
 * A RelativeLayout that keeps its Context for subclasses and routes every posted runnable through
 * SafeRunnables.wrap with itself before queuing it.
 */
package uilib.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import safety.SafeRunnables;

public class QRelativeLayout extends RelativeLayout {

    /**
     * Protected so subclasses can read the construction context directly.
     */
    protected Context context;
    public QRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public QRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public QRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void setBackgroundDrawable(Drawable d) {

        super.setBackgroundDrawable(d);
    }

    @Override
    public boolean post(Runnable runnable) {
        return super.post(SafeRunnables.wrap(runnable, this));
    }
}
