/*
 * Displays a three-step wizard (sync, software, result) whose icons and captions follow the
 * current Stage. Each Stage names a Status for the three icons. setWizardStage copies those
 * statuses into per-step fields, or overrides one step when the stage repeats, and applyStage
 * pushes them to the icons and the caption colours. A one-shot pre-draw listener sizes the frame,
 * centres the end icons over their captions and hides the connector lines. WidthAnimator later
 * grows those lines back as the stage advances.
 */
package com.tencent.belnonor.apps.recommend.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

public class WizardFrameLayout extends FrameLayout {

	static public enum Stage {
		NONE(StatusImageView.Status.DISABLE, StatusImageView.Status.DISABLE, StatusImageView.Status.DISABLE), 
		SYNC(StatusImageView.Status.ACTIVE,	StatusImageView.Status.DISABLE, StatusImageView.Status.DISABLE), 
		SOFTWARE(StatusImageView.Status.SUCCESS, StatusImageView.Status.ACTIVE, StatusImageView.Status.DISABLE), 
		RESULT(StatusImageView.Status.SUCCESS, StatusImageView.Status.SUCCESS, StatusImageView.Status.SUCCESS), 
		DONE(StatusImageView.Status.SUCCESS, StatusImageView.Status.SUCCESS, StatusImageView.Status.SUCCESS),
		SYNCERROR(StatusImageView.Status.ERROR, StatusImageView.Status.DISABLE, StatusImageView.Status.DISABLE),;
		
		/**
		 * Statuses for the sync, software and result icons, in constructor order.
		 */
		StatusImageView.Status mSync, mSoftware, mResult;

		private Stage(StatusImageView.Status sync, StatusImageView.Status comp, StatusImageView.Status result) {
			this.mSync = sync;
			this.mSoftware = comp;
			this.mResult = result;
		}
	};

	private StatusImageView syncImage, softwareImage, resultImage;
	private TextView syncText, softwareText, resultText;
	private View sync2softwareLine, software2resultLine;
	private Stage stage = Stage.SYNC;
	/**
	 * Current per-step statuses. They start as the SYNC stage values and can diverge from stage
	 * when a repeated call overrides one step.
	 */
	private StatusImageView.Status syncStatus = stage.mSync, softwareStatus = stage.mSoftware, resultStatus = stage.mResult;

	public WizardFrameLayout(Context context) {
		super(context);
		initViews();
	}

