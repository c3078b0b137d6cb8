/*
 * A check box whose background drawable and measured size come from a size type code. setSizeType
 * picks the drawable and stores iconWidth and iconHeight, and onMeasure then forces the view to
 * exactly that size, whatever specs the parent gives.
 */
package uilib.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import helper.ResourceHelper;

import uilib.xComponents.xDialog.DensityUtils;

import com.tencent.belnonor.R;

public class QCheckBox extends QCompoundButton {

	protected Context context;
	private int iconWidth;
	private int iconHeight;

	public QCheckBox(Context context) {
		super(context);
		this.context = context;
		setSizeType(1);
	}

	public QCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Reads sizetype from the custom namespace, defaulting to 1.
		int sizetype = attrs.getAttributeIntValue("com.tencent.qqpimsecure", "sizetype", 1);
		setSizeType(sizetype);
	}

	/**
	 * Does nothing in the layout editor, so there the stored size stays 0 by 0. Type 1 and unknown
	 * codes use the standard drawable at a fixed 20dp square; types 2 to 5 take the size from each
	 * drawable's intrinsic width and height.
	 */
	public void setSizeType(int type) {
		if(isInEditMode()) return;
		Drawable d = null;
		switch (type) {
			case 1:
			default:
				d = ResourceHelper.getDrawable(context, R.drawable.checkBox);
				iconWidth = DensityUtils.dip2px(context, 20);
				iconHeight = DensityUtils.dip2px(context, 20);
				break;

			case 2:
				d = ResourceHelper.getDrawable(context, R.drawable.checkBox);
				iconWidth = d.getIntrinsicWidth();
				iconHeight = d.getIntrinsicHeight();
				break;
			case 3:
				d = ResourceHelper.getDrawable(context, R.drawable.checkBoxLarge);
				iconWidth = d.getIntrinsicWidth();
				iconHeight = d.getIntrinsicHeight();
				break;

			case 4:
				d = ResourceHelper.getDrawable(context, R.drawable.checkBoxAlt);
				iconWidth = d.getIntrinsicWidth();
				iconHeight = d.getIntrinsicHeight();
				break;
			case 5:
				d = ResourceHelper.getDrawable(context, R.drawable.checkBoxSecondary);
				iconWidth = d.getIntrinsicWidth();
				iconHeight = d.getIntrinsicHeight();
				break;
		}
		if(d!=null){
			setBackgroundDrawable(d);
		}
	}
	/**
	 * Loads resource ids through ResourceHelper instead of the framework lookup.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		setBackgroundDrawable(ResourceHelper.getDrawable(context,
				resid));
	}

	/**
	 * super runs first, then its result is replaced by the stored icon size, so layout params such
	 * as MATCH_PARENT do not change the size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(iconWidth, iconHeight);
	}
}
