/*
 * Runs one shared 15-second float animation and reports its position to registered listeners as a
 * percentage from 0 to 100. The singleton builds its ValueAnimator once. Each animation frame
 * stores the percentage in progress and fans it out under the class lock that also guards listener
 * adds and removals. start and pause use pause and resume where the platform has them, so progress
 * continues where it stopped.
 */
package com.tencent.belnonor.apps.health.news;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;

import androidx.annotation.NonNull;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressAnimator {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ProgressAnimator INSTANCE;

    public static int DURATION_SECONDS = 15;

    private ValueAnimator animator;

    private List<ProgressListener> listeners = new CopyOnWriteArrayList<>();

    private float progress;

    public interface ProgressListener {
        void onProgress(float progress);
    }

    public static ProgressAnimator getInstance() {
        if (INSTANCE == null) {
            synchronized (ProgressAnimator.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ProgressAnimator();
                }
            }
        }
        return INSTANCE;
    }

    private ProgressAnimator() {
        initAnimator();
    }

    private void initAnimator() {
        // The range and the duration both come from DURATION_SECONDS as read when the singleton is
        // first built.
        animator = ValueAnimator.ofFloat(0f, (float)DURATION_SECONDS);
        animator.setDuration(DURATION_SECONDS * 1000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // This maps the animated value to a percentage, e.g. a value of 7.5 over 15
                // seconds gives (7.5 / 15) * 100 = 50.
                progress = ((float)valueAnimator.getAnimatedValue() / DURATION_SECONDS) * 100;
                notifyListeners(progress);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                FileLog.logInfo(ProgressAnimator.this.toString(), "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FileLog.logInfo(ProgressAnimator.this.toString(), "onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public void start() {
        FileLog.logInfo(ProgressAnimator.this.toString(), "start");
        // isPaused, pause and resume exist only from API 19, so older devices always restart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (animator.isPaused()) {
                animator.resume();
            } else {
                animator.start();
            }
        } else {
            animator.start();
        }
    }

    public void pause() {
        FileLog.logInfo(ProgressAnimator.this.toString(), "pause");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator.pause();
        } else {
            // Below API 19, end jumps the animation to its end value, so the next start begins
            // again from 0.
            animator.end();
        }
    }

    public void addListener(@NonNull ProgressListener listener) {
        synchronized (ProgressAnimator.class) {
            listeners.add(listener);
        }
    }

    public void removeListener(@NonNull ProgressListener listener) {
        synchronized (ProgressAnimator.class) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners(float status) {
        // This takes the same class lock as addListener and removeListener, and the copy-on-write
        // list lets a listener remove itself during the loop.
        synchronized (ProgressAnimator.class) {
            for (ProgressListener listener : listeners) {
                listener.onProgress(status);
            }
        }
    }


}
