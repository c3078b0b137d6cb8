/*
 * A TextView whose background setter adds press feedback. On API 21 and above it wraps the given
 * drawable in a RippleDrawable built by reflection. Otherwise it keeps a StateListDrawable as
 * given, or wraps any other drawable in a state list with a translucent tint for the pressed and
 * focused states.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Constructor;

public class Button extends TextView {
    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The ripple is tried first, so a StateListDrawable is also wrapped in a ripple whenever one
     * can be built.
     */
    @Override
    public void setBackgroundDrawable(Drawable bg) {
        Drawable ripple = createRippleDrawable(bg);
        if (ripple != null) {
            super.setBackgroundDrawable(ripple);
        } else if (bg instanceof StateListDrawable) {
            super.setBackgroundDrawable(bg);
        } else {
            // The empty state set matches every state and must be added last, because
            // StateListDrawable uses the first state set that matches.
            ColorDrawable pressBg = new ColorDrawable(Color.parseColor("#0C000000"));
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, pressBg);
            background.addState(new int[]{android.R.attr.state_focused}, pressBg);
            background.addState(new int[]{}, bg);
            super.setBackgroundDrawable(background);
        }
    }

    /**
     * Returns null below API 21, or if finding or calling the constructor throws. The caller then
     * falls back to the state list.
     */
    private Drawable createRippleDrawable(Drawable bg) {
        Drawable ripple = null;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Class<?> rippleDrawableClass = Class.forName("android.graphics.drawable.RippleDrawable");
                Class[] stateListClass = new Class[3];
                stateListClass[0] = ColorStateList.class;
                stateListClass[1] = Drawable.class;
                stateListClass[2] = Drawable.class;
                Class paramsTpye[] = stateListClass;
                Constructor rippleDrawableConstructor = null;
                rippleDrawableConstructor = rippleDrawableClass.getConstructor(paramsTpye);
                Object paramsObject[] = new Object[3];
                // Uses the same translucent tint as the fallback's pressed colour, so the look
                // matches across API levels.
                paramsObject[0] = ColorStateList.valueOf(Color.parseColor("#0C000000"));
                paramsObject[1] = bg;
                // Passes no mask drawable, so the constructor gets only the colour and the content
                // drawable.
                paramsObject[2] = null;
                ripple = (Drawable) rippleDrawableConstructor.newInstance(paramsObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (ripple != null) {
                return ripple;
            }
        }
        return null;
    }
}
