/*
 * Abstract RelativeLayout base whose two constructors hand the context, attributes and optional
 * default style straight to the superclass, adding no state or behaviour.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AbsAdvertiseView extends RelativeLayout {

    public AbsAdvertiseView(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsAdvertiseView(Context context,
                            AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

}
