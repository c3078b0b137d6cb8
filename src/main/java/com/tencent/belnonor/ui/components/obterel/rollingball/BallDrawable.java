package com.tencent.belnonor.ui.components.obterel.rollingball;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

/**
 * Drawable for the ball
 */
public class BallDrawable {

    /**
     * Holds the ball's offset on its orbit in pixels. RollingBall.onDraw adds the orbit radius and
     * the margins to this offset.
     */
    private ShapeDrawable drawable;

    /**
     * The same Paint object the ShapeDrawable draws with.
     */
    private Paint paint;

    private float x = 0f;

    private float y = 0f;

    private float scale = 1f;
    /**
     * Constructor
     *
     * @param shape
     */
    public BallDrawable(ShapeDrawable shape) {
        this.drawable = shape;
    }

    /**
     * setPaint
     *
     * @param paint
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * setX
     *
     * @param x
     */
    public void setX(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }

    /**
     * setY
     *
     * @param y
     */
    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    /**
     * getDrawable
     *
     * @return the drawable
     */
    public ShapeDrawable getDrawable() {
        return drawable;
    }
}
