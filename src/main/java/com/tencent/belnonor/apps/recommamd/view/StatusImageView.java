/*
 * Wizard step icon that draws its status drawable on top of the usual image drawing. Each Status
 * pairs an icon with a text colour, and the loaded drawable is cached on the enum constant, so
 * every instance shares it. setStatus switches icons and restarts the loading animation. In
 * LOADING state, dispatchDraw either alternates the active and disabled icons every 500 ms or
 * spins the loading icon, and each frame schedules the next redraw.
 */
package com.tencent.belnonor.apps.recommamd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.belnonor.R;

public class StatusImageView extends ImageView {

    public static enum AnimationMode {
        BREATH, PROGRESS;
        /**
         * Returns a copy of the constants array.
         */
        public static AnimationMode[] copyValues() {
            return (AnimationMode[]) values().clone();
        }
    }

    public static enum Status {
        /**
         * WizardFrameLayout reads textColor for the label that goes with the icon; DISABLE uses
         * half-transparent white.
         */
        DISABLE(R.drawable.wizard_disable, Color.argb(127, 255, 255, 255)),
        ACTIVE(R.drawable.wizard_active, Color.WHITE),
        LOADING(R.drawable.wizard_loading, Color.WHITE),
        SUCCESS(R.drawable.wizard_success, Color.WHITE),
        ERROR(R.drawable.wizard_error, Color.WHITE);

        int iconRes;
        int textColor;

        /**
         * Loaded on first draw and kept on the constant, shared by every view that shows this
         * status.
         */
        Drawable drawable;

        Status(int iconRes, int textColor) {
            this.iconRes = iconRes;
            this.textColor = textColor;
        }
    }

    private Status status = Status.DISABLE;

    private AnimationMode animationMode = AnimationMode.BREATH;

    /**
     * Breath frame counter: even frames show the active icon, odd frames the disabled icon.
     */
    private int frame = 0;

    /**
     * Loading rotation in degrees, advanced by 25 on each progress frame.
     */
    private int angle = 0;

    /**
     * Rotation centre, taken from the measured size on the first loading draw while it is still -1
     * or 0.
     */
    private float pivotX = -1;

    private float pivotY = -1;

    public StatusImageView(Context context) {
        super(context);
        init();
    }

    public StatusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setStatus(Status status) {
        if (this.status != status) {
            this.status = status;
            // Entering LOADING restarts the animation from frame 0 with no rotation.
            if (this.status == Status.LOADING) {
                angle = 0;
                frame = 0;
            }
            // Redraws on any change; the loading animation then keeps itself going by scheduling
            // further redraws.
            postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (status == Status.DISABLE || status == Status.ACTIVE
                || status == Status.SUCCESS || status == Status.ERROR) {
            if (status.drawable == null) {
                status.drawable = loadDrawable(status.iconRes);
            }
            status.drawable.draw(canvas);
        } else if (status == Status.LOADING) {
            // For a 48 x 48 view the pivot becomes 24, 24. It is computed once and not updated on
            // later size changes.
            if (pivotX <= 0) {
                pivotX = getMeasuredWidth() / 2f;
            }
            if (pivotY <= 0) {
                pivotY = getMeasuredHeight() / 2f;
            }
            switch (animationMode) {
                case BREATH:
                    drawBreath(canvas);
                    break;
                case PROGRESS:
                    drawProgress(canvas);
                    break;
            }
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * 闪烁动画
     */
    private void drawBreath(Canvas canvas) {
        Drawable drawable;
        // Alternating on each draw, with a redraw every 500 ms, gives a 500 ms on, 500 ms off
        // blink.
        if (frame % 2 == 0) {
            if (Status.ACTIVE.drawable == null) {
                Status.ACTIVE.drawable = loadDrawable(Status.ACTIVE.iconRes);
            }
            drawable = Status.ACTIVE.drawable;
        } else {
            if (Status.DISABLE.drawable == null) {
                Status.DISABLE.drawable = loadDrawable(Status.DISABLE.iconRes);
            }
            drawable = Status.DISABLE.drawable;
        }

        drawable.draw(canvas);

        frame++;

        // Each frame schedules the next. The loop ends once the status leaves LOADING, because
        // dispatchDraw then stops calling this method.
        postInvalidateDelayed(500);
    }

    /**
     * 进度条
     */
    private void drawProgress(Canvas canvas) {
        if (status.drawable == null) {
            status.drawable = loadDrawable(status.iconRes);
        }

        int saveCount = canvas.save();

        // The rotation applies only to this icon; the saved canvas state is restored right after
        // drawing.
        canvas.rotate(angle, pivotX, pivotY);

        status.drawable.draw(canvas);

        canvas.restoreToCount(saveCount);

        // With a redraw about every 16 ms (1000 / 60 in integer math), 25 degrees per frame is a
        // little over four turns a second.
        angle += 25;

        postInvalidateDelayed(1000 / 60);
    }

    /**
     * 载入图标资源
     */
    private Drawable loadDrawable(int drawableRes) {
        // Bounds are set to the natural size at the top-left corner, so the icon is drawn there
        // unscaled.
        Drawable drawable = getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        return drawable;
    }
}
