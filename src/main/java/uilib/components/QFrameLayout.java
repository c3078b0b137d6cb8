/*
 * A FrameLayout that keeps its context and hands every posted Runnable, together with this view,
 * to SafeRunnables.wrap before queuing it.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import safety.SafeRunnables;

public class QFrameLayout extends FrameLayout{

    protected Context context;
    
    public QFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    @Override
    public boolean post(Runnable action) {
        return super.post(SafeRunnables.wrap(action, this));
    }
}
