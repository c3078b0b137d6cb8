package tween;

/**
 * Maps the linear time fraction of a tween (0 to 1) to its eased progress.
 */
public final class Easing {

    private final double scale;
    private final double power;

    private Easing(double scale, double power) {
        this.scale = scale;
        this.power = power;
    }

    /**
     * An ease-out curve: scale * (1 - (1 - t)^power). create(1.0, 3.0) is the cubic ease-out,
     * fast at the start and slowing into the end; power 1 is linear.
     */
    public static Easing create(double scale, double power) {
        return new Easing(scale, power);
    }

    double apply(double t) {
        if (t <= 0) {
            return 0;
        }
        if (t >= 1) {
            return scale;
        }
        return scale * (1 - Math.pow(1 - t, power));
    }
}
