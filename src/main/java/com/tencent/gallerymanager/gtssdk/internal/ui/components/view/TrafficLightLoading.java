/*
 * Animates three image children as a looping loading indicator in which two neighbours trade
 * places along half-circle paths, first front with middle and then the leading light with the back
 * one. A pre-draw listener captures the laid-out positions once any of them is positive, then
 * builds a two-step AnimatorSet. The set's listener rotates the light order after each pass and
 * restarts it unless the shared cancelled flag is set. Attaching, detaching and visibility changes
 * start or stop the loop, and no start happens before positions are known.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.components.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.gtssdk.internal.account.AccountManager;
import com.tencent.belnonor.R;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

public class TrafficLightLoading extends RelativeLayout {

    private ImageView lightA;
    private ImageView lightB;
    private ImageView lightC;
    /**
     * The role fields are re-read from lights at the start of every pass, so they point at
     * different children over time, while lightA to lightC keep fixed identities.
     */
    private ImageView frontLight;//前面的
    private ImageView midLight;//中间的
    private ImageView backLight;//后面的
    private ImageView[] lights;
    private float radius;
    /**
     * The -1 defaults mark positions as not yet measured; startAnimation refuses to run while all
     * four are still negative.
     */
    private float baseY = -1;
    private float frontX = -1;
    private float midX = -1;
    private float backX = -1;

    private AnimatorSet animatorSet;

    /**
     * Set by stopping or cancelling so the end listener does not restart the loop; every restart
     * path clears it first.
     */
    private boolean cancelled = false;

    private boolean positionsReady = false;
    /**
     * True from start until a stop or cancel; setVisibility checks it so a repeated VISIBLE call
     * does not start the set twice.
     */
    private boolean running = false;

    private Context context;

    public TrafficLightLoading(Context context) {
        super(context);
        initViews(context);
    }

    public TrafficLightLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TrafficLightLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.u, this);
        if (isInEditMode()) {
            return;
        }
        // Half the sideways distance a swapping light travels and the height of its arc; a full
        // swap shifts a light by twice this value.
        radius = DisplayUtil.dpToPx(6.0F);
        lightA = (ImageView) findViewById(R.id.ag);
        lightB = (ImageView) findViewById(R.id.ai);
        lightC = (ImageView) findViewById(R.id.ah);
        lights = new ImageView[]{lightA, lightB, lightC};
        frontLight = lights[0];
        midLight = lights[1];
        backLight = lights[2];
        // Positions are not known during construction, so they are read just before a draw; the
        // listener stays registered until at least one coordinate is positive, then removes itself
        // so later reads cannot capture mid-animation coordinates.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                baseY = frontLight.getY();
                frontX = frontLight.getX();
                midX = midLight.getX();
                backX = backLight.getX();
                /*
                 *If the layout has not been made,it will returns 0. Here considered that x,y will be more than 0 .
                 */
                if (frontX > 0 || midX > 0 || backX > 0 || baseY > 0) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    positionsReady = true;
                    buildAnimators();
                    if (getVisibility() == View.VISIBLE) {
                        cancelled = false;
                        startAnimation();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Marks the loop stopped before cancelling, so the end callback that follows a cancel does not
     * restart it.
     */
    private void stopAnimation() {
        running = false;
        cancelled = true;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    private void buildAnimators() {
        animatorSet = new AnimatorSet();

        animatorSet.addListener(sequenceListener);
        // Drives an angle from 0 to 180 degrees. With radius 12 px, at 45 both offsets are about
        // 8.5, at 90 both are 12, and at 180 x is 24 and y is near 0, so the front light ends two
        // radii right and the middle light mirrors it left and below.
        firstSwapAnimator = ValueAnimator.ofFloat(0, 180);
        firstSwapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float f = (Float) animation.getAnimatedValue();
                Double offsetX;
                // Below 90 degrees x follows the sine and above it radius plus the absolute
                // cosine, so x keeps growing toward two radii instead of falling back.
                if (f > 90) {
                    offsetX = radius + Math.abs(radius * Math.cos(Math.toRadians(f)));
                } else {
                    offsetX = Math.abs(radius * Math.sin(Math.toRadians(f)));
                }
                Double offsetY = radius * Math.sin(Math.toRadians(f));
                frontLight.setX((float) (frontX + offsetX));
                frontLight.setY((float) (baseY - offsetY));
                midLight.setX((float) (midX - offsetX));
                midLight.setY((float) (baseY + offsetY));
            }
        });
        firstSwapAnimator.setDuration(500);
        firstSwapAnimator.setInterpolator(new DecelerateInterpolator(3));

        secondSwapAnimator = ValueAnimator.ofFloat(0, 180);
        secondSwapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float f = (Float) animation.getAnimatedValue();
                Double offsetX;
                if (f > 90) {
                    offsetX = radius + Math.abs(radius * Math.cos(Math.toRadians(f)));
                } else {
                    offsetX = Math.abs(radius * Math.sin(Math.toRadians(f)));
                }
                Double offsetY = radius * Math.sin(Math.toRadians(f));
                // Moves the front light rightward from midX over the top while the back light
                // moves left underneath, using the same arc as the first swap.
                frontLight.setX((float) (midX + offsetX));
                frontLight.setY((float) (baseY - offsetY));
                backLight.setX((float) (backX - offsetX));
                backLight.setY((float) (baseY + offsetY));
            }
        });
        secondSwapAnimator.setDuration(500);
        secondSwapAnimator.setInterpolator(new DecelerateInterpolator(3));

        animatorSet.playSequentially(firstSwapAnimator, secondSwapAnimator);
    }

    private ValueAnimator firstSwapAnimator;

    private ValueAnimator secondSwapAnimator;
    private Animator.AnimatorListener sequenceListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Reapplies roles from the rotated array and snaps each light to its recorded x, so
            // drift from the previous pass does not build up.
            frontLight = lights[0];
            midLight = lights[1];
            backLight = lights[2];
            frontLight.setX(frontX);
            midLight.setX(midX);
            backLight.setX(backX);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Rotates the order left by one, so A,B,C becomes B,C,A for the next pass. Android
            // also calls this after a cancel, so the order changes even then.
            ImageView temp = lights[0];
            lights[0] = lights[1];
            lights[1] = lights[2];
            lights[2] = temp;
            if (!cancelled) {
                startAnimation();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
            running = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Override
    protected void removeDetachedView(View child, boolean animate) {
        super.removeDetachedView(child, animate);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a loop that detaching stopped, but only once positions are known; before that
        // the pre-draw listener does the first start.
        if (getVisibility() == View.VISIBLE && positionsReady) {
            cancelled = false;
            startAnimation();
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        // View calls belong on the main thread, so calls from other threads are re-posted through
        // the handler and repeated there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AccountManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(visibility);
                }
            });
        } else {
            if (getVisibility() == visibility) {
                return;
            }
            // Keeps a gone view from turning invisible and taking layout space again.
            if (getVisibility() == View.GONE && visibility == View.INVISIBLE) {
                return;
            }
            super.setVisibility(visibility);
            if (visibility != View.VISIBLE) {
                stopAnimation();
            } else {
                if (positionsReady) {
                    if (!running) {
                        cancelled = false;
                        startAnimation();
                    }
                }
            }
        }
    }

    private void startAnimation() {

        // Returns while all base values still hold the unmeasured -1, and does nothing before
        // buildAnimators has created the set.
        if (baseY < 0 && frontX < 0 && midX < 0 && backX < 0) {
            return;
        }
        if (animatorSet != null) {
            running = true;
            animatorSet.start();
        }
    }
}
