/*
 * Builds a fixed-height tips bar in code: a single-line title, ellipsized at the end, on the left,
 * and an action group of text plus an arrow on the right. init creates the children and gives them
 * ids so the title can be placed left of the action group. It also installs a touch listener that
 * swaps the action's style and arrow while pressed. Clicks reach only the action group, and
 * onMeasure forces the bar's height to 33.3 dip whatever the children need.
 */
package uilib.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import helper.ResourceHelper;
import com.tencent.belnonor.R;

import uilib.xComponents.xDialog.DensityUtils;

/**
 * 显示提示信息的控件。
 * <br>1、第1个区域为提示内容；
 * <br>2、第2个区域为文字+右引导箭头
 */
public class QInfoTipsBar extends QRelativeLayout {
	private static final String TAG = "QInfoTipsBar";
	private Context context8;
	private QTextView titleView;
	private QTextView descView;
	private QImageView arrowView;
	private QLinearLayout actionLayout;
	private OnClickListener clickListener;

	public QInfoTipsBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context8 = context;
		// Both constructors pass no title, show the action group and set no listener yet.
		init(null, true, null);
	}

	public QInfoTipsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context8 = context;
		init(null, true, null);
	}

	private void init(String title, boolean isShowRightButton,
			OnClickListener listener) {
		// 设置TIPS BAR背景颜色和最小高度
		setMinimumHeight(DensityUtils.dip2px(context8, 33.3f));
		setBackgroundDrawable(new ColorDrawable(ResourceHelper.getColor(null,
				R.color.tipsBarBackground)));
		// 设置TIPS BAR内容控件的相对位置
		this.setGravity(RelativeLayout.CENTER_VERTICAL);

		// 添加标题控件
		titleView = new QTextView(context8);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		// 添加描述和按钮控件
		descView = new QTextView(context8);
		arrowView = new QImageView(context8);

		// 设置所需控件的ID
		arrowView.setId(1);
		titleView.setId(2);
		actionLayout = new QLinearLayout(context8);
		actionLayout.setId(3);

		// 添加标题子控件
		ResourceHelper.setTextStyle(context8, titleView,
				R.style.tipsBarTitle);
		titleView.setText(title);

		// 添加描述子控件
		ResourceHelper.setTextStyle(context8, descView,
				R.style.tipsBarAction);
		descView.setText(ResourceHelper.getText(context8,
				R.string.tipsBarAction));

		// 描述子控件右边的箭头
		Drawable drawableArrow = ResourceHelper.getDrawable(context8,
				R.drawable.tipsBarArrow);
		arrowView.setImageDrawable(drawableArrow);

		// 添加描述和箭头控件
		actionLayout.setOrientation(QLinearLayout.HORIZONTAL);
		actionLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// One params object serves both children, so each wraps its content inside the horizontal
		// group.
		actionLayout.addView(descView, actionParams);
		actionLayout.addView(arrowView, actionParams);

		// The group's own params: 33.3 dip high, pinned right and centered vertically, with a
		// 20-pixel right margin.
		actionParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				DensityUtils.dip2px(context8, 33.3f));
		// *** CAUTION DO NOT TOUCH ***
		actionParams.rightMargin = 20;
		// *** CAUTION DO NOT TOUCH ***
		actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		actionParams.addRule(RelativeLayout.CENTER_VERTICAL);

		addView(actionLayout, actionParams);

		// clickListener is still null here; setOnClickListener fills it in later.
		setActionVisible(isShowRightButton);
		// 设置按钮事件响应
		actionLayout.setOnClickListener(clickListener);

		// 设置触摸事件
		actionLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ResourceHelper.setTextStyle(context8, descView,
							R.style.tipsBarActionPressed);
					arrowView.setImageDrawable(ResourceHelper.getDrawable(context8,
							R.drawable.tipsBarArrowPressed));
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					ResourceHelper.setTextStyle(context8, descView,
							R.style.tipsBarAction);
					arrowView.setImageDrawable(ResourceHelper.getDrawable(context8,
							R.drawable.tipsBarArrow));
					break;
				}
				// Returning false lets the group's click handling still receive the events, so the
				// pressed look does not block clicks.
				return false;
			}
		});

		// 添加标题控件
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// *** CAUTION DO NOT TOUCH ***
		titleParams.rightMargin = 20;
		titleParams.leftMargin = 20;
		// *** CAUTION DO NOT TOUCH ***
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The title stops at the action group's left edge, so a long title ellipsizes before the
		// arrow instead of overlapping it.
		titleParams.addRule(RelativeLayout.LEFT_OF, actionLayout.getId());
		addView(titleView, titleParams);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Replaces the bar's own click handling: the listener goes to the action group only, so
		// only taps on that group trigger it.
		clickListener = l;
		actionLayout.setOnClickListener(clickListener);
	}

	/**
	 * 设置右侧动作按钮是否可见。
	 * 
	 * @param visible
	 */
	public void setActionVisible(boolean visible) {
		if (visible) {
			actionLayout.setVisibility(VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the group's space, so the title's right limit does
			// not move.
			actionLayout.setVisibility(INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 首先调用基类方法去测量尺寸
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width follows the usual default rules; height is always 33.3 dip, regardless of the
		// children's measured heights.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec), DensityUtils.dip2px(context8, 33.3f));
	}

}
