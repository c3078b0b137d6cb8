/*
 * A FrameLayout with two ImageView children that flips from one to the other with a 3D camera
 * rotation. onFinishInflate takes child 0 as the front and child 1 as the back, then resetState
 * shows the front. startFlip runs one 300 ms FlipAnimation pass, and halfway through each pass
 * swapViews exchanges which child is visible. onAnimationEnd counts passes and starts the next one
 * until three have run, then reports onFlipEnd. onFlipStart is reported from applyTransformation
 * on the first non-zero frame, and from onAnimationStart on later runs.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import common.display.ScreenUtil;

/**
 * 实现面板的翻转
 *
 */
public class DoctorFlipLayout extends FrameLayout implements Animation.AnimationListener {
	/**
	 * One animation instance is reused for every pass, with this layout as its listener.
	 */
	private FlipAnimation flipAnimation;

	/**
	 * frontView and backView are null until onFinishInflate assigns them, so the image setters and
	 * resetState need inflation done first.
	 */
	private ImageView frontView;
	private ImageView backView;
	private FlipCallback callback;

	/**
	 * Picks the branch in swapViews: when false the back is shown next, and when true the front is
	 * shown next.
	 */
	private boolean frontShown;

	/**
	 * 翻转本身有个方向的问题
	 */
	private boolean reverse = true;

	/**
	 * 翻转的坐标轴
	 */
	private static int AXIS_X = 0x00;
	private static int AXIS_Y = 0x01;
	/**
	 * Read in applyTransformation to choose camera.rotateY (the default) or camera.rotateX.
	 */
	private int axis = AXIS_Y;

	/**
	 * 翻转动画完成的计数，满3次后通知结束
	 */
	private int cycleCount = 0;

	/**
	 * Inverted each time a three-pass run completes.
	 */
	private boolean sideToggle = true;

	public DoctorFlipLayout(Context context) {
		super(context);
		initAnimation();
	}

	public DoctorFlipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimation();
	}

	public DoctorFlipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimation();
	}

	
	public void setFrontViewImageResource(int id){
		this.frontView.setImageResource(id);
	}
	
	public void setBackViewImageResource(int id){
		this.backView.setImageResource(id);
	}
	
	private void initAnimation() {
		flipAnimation = new FlipAnimation();
		flipAnimation.setAnimationListener(this);
	}

	/**
	 * 设置翻转状态的回调
	 */
	public void setCallback(FlipCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 2) {
			throw new IllegalStateException("FlipLayout inflate Error");
		} else {
			frontView = (ImageView) getChildAt(0);
			backView = (ImageView) getChildAt(1);
			// Front visible, back invisible, frontShown false: the state each flip run starts
			// from.
			resetState();
		}
	}

	/**
	 * 前景和背景对调
	 */
	private void swapViews() {
		if (frontView == null || backView == null) {
			return;
		}
		// Trace after resetState: pass 1 shows the back, pass 2 the front, pass 3 the back again,
		// so a three-pass run ends on the back view.
		if (frontShown) {
			frontView.setVisibility(View.VISIBLE);
			backView.setVisibility(View.INVISIBLE);
		} else {
			frontView.setVisibility(View.INVISIBLE);
			backView.setVisibility(View.VISIBLE);
		}
		frontShown = !frontShown;
	}

	/**
	 * 在开始翻转之前的状态位恢复
	 */
	public void resetState() {
		frontShown = false;
		reverse = true;
		frontView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.INVISIBLE);
	}

	public void startFlip(){
		// restart clears started, so the midpoint swap happens exactly once in this pass.
		flipAnimation.setDuration(300);
		flipAnimation.restart();
		startAnimation(flipAnimation);
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		// A hardware layer is used only while the animation runs, on API levels above 15, and is
		// dropped again in onAnimationEnd.
		if(Build.VERSION.SDK_INT > 15){
			this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		
		// On the first run notified is still false, so the start is reported from
		// applyTransformation instead; this branch covers later runs at pass zero.
		if (callback != null && cycleCount == 0 && flipAnimation.notified) {
			callback.onFlipStart();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		cycleCount++;
		if(Build.VERSION.SDK_INT > 15){
			this.setLayerType(View.LAYER_TYPE_NONE, null);
		}
		
		// With 300 ms passes, a full run takes about 900 ms before onFlipEnd.
		if (cycleCount >= 3) {
			cycleCount = 0;
			sideToggle = !sideToggle;
			if (callback != null) {
				callback.onFlipEnd();
			}
		} else {
			startFlip();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * 通过动画完成翻转的效果
	 *
	 */
	public class FlipAnimation extends Animation {
		private Camera camera;
		private float centerX;
		private float centerY;

		/**
		 * 翻转时z轴方向平移的最大深度
		 */
		private float depth;
		private boolean started;
		private boolean notified;

		public FlipAnimation() {
			// 100 dp converted to pixels; this is the peak of the z translation.
			depth = 100 * ScreenUtil.getDensity();
			setFillAfter(false);
			setFillBefore(false);
		}

		public void restart() {
			started = false;
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			camera = new Camera();
			//旋转中心
			this.centerX = width >> 1;
			this.centerY = height >> 1;

		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// A frame at time 0 applies no transform and triggers no callback.
			if (interpolatedTime == 0) {
				return;
			}
			if (!notified) {
				notified = true;
				if (callback != null) {
					callback.onFlipStart();
				}
			}
			//每进行完一个阶段，都要调整翻转的角度, attention 0-180的角度变化
			float rotateY = (180 * interpolatedTime);
			if (reverse) {
				rotateY = -rotateY;
			}
			if (interpolatedTime >= 0.5f) {//超过一半需要设置反转后的角度
				if (reverse) {
					rotateY += 180;
				}
				if (!reverse) {
					rotateY -= 180;
				}
				// Only the first frame at or past 0.5 swaps the views in each pass.
				if (!started) {
					swapViews();
					//标识本次翻转已对调过前景和背景
					started = true;
				}
			}

			Matrix matrix = t.getMatrix();
			camera.save();
			// sin(pi*t) is 0 at both ends and 1 at t=0.5, so the view recedes by depth mid-flip
			// and comes back.
			camera.translate(0, 0, (float) (depth * Math.sin(Math.PI	* interpolatedTime)));
			if (axis == AXIS_Y) {//根据坐标轴选择正确的翻转
				camera.rotateY(-rotateY);
			} else {
				camera.rotateX(-rotateY);
			}
			camera.getMatrix(matrix);
			camera.restore();

			// Moves the pivot to the origin before the camera transform and back after it, so the
			// rotation turns about the view's centre, not its top-left corner.
			matrix.preTranslate(-centerX, -centerY);//左移的轴向
			matrix.postTranslate(centerX, centerY);//右移的轴向
		}
	}

	/**
	 * 通知调用者翻转状态的回调接口
	 *
	 */
	public interface FlipCallback {
		void onFlipStart();

		void onFlipEnd();

	};
}
