/*
 * Spawns circles at the layout's edges every 200 milliseconds once scheduleSpawn is called, and
 * animates each one toward the center while it fades in, removing it when the animation ends. The
 * spawn runnable reposts itself, so spawning continues until the view is detached, and reattaching
 * restarts it if it had been started. Ball start points and targets come from the bounds recorded
 * in onLayout. A shared counter rotates the starting edge among top, bottom, left and right.
 */
package com.tencent.belnonor.ui.syncinit.anims;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsoluteLayout;

import java.util.Random;

public class SoftwareSyncAnimationBall extends AbsoluteLayout{

    public SoftwareSyncAnimationBall(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    private Handler handler = new Handler();
    
    private Runnable spawnRunnable = new Runnable() {
        @Override
        public void run() {
            BallView ballView = new BallView(getContext());
            addView(ballView);
            scheduleSpawn();
        }
    };
    private boolean spawning;
    public void scheduleSpawn(){
        spawning = true;
        handler.postDelayed(spawnRunnable, 200);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (spawning) {
            // Removing pending posts before rescheduling keeps only one spawn chain running after
            // a reattach.
            handler.removeCallbacks(spawnRunnable);
            scheduleSpawn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the runnable would keep adding views to a detached layout every 200
        // milliseconds.
        handler.removeCallbacks(spawnRunnable);
        super.onDetachedFromWindow();
    }
    
    private int left,top, width,height;
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // BallView reads these values when it is constructed and when it builds its animation.
        this.left = l;
        this.width = r - l;
        this.top = t;
        this.height = b - t;
    }

    /**
     * Rotates through 0 to 3 across balls and wraps to 0 after four spawns, so the edges are used
     * in a fixed cycle.
     */
    int spawnCount = 0;
    class BallView extends View{
        BallView(Context context){
            super(context);
            Random rnd = new Random(System.currentTimeMillis());
            index = spawnCount++;
            spawnCount %= 4;
            switch(index){
                case 0: // up
                    // The bound falls back to 1 because Random.nextInt rejects zero; before the
                    // first layout the width is 0, and the coordinate is then always 0.
                    startX = rnd.nextInt(width>0?width:1);
                    startY = top;
                    break;
                    
                // Index 1 starts at the bottom edge, index 2 at the left edge and index 3 at the
                // right edge.
                case 1:
                    startX = rnd.nextInt(width>0?width:1);
                    startY = height;
                    break;
                    
                case 2:
                    startX = left;
                    startY = rnd.nextInt(height>0?height:1);
                    break;
                    
                case 3:
                    startX = width;
                    startY = rnd.nextInt(height>0?height:1);
                    break;
            }
            
            // The radius is 10 to 31 pixels, and the duration below is 1300 to 2299 milliseconds.
            radius = rnd.nextInt(22)+10;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xff4e97ff);
            
            setX(startX);
            setY(startY);
            
            duration = 1300 + rnd.nextInt(1000);
            
            animateBall();
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The circle is centered at (radius, radius), which is why the animation targets the
            // center minus radius on each axis.
            canvas.drawCircle(radius, radius, radius, paint);
        }
        
        int index=0;
        int radius;
        float startX,startY;
        Paint paint;
        long duration;
        
        void animateBall(){
            AnimatorSet ballInAnim = new AnimatorSet();
            ballInAnim.playTogether(
                    ObjectAnimator.ofFloat(this, View.ALPHA, 0,0.6f),
                    ObjectAnimator.ofFloat(this, View.TRANSLATION_X, startX,  width/2 -radius),
                    ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, startY, height/2 -radius));
            ballInAnim.setDuration(duration);
            ballInAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }
                
                @Override
                public void onAnimationRepeat(Animator animator) {
                }
                
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Each ball removes itself once it reaches the center, so the child count
                    // stays bounded by the number of balls in flight.
                    removeView(BallView.this);
                }
                
                @Override
                public void onAnimationCancel(Animator animator) {
                }
            });
            ballInAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            ballInAnim.start();
        }
    }

}
