/*
 * Gives a clickable RelativeLayout a press highlight around whatever background it is given. On
 * API 21 and later the background is wrapped in a RippleDrawable built by reflection. Otherwise a
 * StateListDrawable overlays a fixed color while pressed or focused, and a StateListDrawable
 * passed in is used as it is. As a RippleHelper callback, a main-thread Handler turns message 0
 * into startRipple with the stored touch point and view size, and message 1 into endRipple;
 * cancelRipple clears any pending messages.
 */
package uilib.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.lang.reflect.Constructor;

import safety.SafeRunnables;
import uitools.RippleHelper;

public class QRippleLayout extends RelativeLayout implements RippleHelper.RippleCallback {
    private Drawable rippleDrawable;
    private boolean hasRippleDrawable;
    protected Context context;
    private RippleHelper rippleHelper;
    private float touchX = 0,touchY=0;
    private int viewWidth = 0,viewHeight = 0;
    private boolean animating = false;
    private boolean cancelled = false;

    public QRippleLayout(Context context) {
        super(context);
        hasRippleDrawable = false;
        this.context = context;
        init();
    }

    public QRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        hasRippleDrawable = false;
        this.context = context;
        init();
    }

    public QRippleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hasRippleDrawable = false;
        this.context = context;
        init();
    }

    /**
     * Bound to the main looper, so ripple calls run on the UI thread whichever thread sends the
     * messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // start ripple
                    rippleHelper.startRipple(touchX, touchY, viewWidth, viewHeight);
                    break;
                case 1: // end ripple
                    // arg1 carries the flag: any positive value means active, zero or negative
                    // means not.
                    boolean active = msg.arg1>0;
                    rippleHelper.endRipple(active);
                    break;
            }
        }
    };


    private void init() {
        // Clickable so that a touch puts the view into the pressed state, which both the ripple
        // and the pressed overlay react to.
        setClickable(true);
        // Only records whether ripples are available on this platform; nothing becomes the
        // background until setBackgroundDrawable is called.
        rippleDrawable = createRippleDrawable(null);
        if (rippleDrawable != null) {
            hasRippleDrawable = true;
        } else {
            hasRippleDrawable = false;
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public void setBackgroundDrawable(Drawable d) {
        // The ripple wraps d as its content, so d stays visible under the ripple.
        rippleDrawable = createRippleDrawable(d);
        if (rippleDrawable != null) {
            hasRippleDrawable = true;
            super.setBackgroundDrawable(rippleDrawable);
        } else if (d instanceof StateListDrawable) {
            super.setBackgroundDrawable(d);
        } else {
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#0C000000"));
            StateListDrawable bg = new StateListDrawable();
            // States are matched in the order they were added, and the empty state set matches any
            // state, so the default entry must come last or it would hide the overlay.
            bg.addState(new int[]{android.R.attr.state_pressed}, colorDrawable);
            bg.addState(new int[]{android.R.attr.state_focused}, colorDrawable);
            bg.addState(new int[]{}, d);

           super.setBackgroundDrawable(bg);
        }
    }

    private Drawable createRippleDrawable(Drawable drawable) {
        // RippleDrawable exists from API 21; looking it up by name keeps the class from being
        // linked on older platforms.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                @SuppressWarnings("unchecked")
				Class<?> rippleDrawableClass = Class
                        .forName("android.graphics.drawable.RippleDrawable");
                @SuppressWarnings("rawtypes")
				Constructor<?> rippleDrawableConstructor = rippleDrawableClass
                        .getConstructor(new Class[] { ColorStateList.class,
                                Drawable.class, Drawable.class });

                // The arguments are the ripple color, the content drawable (null when called from
                // init) and a null mask.
                Object object = rippleDrawableConstructor.newInstance(
                        ColorStateList
                                .valueOf(Color.parseColor("#0C000000")),
                        drawable, null);

                if (object instanceof Drawable) {
                    return (Drawable) object;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // A disabled view still reports the click as handled, but the click listener is never
        // reached.
        if (!isEnabled()) {
            return true;
        }
        return super.performClick();
    }

    @Override
    public void cancelRipple() {
        // Sets the cancelled flag and fires the click, then drops every pending start and end
        // message, since removeCallbacksAndMessages(null) clears this handler's whole queue.
        cancelled = true;
        performClick();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean post(Runnable runnable) {
        return super.post(SafeRunnables.wrap(runnable, this));
    }
}
