/*
 * Holds the inflated header layout and references to its text views instead of being a view
 * itself; callers add getRootView() to their hierarchy. setSize fills in the size number and unit,
 * setTextAlpha fades three of the texts as RubbishBottomView scrolls, and setBottomVisible toggles
 * a bottom strip.
 */
package com.tencent.belnonor.apps.rubbishclean.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import util.unit.SizeFormatter;

public class RubbishHeaderView {
	private Context context;
	private RelativeLayout rootView;
	TextView sizeText;
	TextView unitText;
	TextView tipsText;
	TextView tipText;
	TextView cleanSizeText;
	View bottomView;

	public RubbishHeaderView(Context context) {
		this.context = context;

		// The layout is inflated with no parent, so the layout attributes on its XML root are not
		// applied here.
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.layout_rubbish_header_view, null);

		sizeText = (TextView) rootView
				.findViewById(R.id.wechat_display_size);
		unitText = (TextView) rootView
				.findViewById(R.id.wechat_display_unit);
		tipsText = (TextView) rootView
				.findViewById(R.id.wechat_display_tips);
		tipText = (TextView) rootView.findViewById(R.id.wechat_display_tip);
		cleanSizeText = (TextView) rootView
				.findViewById(R.id.wechat_clean_size);
		bottomView = rootView.findViewById(R.id.headerBottomView);

	}

	public void setSize(long size) {
		String[] sizeInfo = SizeFormatter.splitSize(size, false);
		sizeText.setText(sizeInfo[0]);
		unitText.setText(sizeInfo[1]);
	}

	public ViewGroup getRootView() {
		return rootView;
	}

	public void setTextAlpha(float alphaPercent) {
		// An input of 0 gives opaque white (255) and 0.5 gives 127; tipsText and cleanSizeText
		// keep their colors.
		int alpha = (int) ((1.0f - alphaPercent) * 255);
		sizeText.setTextColor(Color.argb(alpha, 255, 255, 255));
		unitText.setTextColor(Color.argb(alpha, 255, 255, 255));
		tipText.setTextColor(Color.argb(alpha, 255, 255, 255));
	}

	public void setBottomVisible(boolean show) {
		if (show) {
			bottomView.setVisibility(View.VISIBLE);
		} else {
			// GONE also removes the strip's space from the layout.
			bottomView.setVisibility(View.GONE);
		}
	}
}