	public WizardFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public WizardFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.layout_init_wizard, this);
		syncImage = (StatusImageView) findViewById(R.id.wizard_sync);
		softwareImage = (StatusImageView) findViewById(R.id.wizard_software);
		resultImage = (StatusImageView) findViewById(R.id.wizard_result);
		syncText = (TextView) findViewById(R.id.wizard_sync_text);
		softwareText = (TextView) findViewById(R.id.wizard_software_text);
		resultText = (TextView) findViewById(R.id.wizard_result_text);
		sync2softwareLine = findViewById(R.id.wizard_sync2software);
		software2resultLine = findViewById(R.id.wizard_software2result);

		getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// The listener removes itself first so the fixes run once; returning false
						// cancels this draw pass, so the first frame shown uses the adjusted
						// layout.
						getViewTreeObserver().removeOnPreDrawListener(this);
						applyLayout();
						alignSyncIcon();
						alignResultIcon();
						hideConnectors();
						return false;
					}
				});

		// The stage is already SYNC here, so this call takes the repeat branch and sets the sync
		// icon to ACTIVE.
		setWizardStage(stage);
	}

	/**
	 * Pixels added to a connector's width on each animation frame.
	 */
	private int animStep = DisplayUtil.dpToPx(10.0F);

	private void applyLayout() {
		ViewGroup.LayoutParams params = this.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					getResources()
							.getDimensionPixelOffset(R.dimen.wizard_height));
		} else if (params.height <= 0) {
			// Also reached for MATCH_PARENT (-1) and WRAP_CONTENT (-2), so either one is replaced
			// by the fixed wizard height.
			params.height = getResources()
					.getDimensionPixelOffset(R.dimen.wizard_height);
		}
		setLayoutParams(params);
		setBackgroundColor(Color.parseColor("#3e78c0"));
	}

	private void alignSyncIcon() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) syncText
				.getLayoutParams();
		RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) syncImage
				.getLayoutParams();
		imageParam.leftMargin = params.leftMargin;
		// Centres the icon over its caption. A caption at left margin 16 with width 80 and a
		// 40-wide icon gives 16 + (80 - 40) / 2 = 36. Measured widths are valid because this runs
		// in the pre-draw pass, and both views need RelativeLayout parameters.
		imageParam.leftMargin += (syncText.getMeasuredWidth() - syncImage
				.getMeasuredWidth()) >> 1;
		syncImage.setLayoutParams(imageParam);
	}

	private void alignResultIcon() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resultText
				.getLayoutParams();
		RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) resultImage
				.getLayoutParams();
		// Mirrors alignSyncIcon from the right edge, using right margins.
		imageParam.rightMargin = params.rightMargin;
		imageParam.rightMargin += (resultText.getMeasuredWidth() - resultImage
				.getMeasuredWidth()) >> 1;
		resultImage.setLayoutParams(imageParam);
	}

	private void hideConnectors() {
		sync2softwareLine.setVisibility(View.GONE);
		software2resultLine.setVisibility(View.GONE);
	}

	public synchronized void setWizardStage(Stage stage) {
		setWizardStage(stage, StatusImageView.Status.ACTIVE);
	}

	public synchronized void setWizardStage(Stage stage, StatusImageView.Status lastStatus) {

		// Only these two single-step advances animate a connector, and the check reads the old
		// stage before it is replaced. Jumping from SYNC to RESULT changes the icons without any
		// animation.
		if (this.stage == Stage.SYNC && stage == Stage.SOFTWARE) {
			post(new WidthAnimator(sync2softwareLine));
		} else if (this.stage == Stage.SOFTWARE && stage == Stage.RESULT) {
			post(new WidthAnimator(software2resultLine));
		}
		
		// Repeating the current stage instead applies lastStatus to that stage's icon in this
		// layout only.
		if(this.stage != stage)
		{
			this.stage = stage;
			syncStatus = stage.mSync;
			softwareStatus = stage.mSoftware;
			resultStatus = stage.mResult;
		}
		else if(this.stage == Stage.SYNC)
		{
			syncStatus = lastStatus;
		}
		else if(this.stage == Stage.SOFTWARE)
		{
			// For example, setWizardStage(SOFTWARE, ERROR) while already at SOFTWARE turns only
			// the software icon to ERROR. Repeating NONE or DONE changes nothing.
			softwareStatus = lastStatus;
		}
		
		else if(this.stage == Stage.RESULT)
		{
			resultStatus = lastStatus;
		}
		else if(this.stage == Stage.SYNCERROR)
		{
			syncStatus = lastStatus;
		}
		
		applyStage(this.stage);
	}

	private synchronized void applyStage(final Stage stage) {
		syncImage.setStatus(syncStatus);
		softwareImage.setStatus(softwareStatus);
		resultImage.setStatus(resultStatus);

		syncText.setTextColor(syncStatus.textColor);
		softwareText.setTextColor(softwareStatus.textColor);
		resultText.setTextColor(resultStatus.textColor);
	}

	class WidthAnimator implements Runnable {
		private View view;
		private int targetWidth;

		/**
		 * Records the current measured width as the target before collapsing the line to 0 and
		 * making it visible.
		 */
		public WidthAnimator(final View view) {
			this.view = view;
			targetWidth = this.view.getMeasuredWidth();
			final ViewGroup.LayoutParams params = this.view.getLayoutParams();
			params.width = 0;
			this.view.setLayoutParams(params);
			this.view.setVisibility(View.VISIBLE);
		}

		@Override
		public void run() {
			final ViewGroup.LayoutParams params = view.getLayoutParams();
			// Grows by animStep each frame until it reaches the target: a 100 px target with a 20
			// px step takes 5 frames, about 80 ms. Frames are posted on this layout, so they run
			// on the UI thread.
			if (params.width < targetWidth) {
				params.width = Math.min(targetWidth, params.width + animStep);
				view.setLayoutParams(params);
				postDelayed(this, 16);// 60 fps = 16 ms/frame
			}
		}
	}
}
