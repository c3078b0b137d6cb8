/*
 * Animates a view by rotating it about the vertical axis through a fixed pivot while moving it
 * along the camera's depth axis. Each frame, applyTransformation interpolates the angle linearly
 * between the start and end degrees, builds a perspective matrix with a Camera, and shifts that
 * matrix so the turn happens around the given center. The Camera is created in initialize, which
 * the framework calls before any frame is applied.
 */
package com.tencent.belnonor.apps.multiphonecontact.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tencent.wscl.wslib.platform.FileLog;

public class Rotate3dAnimation extends Animation {
    private final float fromDegrees;

    private final float toDegrees;

    private final float centerX;

    private final float centerY;

    private final float depth;

    private final boolean reverse;

    private Camera camera;

    /**
     * 创建一个自定义动画效果
     *
     * @param fromDegrees 起始Degrees
     * @param toDegrees   到达Degrees
     * @param centerX     中心X
     * @param centerY     中心Y
     * @param depth       景深
     * @param reverse     为true时景深随动画进度增加,否则随动画进度减少
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth,
                             boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // The angle is linear in the interpolated time: from 0 to 90 degrees, a time of 0.5 gives
        // 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        FileLog.logInfo("interpolatedTime", interpolatedTime + "");
        // save and restore bracket the translate and rotate so they do not pile up across frames
        // on the reused Camera.
        camera.save();

        if (reverse) {
            // Here the depth goes from 0 at the start to the full depth at the end; the other
            // branch goes from full depth down to 0. For example, with depth 300 at time 0.25 this
            // branch gives 75 and the other gives 225.
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }

        camera.rotateY(degrees);

        camera.getMatrix(matrix);
        camera.restore();


        // Moving the pivot to the origin before the camera matrix and back afterwards centers the
        // rotation and perspective on (centerX, centerY) rather than on the view's top-left
        // corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
