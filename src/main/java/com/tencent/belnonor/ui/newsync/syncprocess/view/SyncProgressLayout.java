/*
 * Composes the sync screen from a meteor view, a circle animation, a text panel, an icon view, a
 * closing circle and a finish ball, all inflated from one layout and driven from here. startSync
 * starts the running animations. completeSync waits for the icon or meteor animation to end, then
 * chains the circle, the finish ball and the text hide before calling the caller back.
 * finishAnimation stops everything at once and only plays the circle before calling back. The
 * progress and count setters forward to the text panel.
 */
package com.tencent.belnonor.ui.newsync.syncprocess.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.tencent.belnonor.R;

import java.util.ArrayList;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SyncProgressLayout extends RelativeLayout {

    MeteorView meteor;
    FinishBallView finishBall;
    CircleView circle;
    IconImageView icon;
    SyncTextLayout textLayout;
    private ArrayList<Drawable> appDrawables;
    private CircleAnimViewV2 circleAnim;

    public SyncProgressLayout(Context context) {
        super(context);
        initViews(context);
    }

    public SyncProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SyncProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Each id must exist in layout_sync_progress with the view type of its field.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.layout_sync_progress, this);
        meteor = findViewById(R.id.syncProgressMeteor);
        finishBall = findViewById(R.id.syncProgressFinishBall);
        circle = findViewById(R.id.syncProgressCircle);
        icon = findViewById(R.id.syncProgressIcon);
        textLayout = findViewById(R.id.syncProgressText);
        circleAnim = findViewById(R.id.sync_circle_anim);
    }

    /**
     * Forwards the strings the meteors cycle through. The meteor view reads the list on every
     * pass, so this works before or after startSync.
     */
    public void setData(ArrayList<String> texts) {
        meteor.setData(texts);
    }

    /**
     * Only stored here. showAppIcons hands the list to the icon view, so call this first or the
     * icon view receives null.
     */
    public void setAppDrawable(ArrayList<Drawable> drawables) {
        appDrawables = drawables;
    }

    /**
     * Starts the meteor and circle animations and slides the text panel in. Call setData first, or
     * the meteors show no text until it is called.
     */
    public void startSync() {
        meteor.startAnimations();
        circleAnim.startAnimations();
        textLayout.showLayout();
    }

    /**
     * Gives the icon view its drawables and makes the meteors' end trigger a bounce.
     * setEndListener also caps the meteor repetition, so the meteors stop after a short while and
     * the bounce plays then. A later completeSync on its meteor branch replaces this listener.
     */
    public void showAppIcons() {
        icon.setDrawableList(appDrawables);
        meteor.setEndListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                icon.playBounce();
            }
        });
    }

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Immediate stop path: the icon, circle animation, meteors and text panel are stopped or
     * hidden together. Then the circle plays with false, and listener runs when it ends. The
     * finish ball is not started here. Ending the meteors can also run the end listener set by
     * showAppIcons. listener is called without a null check, so it must not be null.
     */
    public void finishAnimation(final OnFinishListener listener) {
        icon.stop();
        circleAnim.stopAnimations();
        meteor.endAnimations();
        textLayout.hideLayout(null);
        circle.animateIn(new CircleView.AnimationListener() {
            @Override
            public void onAnimationStart2() {
            }

            @Override
            public void onAnimationEnd2() {
                listener.onFinish();
            }
        }, false);
    }

    /**
     * Normal completion path. If the icon view is still running, the finish waits for its
     * playWithListener callbacks; otherwise it waits for the meteors to end, which setEndListener
     * brings about by capping their repeats. Both branches then stop the circle animation, play
     * the circle with true, start the finish ball as the circle starts, hide the text panel when
     * the circle ends, and call listener when the hide finishes.
     */
    public void completeSync(final OnFinishListener listener) {
        if (icon.isRunning()) {
            icon.playWithListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    circleAnim.stopAnimations();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    circle.animateIn(new CircleView.AnimationListener() {
                        @Override
                        public void onAnimationStart2() {
                            finishBall.startAnimation();
                        }

                        @Override
                        public void onAnimationEnd2() {
                            textLayout.hideLayout(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    listener.onFinish();
                                }
                            });
                        }
                    }, true);
                }
            });
        } else {
            meteor.setEndListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    circleAnim.stopAnimations();
                    circle.animateIn(new CircleView.AnimationListener() {
                        @Override
                        public void onAnimationStart2() {
                            finishBall.startAnimation();
                        }

                        @Override
                        public void onAnimationEnd2() {
                            textLayout.hideLayout(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    listener.onFinish();
                                }
                            });
                        }
                    }, true);
                }
            });
        }
    }

    /**
     * Multiplies by 100 because the text panel's progress label divides by 100: setProgress(42)
     * sends 4200, which the label shows as "42%".
     */
    public void setProgress(int progress) {
        textLayout.setProgress(progress * 100);
    }

    /**
     * Shows finished at once and stores finished and totoal as the range the local counter moves
     * through as progress rises.
     */
    public void setLocalNum(int finished, int totoal) {
        textLayout.setLocalNum(finished, totoal);
    }

    public void setNumShow(boolean show) {
        textLayout.setNumShow(show);
    }

    public void setCloudNum(int finished, int total) {
        textLayout.setCloudNum(finished, total);
    }

    public void setSyncText(String defaultText) {
        textLayout.setSyncText(defaultText);
    }

    /**
     * Unlike setProgress, these values reach the progress bar without the factor of 100.
     */
    public void setProgressRange(int start, int end) {
        textLayout.setProgressRange(start, end);
    }

    public void setProgressSteps(int steps, int duration) {
        textLayout.setProgressSteps(steps, duration);
    }
}
