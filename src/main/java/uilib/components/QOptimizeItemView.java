/*
 * Builds a vertical, horizontally centred item with an image above a gray label, padded 12 dp on
 * top and 20 dp below.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import uilib.xComponents.xDialog.DensityUtils;

public class QOptimizeItemView extends QLinearLayout
{

	public QOptimizeItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initLayout();
	}

	private void initLayout()
	{
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setPadding(0, DensityUtils.dip2px(this.getContext(), 12F), 0,
				DensityUtils.dip2px(this.getContext(), 20F));
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(createIcon(), iconParams);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Sets the label 6 dp below the icon. The label spans the full width, so its centred
		// gravity places the text under the icon.
		labelParams.topMargin = DensityUtils.dip2px(context, 6F);
		this.addView(createLabel(), labelParams);
	}

	private QImageView createIcon()
	{
		// The icon and label are kept in fields but are given no image or text here.
		this.icon = new QImageView(context);
		return icon;
	}

	private QTextView createLabel()
	{
		this.label = new QTextView(context);
		this.label.applyStyle("f_gray");
		this.label.setGravity(Gravity.CENTER_HORIZONTAL);
		return this.label;
	}

	private QImageView icon;
	private QTextView label;
}
