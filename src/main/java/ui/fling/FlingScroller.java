/*
 * Converts between fling velocity and fling distance using a spline deceleration curve scaled by
 * screen density and scroll friction. flingDistance maps a velocity to the distance travelled.
 * flingDuration runs that formula backwards and returns the matching speed, and clampVelocity
 * bounds a velocity to a scaled maximum.
 */
package ui.fling;

import android.content.Context;
import android.view.ViewConfiguration;

/**
 * 提供投掷减速滚动算法计算
 */
public final class FlingScroller {
    private static final float INFLEXION = 0.35f;
    private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
    private static float mFlingFriction = ViewConfiguration.getScrollFriction();
    /**
     * Static but set by every constructor, so the density of the most recently created instance
     * applies to all instances.
     */
    private static float mPhysicalCoeff;
    private int mMaximumVelocity;

    public FlingScroller(Context context) {
        this(context, 0.38f);
    }

    public FlingScroller(Context context, float fraction) {
        final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        mPhysicalCoeff = ppi * 386.0878f * 0.84f; // look and feel tuning
        // fraction scales the platform's maximum fling velocity; the one-argument constructor
        // passes 0.38.
        mMaximumVelocity = (int) (ViewConfiguration.get(context).getScaledMaximumFlingVelocity() * fraction);
    }

    /**
     * 由初始速度计算样条减速的对数值
     *
     * @param velocity 初始滚动速度（px/s）
     */
    private double getSplineDeceleration(int velocity) {
        return Math.log(INFLEXION * Math.abs(velocity) / (mFlingFriction * mPhysicalCoeff));
    }

    /**
     * 由滚动距离反推样条减速的对数值
     */
    private double splineFlingDuration(double distance) {
        final double decelMinusOne = DECELERATION_RATE - 1.0;

        return decelMinusOne * Math.log(distance / (mFlingFriction * mPhysicalCoeff)) / DECELERATION_RATE;
    }

    public double flingDistance(int velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        // A velocity of 0 makes the log negative infinity, so the distance comes out as 0.
        return mFlingFriction * mPhysicalCoeff * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }

    public int flingDuration(double distance) {
        final double l = splineFlingDuration(distance);

        // l equals what getSplineDeceleration gives for the velocity that covers this distance, so
        // the result is that speed in px/s rather than a time. A zero or negative distance yields
        // 0.
        return Math.abs((int) (Math.exp(l) * mFlingFriction * mPhysicalCoeff / INFLEXION));
    }

    public int clampVelocity(int velocity) {
        // If mMaximumVelocity were 3000, 5000 would become 3000 and -5000 would become -3000.
        return Math.max(-mMaximumVelocity, Math.min(velocity, mMaximumVelocity));
    }

}
