/*
 * An ImageView that keeps its context and passes each posted Runnable, with this view, through
 * SafeRunnables.wrap before queuing it. QIconFontView and the QInfoTipsBar arrow build on it.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import safety.SafeRunnables;

public class QImageView extends ImageView{

    protected Context context;

    public QImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public QImageView(Context context) {
        super(context);
        this.context = context;
    }
    
    @Override
    public boolean post(Runnable action) {
        return super.post(SafeRunnables.wrap(action, this));
    }
}
