package com.tencent.belnonor.ui.components.obterel.rollingball;

/**
 * Keeps the current ball x and y
 *
 */
public class BallPosition {
    /**
     * getXY returns this single instance every time, so callers must copy it to keep a value.
     */
    private XYPoint xy = new XYPoint(0f, 0f);

    private BallDrawable ball;

    /**
     * Constructor
     *
     * @param ball
     */
    public BallPosition(BallDrawable ball) {
        this.ball = ball;
    }

    /**
     * Named to match the "xY" property that ObjectAnimator drives.
     */
    public void setXY(XYPoint xy) {
        ball.setX(xy.getX());
        ball.setY(xy.getY());
    }

    public XYPoint getXY() {
        xy.x = ball.getX();
        xy.y = ball.getY();
        return xy;
    }

}
