/*
 * Adapts a BallDrawable to one PointF property: setXY copies a point into the ball's x and y, and
 * getXY reads them back.
 */
package com.tencent.belnonor.ui.components.obterel.rollingball;

import android.graphics.PointF;

/**
 * Keeps the current ball x and y
 *
 */
public class BallPosition {
    private PointF xy = new PointF(0f, 0f);

    private BallDrawable ball;

    /**
     * Constructor
     *
     * @param ball
     */
    public BallPosition(BallDrawable ball) {
        this.ball = ball;
    }

    public void setXY(PointF xy) {
        ball.setX(xy.x);
        ball.setY(xy.y);
    }

    /**
     * Returns the same PointF on every call, so callers must copy it to keep a value.
     */
    public PointF getXY() {
        xy.x = ball.getX();
        xy.y = ball.getY();
        return xy;
    }

}
