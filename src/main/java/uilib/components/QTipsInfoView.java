/*
 * A banner that inflates its tip layout and colours it by info_type. It then slides in from above
 * and stays; types 0 and 1 slide back out after three seconds and remove themselves from the
 * parent. animState drives this, and dispatchDraw advances it using startTime, invalidating until
 * each 300 ms slide finishes.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

public class QTipsInfoView extends QRelativeLayout {

	private int infoType = 0;

	private QImageView iconView;
	private QTextView titleView;
	private QImageView arrowView;
	protected QView indicatorView;

	/**
	 * 1 slides in, 2 is shown, 3 slides out, 0 draws nothing; starting at 1 makes the first draw
	 * begin the slide in.
	 */
	private int animState = 1;

	/**
	 * Start of the current slide; 0 means not started, and the next draw sets it.
	 */
	private long startTime;

	public QTipsInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		String title = attrs.getAttributeValue(
				"com.tencent.qqpimsecure", "info_title");

		int type = attrs.getAttributeIntValue(
				"com.tencent.qqpimsecure", "info_type", 0);

		this.bindView(type, title);
	}

	private void bindView(int type, String title) {

		View v = ResourceHelper.inflate(R.layout.tips_info_view, this);

		this.iconView = (QImageView) v
				.findViewById(R.id.tips_icon);

		this.titleView = (QTextView) v
				.findViewById(R.id.tips_title);
		this.titleView.setText(title);

		this.arrowView = (QImageView) v
				.findViewById(R.id.tips_arrow);

		this.indicatorView = (QView) v
				.findViewById(R.id.tips_indicator);

		this.infoType = type;
		// Types other than 0, 1 and 2 keep the inflated layout unchanged; only type 2 shows the
		// arrow.
		switch (type) {
		case 0: {
			this.indicatorView.setBackgroundColor(ResourceHelper.getColor(
					this.context, R.color.tips_info_default_bg));
			this.iconView.setImageResource(R.drawable.tips_info_default_icon);
			break;
		}
		case 1: {
			this.indicatorView.setBackgroundColor(ResourceHelper.getColor(
					this.context, R.color.tips_info_alt_bg));
			this.iconView.setImageResource(R.drawable.tips_info_alt_icon);

			break;
		}
		case 2: {
			this.indicatorView.setBackgroundDrawable(ResourceHelper.getDrawable(
					this.context, R.drawable.tips_info_bg));
			this.iconView.setImageResource(R.drawable.tips_info_alt_icon);

			this.arrowView.setVisibility(View.VISIBLE);
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// states 1 and 3 slide the view in and out over 300 ms, state 2 shows it
		if (this.animState == 1 || this.animState == 3) {
			if (this.startTime == 0) {
				this.startTime = System.currentTimeMillis();
			}

			canvas.save();

			long duration = System.currentTimeMillis() - this.startTime;
			float totalTime = 300;
			// Progress is clamped at 1. Example: a height of 100 and 75 ms elapsed give 0.25, so a
			// slide in draws at -75 and a slide out at -25.
			float percent = duration * 1.0F / totalTime;
			if (percent > 1.0F) {
				percent = 1.0F;
			}

			int yOffset = 0;
			if (this.animState == 1) {
				yOffset = (int) (-this.getHeight() * (1 - percent));
			} else if (this.animState == 3) {
				yOffset = (int) (-this.getHeight() * percent);
			}

			canvas.translate(0, yOffset);
			super.dispatchDraw(canvas);

			canvas.restore();

			if (percent == 1.0F) {
				if (this.animState == 1) {
					this.startAutoHide();
				} else if (this.animState == 3) {
					this.removeFromParent();
				}
			} else {
				// Keeps redrawing until the slide completes.
				this.invalidate();
			}

		} else if (this.animState == 2) {
			super.dispatchDraw(canvas);
		}
	}

	private void startAutoHide() {
		// Only types 0 and 1 schedule a slide out, three seconds after the slide in ends; type 2
		// stays shown.
		if (this.infoType == 0 || this.infoType == 1) {
			this.postDelayed(new Runnable() {

				public void run() {
					animState = 3;
					invalidate();
				}
			}, 3000L);
		}

		this.animState = 2;
		// Cleared so the later slide out times itself from its own first frame.
		this.startTime = 0;
	}

	private void removeFromParent() {
		// State 0 matches no branch in dispatchDraw, so nothing is drawn while removal waits.
		this.animState = 0;
		this.startTime = 0;

		// Removal is posted so the parent changes after the current draw pass rather than during
		// it.
		this.post(new Runnable() {

			public void run() {

				try {
					ViewParent parent = getParent();
					if (parent instanceof ViewGroup) {
						((ViewGroup) parent).removeView(QTipsInfoView.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

}
