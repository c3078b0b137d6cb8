/*
 * Loops a paired animation on a mask view and a content view until it is stopped. start2 shows
 * both views and begins the first half-cycle. The end listeners on the content's two animations
 * then take turns, swapping which animation each view runs. The shared ended flag stops the loop:
 * end2 sets it before clearing and cancelling, so any end callback that fires afterwards does
 * nothing.
 */
package com.tencent.qqpim.apps.doctor.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tencent.qqpim.R;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 
 * 伴随遮罩动画而出现的内容控件--动画辅助类
 * 
 */
public class MaskAnimationHelper {

	private static final String TAG = MaskAnimationHelper.class.getSimpleName();

	private Context context;

	private Animation enterAnim;

	private Animation enterAnimReverse;

	private Animation exitAnim;

	private Animation exitAnimReverse;

	private View maskView;

	private View contentView;

	/**
	 * True once end2 has run; start2 resets it to false so the loop can be started again.
	 */
	private boolean ended;

	public MaskAnimationHelper(Context con, View contentView, View maskView) {
		this.context = con;
		this.ended = false;
		this.contentView = contentView;
		this.maskView = maskView;
		initAnimations();
	}

	private void initAnimations() {
		enterAnim = AnimationUtils.loadAnimation(context, R.anim.doctor_blue_enter_anim);

		exitAnim = AnimationUtils.loadAnimation(context, R.anim.doctor_blue_exit_anim);

		// The reverse animations load the same resources as enterAnim and exitAnim but are
		// separate instances, so the mask and the content each run their own object. They carry no
		// listener, so only the content's animation drives the loop.
		enterAnimReverse = AnimationUtils.loadAnimation(context, R.anim.doctor_blue_enter_anim);

		exitAnimReverse = AnimationUtils.loadAnimation(context, R.anim.doctor_blue_exit_anim);

		enterAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Logger.i(TAG, "mMaskAnimationEnter onAnimationEnd");
			
				// Second half-cycle: the content switches to exitAnim and the mask to
				// enterAnimReverse. The old animations are cleared first so the new ones start
				// from a clean state.
				if (!ended) {
					maskView.clearAnimation();
					contentView.clearAnimation();
					if (PlatformInfo.needsAnimationCancel()) {
						enterAnim.cancel();
						exitAnim.cancel();
						enterAnimReverse.cancel();
						exitAnimReverse.cancel();
					}
					maskView.startAnimation(enterAnimReverse);
					contentView.startAnimation(exitAnim);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		exitAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Logger.i(TAG, "mMaskAnimationExit onAnimationEnd");
			
				// Returns to the first half-cycle, the same pairing start2 uses, so the loop
				// repeats for as long as ended stays false.
				if (!ended) {
					maskView.clearAnimation();
					contentView.clearAnimation();
					if (PlatformInfo.needsAnimationCancel()) {
						enterAnim.cancel();
						exitAnim.cancel();
						enterAnimReverse.cancel();
						exitAnimReverse.cancel();
					}
					maskView.startAnimation(exitAnimReverse);
					contentView.startAnimation(enterAnim);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	public void start2() {
		Logger.i(TAG, "start()");
		ended = false;
		contentView.setVisibility(View.VISIBLE);
		maskView.setVisibility(View.VISIBLE);
		maskView.startAnimation(exitAnimReverse);
		contentView.startAnimation(enterAnim);
	}

	public void end2() {
		Logger.i(TAG, "end()");
	
		// Set before clearAnimation and cancel, which can trigger onAnimationEnd; the listeners
		// then see ended and do not restart the loop.
		ended = true;

		contentView.setVisibility(View.GONE);
		maskView.setVisibility(View.GONE);

		maskView.clearAnimation();
		contentView.clearAnimation();

		if (PlatformInfo.needsAnimationCancel()) {
			enterAnim.cancel();
			exitAnim.cancel();
			enterAnimReverse.cancel();
			exitAnimReverse.cancel();
		}

	}

}
