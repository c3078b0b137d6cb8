/*
 * Gives every card holder a two-faced removal animation. A subclass sets frontView and backView.
 * removeItem then tilts the item to 90 degrees on the X axis, swaps the faces, tilts it back, and
 * slides it left out of view. Each step lasts 500 ms and is started from the previous step's end.
 * When the slide ends, the FlipCallback set with setCallback is told, and showFront restores the
 * front face when a holder is reused.
 */
package doctor.viewholder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.wscl.wslib.platform.FileLog;

public abstract class BaseFlipViewHolder extends RecyclerView.ViewHolder {

    public static final String TAG = "a";

    /**
     * Set only through setCallback, which rejects null; it must be set before a slide-out reaches
     * its end.
     */
    private FlipCallback callback;

    public View frontView;
    public View backView;

    public BaseFlipViewHolder(View itemView) {
        super(itemView);
        FileLog.logInfo(TAG, "constructor BaseFlipViewHolder");
    }

    /**
     * 复用时恢复显示正面
     */
    public void showFront() {
        // Only visibility is restored here; the rotation and translation left by the animation are
        // not touched.
        if (frontView != null) {
            frontView.setVisibility(View.VISIBLE);
        }
        if (backView != null) {
            backView.setVisibility(View.GONE);
        }
    }

    public void setCallback(FlipCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback may not be null!");
        }
        this.callback = callback;
    }

    public void removeItem() {
        FileLog.logInfo(TAG, "testdoc onRemoveItem");

        // Without both faces frontFlip does nothing and the callback is never called, so holders
        // that do not assign frontView and backView are not removed this way.
        frontFlip();
    }

    private void frontFlip() {
        FileLog.logInfo(TAG, "testdoc frontFlip " + itemView);
        if (frontView != null && backView != null) {
            // At 90 degrees the card is edge-on, so the face swap in onAnimationEnd is not
            // visible.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(itemView, View.ROTATION_X, 0.0f, 90.0f);
            objectAnimator.setDuration(500);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    FileLog.logInfo(TAG, "testdoc onAnimationEnd");
                    frontView.setVisibility(View.GONE);
                    backView.setVisibility(View.VISIBLE);

                    // 翻到90度时切换为背面，再翻回初始角度
                    backFlip();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();
        }
    }

    private void backFlip() {
        FileLog.logInfo(TAG, "testdoc backFlip");
        // Starts at 90 so it continues from where frontFlip stopped, bringing the rotation back to
        // 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(itemView, View.ROTATION_X, 90.0f, 0f);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FileLog.logInfo(TAG, "testdoc onAnimationEnd");
                moveItemToLeft();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    private void moveItemToLeft() {
        FileLog.logInfo(TAG, "testdoc itemViewMoveToLeft");
        // With a single value the animation runs from the current translation. The width is read
        // when the slide begins, so a 1080-pixel-wide item ends at -1080.
        ObjectAnimator moveOutAnim = ObjectAnimator.ofFloat(itemView, View.TRANSLATION_X, -(itemView.getWidth()));
        moveOutAnim.setInterpolator(new AccelerateInterpolator());
        moveOutAnim.setDuration(500);
        moveOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                FileLog.logInfo(TAG, "onAnimationStart");

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FileLog.logInfo(TAG, "testdoc onAnimationEnd");

                // Third and last step, reached about 1500 ms after removeItem.
                callback.onSlideOutEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                FileLog.logInfo(TAG, "onAnimationCancel");

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                FileLog.logInfo(TAG, "onAnimationRepeat");

            }
        });
        moveOutAnim.start();
    }

    public interface FlipCallback {
        void onSlideOutEnd();
    }
}
