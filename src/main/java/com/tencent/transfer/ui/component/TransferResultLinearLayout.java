/*
 * Shows one result row of a transfer: type and status icons, a title, a flow or colour-coded count
 * line, a time line, and a progress bar with percentage text. The constructor inflates
 * layout_transfer_result and caches its children, and the setters write to them. The four
 * end-state methods replace the progress area with the time area and set the status icon and the
 * detail icon.
 */
package com.tencent.transfer.ui.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.common.util.LogUtil;

public class TransferResultLinearLayout extends LinearLayout {
	private TextView titleText;// 标题
	private TextView flowText;// 流量
	private TextView timeText;// 时间
	private ImageView typeIcon; // 图标类型
	private ImageView statusIcon;// 状态图标
	private ProgressBar progressBar; // 进度条
	private TextView progressText; // 进度条文字提示
	private ImageView detailIcon; // 查看详细
	private ImageView backgroundImage;// 背景图
	private LinearLayout timeLayout;// 时间布局
	private LinearLayout progressLayout;// 进度条布局
	private Context context = null;

	public TransferResultLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// In the layout editor nothing is inflated, so every child field stays null there.
		if (isInEditMode()) {
			return;
		}
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private final void initViews() {
		// Any failure while inflating or finding children is logged and swallowed. Fields not yet
		// assigned stay null, and setters that use them will then throw.
		try {
			View v = LayoutInflater.from(context).inflate(
					R.layout.layout_transfer_result, null);
			this.addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			if (v != null) {
				typeIcon = (ImageView) findViewById(R.id.transfer_result_type);
				statusIcon = (ImageView) findViewById(R.id.ImageView_transfer_result_status_icon);
				titleText = (TextView) findViewById(R.id.textview_transfer_result_tittle);
				flowText = (TextView) findViewById(R.id.textview_transfer_result__flow);
				timeText = (TextView) findViewById(R.id.textview_transfer_result_time);
				progressBar = (ProgressBar) findViewById(R.id.progressbar_transfer_result_import);
				progressText = (TextView) findViewById(R.id.progressbar_transfer_result_text);
				detailIcon = (ImageView) findViewById(R.id.ImageView_transfer_result_LookDetail);
				backgroundImage = (ImageView) findViewById(R.id.Imageview_transfer_result_bg);
				timeLayout = (LinearLayout) findViewById(R.id.linearLayout_flow_time);
				progressLayout = (LinearLayout) findViewById(R.id.linearlayout_progress);
			}
		} catch (Exception e) {
			LogUtil.e("TransferResultLinearLayout", "initUI:" + e.toString());
		}
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTittle(String title) {
		titleText.setText(title);
	}

	/**
	 * 设置副标题
	 * 
	 * @param title
	 */
	public void setSubTittle(String title, int succ, int total) {
		// Colours the title by fixed character positions around the digits of succ and total. The
		// first character is plain, the succ digits use the success colour, then three plain
		// characters follow. The total digits use the success colour when all succeeded and the
		// fail colour otherwise; after one more character, the rest is plain. With succ 8 and
		// total 10 the spans are 0–1, 1–2, 2–5, 5–7 and 8 to the end, so index 7 keeps the default
		// colour. The title must reach these offsets, because setSpan rejects ranges past its end.
		SpannableString msp = new SpannableString(title);
		String strSucc = succ + "";
		String strTotal = total + "";
		// set color
		msp.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.common_text)),
				0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.finish_text_succ)),
				1, strSucc.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.common_text)),
				strSucc.length() + 1, strSucc.length() + 1 + 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (succ == total) {
			msp.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.finish_text_succ)), strSucc.length() + 1 + 3,
					strSucc.length() + 1 + 3 + strTotal.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			msp.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.finish_text_fail)), strSucc.length() + 1 + 3,
					strSucc.length() + 1 + 3 + strTotal.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		msp.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.common_text)),
				strSucc.length() + 1 + 3 + strTotal.length() + 1, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Goes into the same view as setFlow, replacing its text.
		flowText.setText(msp);
	}

	/**
	 * Shows the amount of data transferred for this type.
	 */
	public void setFlow(String flow) {
		flowText.setText(flow);
	}

	/**
	 * 设置时间
	 * 
	 * @param time
	 */
	public void setTime(String time) {
		timeText.setText(time);
	}

	/**
	 * 设置类型图片
	 * 
	 * @param resId
	 */
	public void setImageViewIcon(int resId) {
		typeIcon.setImageResource(resId);
	}

	public void setImageViewStatus(int resId) {
		statusIcon.setImageResource(resId);
	}

	public void setImageViewBg(int resId) {
		backgroundImage.setImageResource(resId);
	}

	/**
	 * 设置进度
	 * 
	 * @param num
	 */
	public void setProgress(int num) {
		progressBar.setProgress(num);
		// The label shows num as given with a percent sign, so 45 becomes 45%.
		String numText = num + "%";
		progressText.setText(numText);
	}

	public void setTerminate() {
		// The four end states share one pattern. The status icon is littlematter for a terminated
		// run and littledone for a finished one, and the time row replaces the progress row. The
		// detail icon is visible here and in setFinsh, but gone in the two client variants.
		setImageViewStatus(R.drawable.littlematter);
		timeLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		detailIcon.setVisibility(View.VISIBLE);
	}

	public void setFinsh() {
		setImageViewStatus(R.drawable.littledone);
		timeLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		detailIcon.setVisibility(View.VISIBLE);
	}

	public void setClientTerminate() {
		// Same as setTerminate, except that the detail icon is hidden.
		setImageViewStatus(R.drawable.littlematter);
		timeLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		detailIcon.setVisibility(View.GONE);
	}

	public void setClientFinsh() {
		setImageViewStatus(R.drawable.littledone);
		timeLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		detailIcon.setVisibility(View.GONE);
	}

}
