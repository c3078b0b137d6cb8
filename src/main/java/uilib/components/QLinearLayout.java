/*
 * A LinearLayout that keeps its context and passes each posted Runnable, with this view, through
 * SafeRunnables.wrap before queuing it. QInclude, the QEmptyDialog content and the QInfoTipsBar
 * action area build on it.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import safety.SafeRunnables;

public class QLinearLayout extends LinearLayout{

    protected Context context;
    
    public QLinearLayout(Context context) {
        super(context);
        this.context = context;
    }
    
    public QLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    @Override
    public boolean post(Runnable action) {
        return super.post(SafeRunnables.wrap(action, this));
    }
}
