/*
 * Flips between two child views with a 3D card-turn animation, the first child being the front
 * face and the second the back. FlipAnimation rotates the layout around its centre, and at the
 * halfway point it calls swapViews so the hidden face becomes visible while the view is edge-on.
 * The flipped and frontFacing flags are shared with the animation. flipped tracks which child is
 * showing, and frontFacing, toggled when each run ends, sets the turning direction of the next
 * run. FlipCallback hears when a run first draws and when it ends.
 */
package com.tencent.transfer.ui;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

@TargetApi(11)
public class FlipLayout extends FrameLayout implements Animation.AnimationListener
{
    private UnInstallView backView;
    FlipCallback callback;
    private boolean flipped;
    private FlipAnimation flipAnimation;
    private boolean frontFacing = true;
    private UnInstallView frontView;
    /**
     * A value equal to sDefaultAxle (1) rotates around the vertical axis; any other value rotates
     * around the horizontal axis.
     */
    private int axle;
    private static int sDefaultAxle = 1;
    private static int sFlipCounter = 0;

    public FlipLayout(Context paramContext)
    {
        super(paramContext);
        axle = sDefaultAxle;
        initAnimation();
    }

    public FlipLayout(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        axle = sDefaultAxle;
        initAnimation();
    }

    public FlipLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
        axle = sDefaultAxle;
        initAnimation();
    }

    public void setAxle(int Axle) {
        axle = Axle;
    }

    private void initAnimation()
    {
        flipAnimation = new FlipAnimation();
        flipAnimation.setAnimationListener(this);
        flipAnimation.setInterpolator(new DecelerateInterpolator());
    }

    public void setCallback(FlipCallback paramFlipCallback)
    {
        callback = paramFlipCallback;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Only more than two children is rejected here; the casts below expect both children to be
        // UnInstallView.
        if (getChildCount() > 2)
            throw new IllegalStateException("FlipLayout inflate Error");
        frontView = ((UnInstallView)getChildAt(0));
        backView = ((UnInstallView)getChildAt(1));
        reset();
    }

    /**
     * Forwards the listener to both faces rather than to the layout itself, so both children must
     * already be set by onFinishInflate.
     */
    public void setOnClickListener(View.OnClickListener paramOnClickListener)
    {
        frontView.setOnClickListener(paramOnClickListener);
        backView.setOnClickListener(paramOnClickListener);
    }

    private void swapViews()
    {
        if ((frontView == null) || (backView == null))
            return;
        if (flipped)
        {
            frontView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.INVISIBLE);
        }
        else
        {
            frontView.setVisibility(View.INVISIBLE);
            backView.setVisibility(View.VISIBLE);
        }
        flipped = (flipped ^ true);
    }

    public void reset()
    {
        flipped = false;
        frontFacing = true;
        frontView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.INVISIBLE);
    }

    public void onAnimationStart(Animation animation)
    {
        // The hardware layer is used only while a run is in progress and only above API level 15;
        // onAnimationEnd removes it under the same check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public void onAnimationEnd(Animation animation)
    {
        // Reversing frontFacing makes the next run turn the opposite way, so repeated flips
        // alternate direction.
        frontFacing = (frontFacing ^ true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            setLayerType(LAYER_TYPE_NONE, null);
        if (callback != null)
            callback.onFlipEnd();
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public class FlipAnimation extends Animation
    {
        private boolean started;
        private float centerX;
        private float centerY;
        private Camera camera;
        private float depth;
        private boolean flipTriggered;

        public FlipAnimation()
        {
            // This is the furthest the face is pushed back during a turn: 100 density-independent
            // pixels scaled to physical pixels.
            depth = (100.0F * DisplayUtil.getDensity());
            setFillAfter(false);
            setFillBefore(false);
        }

        @Override
        public void initialize(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
        {
            super.initialize(paramInt1, paramInt2, paramInt3, paramInt4);
            camera = new Camera();
            started = false;
            flipTriggered = false;

            // The first two arguments are the animated view's width and height, and half of each
            // gives the pivot used by the translations at the end.
            centerX = (paramInt1 >> 1);
            centerY = (paramInt2 >> 1);
        }

        @Override
        protected void applyTransformation(float paramFloat, Transformation paramTransformation)
        {
            // At time zero no matrix is set and onFlipStart is not fired; the first nonzero frame
            // does both, once per run because initialize resets the flags.
            if (paramFloat == 0.0)
                return;

            if (!started) {
                started = true;
                if (callback != null)
                    callback.onFlipStart();
            }

            float rotationY = 180.0F * paramFloat;
            if (frontFacing)
                rotationY = -rotationY;

            // Past the midpoint the angle shifts by 180 degrees so the new face is drawn
            // unmirrored. With frontFacing, the camera turns from 0 up to 90 in the first half. At
            // time 0.75 rotationY goes from -135 to 45, so the camera turns -45 and eases back to
            // 0 at time 1.
            if (paramFloat >= 0.5F) {
                if (frontFacing)
                    rotationY += 180.0F;
                if (!frontFacing)
                    rotationY -= 180.0F;
                if (!flipTriggered)
                {
                    swapViews();
                    flipTriggered = true;
                }
            }
            Matrix matrix = paramTransformation.getMatrix();
            camera.save();
            // Depth times sin(pi * time) is zero at both ends and largest at the midpoint, so the
            // face recedes most while edge-on.
            camera.translate(0.0F, 0.0F, (float)((double)depth * Math.sin(3.141592653589793D * paramFloat)));
            if (axle == sDefaultAxle)
                camera.rotateY(-rotationY);
            else
                camera.rotateX(-rotationY);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the origin to the centre before the camera matrix and back afterwards makes
            // the turn pivot on the layout's centre instead of its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

    public static abstract interface FlipCallback
    {
        public abstract void onFlipStart();

        public abstract void onFlipEnd();
    }
}
