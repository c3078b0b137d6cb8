/*
 * Draws a fixed-size toggle switch: a rounded track with a round thumb that rests at offset 0 when
 * unchecked and thumbTravel pixels to the right when checked. setChecked stores the state through
 * the private isChecked overload. That overload fixes the resting offset in start_x. If
 * performClick set followUpClick first, it also arms a five-frame countdown. onDraw then steps the
 * thumb along the travel and uses animHandler to ask for the next frame 20 ms later. updateColors
 * picks the thumb and track paints from the checked state and the style read at construction, and
 * locking makes performClick refuse clicks.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

import uilib.xComponents.xDialog.DensityUtils;

import safety.SafeRunnables;

public class QSwitchCheckBox extends QCompoundButton {

    private static final String TAG = "QSwitchCheckBox";

    private Paint fillPaint;
    private Paint bkgPaint;

    /**
     * Sizes in pixels, converted from dp in init; switchWidth includes one switchPadding on each
     * side.
     */
    private int thumbRadius;
    private int switchWidth;
    private int switchHeight;
    private int switchPadding;

    private int touchSlop;
    private int minFlingVelocity;

    /**
     * Distance in pixels between the thumb's unchecked and checked offsets.
     */
    private float thumbTravel;
    /**
     * Resting thumb offset: 0 when unchecked, thumbTravel when checked; onDraw also reads it to
     * pick the direction of a slide.
     */
    private float start_x;
    private RectF switchRoc;

    private int type;

    private Context _context;
    private OnClickListener onClkListener;

    private VelocityTracker velocityTracker;

    /**
     * Set by performClick so the next state change slides the thumb; cleared when that change is
     * applied.
     */
    private boolean followUpClick = false;
    /**
     * Frames left in a slide, counting 4 down to 0; -1 means no slide is running.
     */
    private int countDownFrames = -1;

    /**
     * Colour scheme: 1 and 2 choose fixed colours, any other value the default scheme.
     */
    private int style = 0;

    private boolean locked = false;

    public QSwitchCheckBox(Context context, int type) {
        super(context);
        this.velocityTracker = VelocityTracker.obtain();
        init(context, type, 0);
    }

    public QSwitchCheckBox(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.velocityTracker = VelocityTracker.obtain();

        // Both custom attributes fall back to 0 when absent.
        int encodingType = attrs.getAttributeIntValue(
                "com.tencent.qqpimsecure", "type", 0);

        int style = attrs.getAttributeIntValue("com.tencent.qqpimsecure",
                "uiStyle", 0);

        init(context, encodingType, style);

    }

    private void init(Context context, int type, int style) {

        this._context = context;
        this.type = type;
        this.style = style;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bkgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

        thumbRadius = DensityUtils.dip2px(_context, 9);
        switchWidth = DensityUtils.dip2px(_context, 50);
        switchPadding = DensityUtils.dip2px(_context, 4);

        switchWidth += switchPadding * 2;
        switchHeight = DensityUtils.dip2px(_context, 26);

        // At a density of 1, the width is 50 + 2*4 = 58 and the travel is 58 - 2*9 - 4*4 = 24. The
        // thumb then spans 8..26 unchecked and 32..50 checked, inside a track from 4 to 54.
        thumbTravel = switchWidth - thumbRadius * 2 - switchPadding * 4;

        // Paints start in the unchecked colours.
        updateColors(false);

        switchRoc = new RectF();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The parent's specs are ignored; the view asks for exactly switchWidth by switchHeight.
        int specWidtMode = MeasureSpec.EXACTLY;
        int specHeightMode = MeasureSpec.EXACTLY;
        int specWidthSize = switchWidth;
        int specHeightSize = switchHeight;
        int specWidth = MeasureSpec.makeMeasureSpec(specWidthSize, specWidtMode);
        int specHeight = MeasureSpec.makeMeasureSpec(specHeightSize,
                specHeightMode);
        super.onMeasure(specWidth, specHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        int bkLeft = switchPadding;
        // When the view gets the height it measured, top is 0 and bottom is switchHeight, so the
        // track fills the height and is inset by switchPadding left and right.
        int bkTop = (this.getHeight() - switchHeight);
        int bkRight = (this.getWidth() - switchPadding);
        int bkBottom = (switchHeight);

        switchRoc.set(bkLeft, bkTop, bkRight, bkBottom);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float translated_x;
        // after a click the thumb slides over five frames
        if (this.countDownFrames >= 0) {
            float moveDiff = thumbTravel;
            int dir = this.countDownFrames;
            // start_x already holds the target. At 0 the thumb moves back as dir runs 4 down to 0;
            // otherwise it moves forward as dir runs 1 up to 5. With a travel of 24, checking
            // draws offsets 4.8, 9.6, 14.4, 19.2, 24.
            if (this.start_x != 0)
                dir = 5 - this.countDownFrames;
            translated_x = dir * moveDiff / 5;
            this.countDownFrames--;
        } else {
            translated_x = start_x;
        }

        // A corner radius of half the height makes both track ends round.
        canvas.drawRoundRect(switchRoc, switchRoc.height() / 2,
                switchRoc.height() / 2, this.bkgPaint);

        canvas.save();
        // Centres the thumb vertically and shifts it by the current offset; the circle is drawn a
        // further 2*switchPadding in from there.
        canvas.translate(translated_x + thumbRadius, getHeight() / 2);

        canvas.drawCircle(switchPadding * 2, 0, thumbRadius, this.fillPaint);

        canvas.restore();

        // Asks for another frame until the countdown has passed 0; after the last frame the thumb
        // rests at start_x.
        if (this.countDownFrames >= 0) {
            this.animHandler.sendEmptyMessageDelayed(0, 20);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        this.onClkListener = onClickListener;

    }

    /**
     * Stores the state in the superclass and places the thumb: it slides when a click came first,
     * otherwise it jumps straight to its resting offset.
     */
    private void isChecked(boolean on) {

        super.setChecked(on);

        float offset = on ? thumbTravel : 0;
        if (this.followUpClick) {
            this.followUpClick = false;
            this.countDownFrames = 4;
        } else {
            this.countDownFrames = -1;
        }
        this.start_x = offset;

        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged state returns early, so a pending followUpClick stays set until a real
        // change arrives.
        if (isChecked() == checked) {
            return;
        }

        isChecked(checked);

        // Colours follow the new state after the thumb position has been set.
        this.updateColors(checked);
    }

    private void updateColors(boolean isChecked) {
        if (isChecked) {
            if (this.style == 1) {
                fillPaint.setColor(Color.parseColor("#F7C87C"));
                bkgPaint.setColor(Color.parseColor("#80F7C87C"));
            } else if (this.style == 2) {
                fillPaint.setColor(Color.parseColor("#720DEC"));
                bkgPaint.setColor(Color.parseColor("#80720DEC"));
            } else {
                fillPaint.setColor(Color.WHITE);
                bkgPaint.setColor(ResourceHelper.getColor(this._context,
                        R.color.switch_checked_track));
            }
        } else {

            if (this.style == 1) {
                fillPaint.setColor(Color.parseColor("#EEEEEE"));
                bkgPaint.setColor(Color.parseColor("#80FFFFFF"));
            } else if (this.style == 2) {
                fillPaint.setColor(Color.parseColor("#fcf6ff"));
                bkgPaint.setColor(Color.parseColor("#80AAAAAA"));
            } else {
                fillPaint.setColor(Color.parseColor("#E3E3E3"));
                bkgPaint.setColor(Color.parseColor("#AAAAAA"));
            }

        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    /**
     * Runs on the main thread; any message only triggers a redraw, which onDraw uses to step the
     * slide.
     */
    private Handler animHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    public void setLocked(boolean locked) {
        if (locked == this.locked) {
            return;
        }
        this.locked = locked;
        this.invalidate();
    }

    @Override
    public boolean performClick() {
        // A locked switch returns false without calling the superclass, so no click listener runs
        // and followUpClick stays unset.
        if (this.locked) {
            return false;
        }
        this.followUpClick = true;
        return super.performClick();
    }

    @Override
    public boolean post(Runnable action) {
        // Each posted runnable is first passed through SafeRunnables.wrap together with this view.
        return super.post(SafeRunnables.wrap(action, this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tracker is recycled on detach and obtained again here, so a re-attached view has
        // one.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

}
