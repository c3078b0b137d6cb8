/*
 * Frame layout that paints a filled speech-bubble background behind its children: a rounded
 * rectangle with a triangular arrow on one edge, chosen by a position string. Colour, corner
 * radius, arrow size and position are read from styled attributes once in the constructor. The
 * position can be changed later, which triggers a redraw. fadeOut animates alpha from 1 to 0 and
 * sets the view to GONE when the animation ends.
 */
package com.tencent.ep.dococr.impl.view.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.belnonor.R;

public class BubbleFrameLayout extends FrameLayout {

    private int bubbleColor;
    private final float cornerRadius;
    private final float arrowSize;
    /**
     * Null or unrecognised values fall into the default branch.
     */
    private String bubblePosition;

    private final RectF bubbleRect;
    private final Path bubblePath;
    private final Paint bubblePaint;

    /**
     * Milliseconds. The value is applied only when fadeOut starts the animator.
     */
    private int animationDuration = 600;
    private final ObjectAnimator fadeAnimator;

    public BubbleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.BubbleFrameLayout
        );
        bubbleColor = typedArray.getColor(
                R.styleable.BubbleFrameLayout_bubbleColor,
                Color.TRANSPARENT
        );
        cornerRadius = typedArray.getDimension(
                R.styleable.BubbleFrameLayout_cornerRadius,
                0f
        );
        arrowSize = typedArray.getDimension(
                R.styleable.BubbleFrameLayout_arrowSize,
                0f
        );
        bubblePosition = typedArray.getString(
                R.styleable.BubbleFrameLayout_bubblePosition
        );
        typedArray.recycle();

        bubbleRect = new RectF();
        bubblePath = new Path();
        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        // The paint colour is fixed here, so assigning bubbleColor later does not change the
        // drawing.
        bubblePaint.setColor(bubbleColor);
        bubblePaint.setStyle(Paint.Style.FILL);

        // The animator drives setAlpha on this view through the "alpha" property name.
        fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
    }

    public BubbleFrameLayout(Context context) {
        this(context, null);
    }

    public BubbleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt from the current size on every draw, so size changes need no extra
        // bookkeeping.
        bubblePath.reset();

        // A null position is mapped to the empty string because switching on a null String throws.
        switch (bubblePosition != null ? bubblePosition : "") {
            case "right":
                // Example: width 200, height 100 and arrowSize 10 give a body from x 0 to 190 and
                // an arrow tip at (200, 50), with its base from (190, 40) to (190, 60).
                bubbleRect.set(0, 0, getWidth() - arrowSize, getHeight());
                bubblePath.moveTo(getWidth(), getHeight() / 2f);
                bubblePath.lineTo(getWidth() - arrowSize, getHeight() / 2f - arrowSize);
                bubblePath.lineTo(getWidth() - arrowSize, getHeight() / 2f + arrowSize);
                bubblePath.close();
                break;

            // any other position puts the arrow on the left
            default:
                bubbleRect.set(arrowSize, 0, getWidth(), getHeight());
                bubblePath.moveTo(0, getHeight() / 2f);
                bubblePath.lineTo(arrowSize, getHeight() / 2f - arrowSize);
                bubblePath.lineTo(arrowSize, getHeight() / 2f + arrowSize);
                bubblePath.close();
                break;

            // The default label is taken only when no case matches, so "top" and "bottom" still
            // reach their own branches even though they are written below it.
            case "top":
                bubbleRect.set(0, arrowSize, getWidth(), getHeight());
                bubblePath.moveTo(getWidth() / 2f, 0);
                bubblePath.lineTo(getWidth() / 2f - arrowSize, arrowSize);
                bubblePath.lineTo(getWidth() / 2f + arrowSize, arrowSize);
                bubblePath.close();
                break;

            case "bottom":
                bubbleRect.set(0, 0, getWidth(), getHeight() - arrowSize);
                bubblePath.moveTo(getWidth() / 2f, getHeight());
                bubblePath.lineTo(getWidth() / 2f - arrowSize, getHeight() - arrowSize);
                bubblePath.lineTo(getWidth() / 2f + arrowSize, getHeight() - arrowSize);
                bubblePath.close();
                break;
        }

        // The rounded body is added to the same path as the arrow, so one draw call fills both
        // shapes.
        bubblePath.addRoundRect(bubbleRect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.drawPath(bubblePath, bubblePaint);

        // The bubble is drawn before super.dispatchDraw, which keeps the children on top of it.
        super.dispatchDraw(canvas);
    }

    public void fadeOut() {
        // A call made while the fade is running is ignored and does not restart the fade.
        if (fadeAnimator.isRunning()) {
            return;
        }

        // Clearing the listeners stops each call from stacking another hide listener.
        fadeAnimator.removeAllListeners();
        fadeAnimator.setDuration(animationDuration);
        fadeAnimator.start();
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Alpha stays at 0 after the fade, so showing the view again also needs its alpha
                // restored.
                setVisibility(GONE);
            }
        });
    }

    public void setBubblePosition(String position) {
        this.bubblePosition = position;
        invalidate();
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }
}
