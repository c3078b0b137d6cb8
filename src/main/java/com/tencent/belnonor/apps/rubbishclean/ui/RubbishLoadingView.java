/*
 * Drives the scanning screen. The constructor inflates the layout, finds four category rows that
 * each hold a spinner, a title and a tip, and sets their titles. startLoading posts a message to a
 * main-thread Handler that starts the rotating image's animation, and it also starts the four
 * spinners. stopLoading posts the message that stops and hides that image. setSize shows the
 * scanned size after rounding it through normalizeSize.
 */
package com.tencent.belnonor.apps.rubbishclean.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import util.unit.SizeFormatter;

import java.text.DecimalFormat;

public class RubbishLoadingView{
	private Context context;
	private FrameLayout rootLayout;
	private TextView softTitle;
	private TextView softTips;
	private TextView residualTitle;
	private TextView residualTips;
	private TextView systemTitle;
	private TextView systemTips;
	private TextView invalidTitle;
	private TextView invalidTips;
	private QLoadingView softLoading;
	private QLoadingView residualLoading;
	private QLoadingView systemLoading;
	private QLoadingView invalidLoading;
	private ImageView rotateView;
	private View titleBgView;
	private TextView sizeText;
	private TextView unitText;

	public RubbishLoadingView(Context context) {
		this.context = context;
		rootLayout = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.layout_rubbish_loading_view,
				null);

		titleBgView = rootLayout.findViewById(R.id.title_bg_view);
		// This overrides the title background's height from the layout with 50dp.
		titleBgView.getLayoutParams().height = SizeFormatter.dpToPx(context,
				50.0F);

		rotateView = (ImageView) rootLayout.findViewById(R.id.rotate_view);

		sizeText = (TextView) rootLayout.findViewById(R.id.sizeTv);
		unitText = (TextView) rootLayout.findViewById(R.id.unitTv);

		RelativeLayout soft = (RelativeLayout) rootLayout.findViewById(R.id.item0);
		softLoading = (QLoadingView) soft.findViewById(R.id.loading_icon);
		softTitle = (TextView) soft.findViewById(R.id.title);
		softTips = (TextView) soft.findViewById(R.id.rubbish_loading_tips);
		RelativeLayout cache = (RelativeLayout) rootLayout.findViewById(R.id.item1);
		residualLoading = (QLoadingView) cache
				.findViewById(R.id.loading_icon);
		residualTitle = (TextView) cache.findViewById(R.id.title);
		residualTips = (TextView) cache
				.findViewById(R.id.rubbish_loading_tips);
		RelativeLayout junk = (RelativeLayout) rootLayout.findViewById(R.id.item2);
		systemLoading = (QLoadingView) junk
				.findViewById(R.id.loading_icon);
		systemTitle = (TextView) junk.findViewById(R.id.title);
		systemTips = (TextView) junk
				.findViewById(R.id.rubbish_loading_tips);
		RelativeLayout other = (RelativeLayout) rootLayout.findViewById(R.id.item3);
		invalidLoading = (QLoadingView) other
				.findViewById(R.id.loading_icon);
		invalidTitle = (TextView) other.findViewById(R.id.title);
		invalidTips = (TextView) other
				.findViewById(R.id.rubbish_loading_tips);

		softTitle.setText("软件垃圾");
		residualTitle.setText("卸载残余");
		systemTitle.setText("系统垃圾");
		invalidTitle.setText("无效安装包");

	}

	public void setTips(String soft, String cache, String junk, String other) {
		if (softTips != null) {
			softTips.setText(soft);
		}

		if (residualTips != null) {
			residualTips.setText(cache);
		}
		if (systemTips != null) {
			systemTips.setText(junk);
		}
		if (invalidTips != null) {
			invalidTips.setText(other);
		}
	}

	public View getView() {
		return rootLayout;
	}

	public void startLoading() {
		// The rotation starts on the main looper through the handler, while the spinners below
		// start on the calling thread.
		handler.sendEmptyMessage(2);
		setupLoading(this.softLoading);
		setupLoading(this.residualLoading);
		setupLoading(this.systemLoading);
		setupLoading(this.invalidLoading);
	}

	/**
	 * Each row's spinner gets the same scanning drawable, no inner drawable, step 2 and scale 0.5
	 * before it starts.
	 */
	private void setupLoading(QLoadingView loadingView) {
		loadingView.setRotateDrawable(context.getResources().getDrawable(
				R.drawable.wx_loading_scanning));
		loadingView.setInnerDrawable(null);
		loadingView.setStep(2);
		loadingView.setRotateScale(0.5f);
		loadingView.startSpinning();
	}

	public void stopLoading() {
		handler.sendEmptyMessage(3);
	}

	public void setSize(long size){
		String[] sizes = formatSize(size);
		sizeText.setText(sizes[0]);
		unitText.setText(sizes[1]);
	}

	private String[] formatSize(long size) {
		String[] newSize;
		try {
			// Any exception from normalizeSize falls back to the unrounded split from
			// SizeFormatter.
			newSize = normalizeSize(SizeFormatter.splitSize(size,false));
		} catch (Exception e) {
			newSize = SizeFormatter.splitSize(size,false);
		}
		return newSize;
	}

	/**
	 * Rounds a [number, unit] pair for display. Values above 999 become 1 of the next unit, so
	 * {"1000","K"} gives {"1","M"}. Below 10, one decimal is kept ({"3.46","G"} gives "3.5");
	 * otherwise none is kept ({"12.34","M"} gives "12").
	 */
	public static String[] normalizeSize(String[] sizeValues) {
		float num = 0f;
		String unit;
		try {
			num = Float.parseFloat(sizeValues[0]);
			unit = sizeValues[1];
		} catch (Exception e) {
			unit = "K";
		}

		if (num > 999) {
			num = 1;
			if ("K".equals(unit)) {
				unit = "M";
			} else if ("M".equals(unit)) {
				unit = "G";
			}
		}
		DecimalFormat decimalFormat;
		if(num <10) {
			decimalFormat = new DecimalFormat("#.#");
		}else {
			decimalFormat = new DecimalFormat("###");
		}

		return new String[]{decimalFormat.format(num),unit};
	}
	
	/**
	 * The handler is bound to the main looper, so the animation calls run on the UI thread
	 * whatever thread calls startLoading or stopLoading.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 2 starts the rotate animation; it is skipped once message 3 has nulled
			// rotateView.
			case 2:
				Animation anim = AnimationUtils.loadAnimation(context,
						R.anim.rotate_anim);
				if (rotateView != null) {
					rotateView.startAnimation(anim);
				}
				break;
			case 3:
				if (rotateView != null) {
					rotateView.clearAnimation();
					rotateView.setVisibility(View.GONE);
					// Clearing the reference makes any later start message a no-op, and
					// removeMessages drops any start message still queued behind this stop.
					rotateView = null;
				}
				removeMessages(2);
				break;

			default:
				break;
			}
		}
	};
}
