/*
 * Animates view heights frame by frame through anonymous Animation subclasses. Each frame writes
 * the height into the layout params and requests a new layout, and willChangeBounds returns true
 * because the bounds change. animateExpand grows the most-used layout of an
 * ObterelViewMostUsedView from a given height towards the summed measured heights of its recycler
 * view and download layout, then calls OnCollapseEndListener when it ends. collapse shrinks any
 * view towards zero height and then hides it. Both read measured heights when called, so the views
 * must have been measured first.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

public class ObterelAnimUtils {

    private static final String TAG = "c";

    public interface OnCollapseEndListener {
        void onCollapseEnd();
    }

    /**
     * With count 0 the end height is 0, so the layout animates from collapseHeight down to
     * nothing; otherwise it moves towards recycler plus download height, e.g. 400 + 120 = 520 px.
     */
    public static void animateExpand(final int collapseHeight, final ObterelViewMostUsedView view, final OnCollapseEndListener listener, final int count) {
        final int endHeight =
                count == 0 ? 0 : view.getRecyclerView().getMeasuredHeight() + view.getDownloadLayout().getMeasuredHeight();
        final int recyclerHeight = view.getRecyclerView().getMeasuredHeight();
        final int downloadHeight = view.getDownloadLayout().getMeasuredHeight();
        view.getMostUseLayout().setVisibility(View.VISIBLE);
        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                FileLog.logError(TAG, "interpolatedTime:" + interpolatedTime);
                // On the last frame the most-used layout gets only the recycler's height and the
                // download layout gets its own measured height, rather than the summed end height
                // used while animating.
                if (interpolatedTime == 1) {
                    view.getMostUseLayout().getLayoutParams().height = recyclerHeight;
                    view.getDownloadLayout().getLayoutParams().height = downloadHeight;
                    view.getMostUseLayout().requestLayout();
                    view.getDownloadLayout().requestLayout();
                } else {
                    view.getMostUseLayout().getLayoutParams().height =
                            collapseHeight + (int) ((endHeight - collapseHeight) * interpolatedTime);
                    view.getMostUseLayout().requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.getMostUseLayout().setVisibility(View.VISIBLE);
                view.getDownloadLayout().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FileLog.logInfo(TAG, "onAnimationEnd");
                if (listener != null) {
                    listener.onCollapseEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The duration is the distance in dp, one millisecond per dp: 900 px at density 3 gives
        // 300 ms, while 300 px at density 3 gives 100 ms and is raised to the 200 ms floor.
        int duration = (int)
                (Math.abs(endHeight - collapseHeight) / AppContext.context.getResources().getDisplayMetrics().density);
        if (duration < 200) {
            duration = 200;
        }
        animation.setDuration(duration);
        view.getMostUseLayout().startAnimation(animation);
    }

    /**
     * Each frame sets the height to initialHeight times (1 - time), e.g. 300 px at time 0.4 gives
     * 300 - 120 = 180. On the final frame the view is set GONE instead of given height 0, so its
     * layout params keep the last height written.
     */
    public static void collapse(final View v, long duration) {
        final int initialHeight = v.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(duration);
        v.startAnimation(animation);
    }
}
