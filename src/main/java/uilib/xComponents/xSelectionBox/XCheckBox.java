/*
 * Checkbox that installs the checkbox_button drawable and widens the left padding by about 10dp so
 * the text sits further from the box; both constructors do the same setup.
 */
package uilib.xComponents.xSelectionBox;

import com.tencent.belnonor.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import helper.ResourceHelper;

public class XCheckBox extends CheckBox{

	public XCheckBox(Context context,AttributeSet attrs){
		super(context,attrs);
		this.setButtonDrawable(ResourceHelper.getDrawable(context, R.drawable.checkbox_button));
		// Adding 0.5 makes the int cast below round rather than truncate; at density 2.0 this is
		// 20.5, which adds 20 pixels to the existing left padding.
		float BIG_SPACE = (this.getResources().getDisplayMetrics().density * 10.0f + 0.5f); 
		this.setPadding((int)(this.getPaddingLeft()+BIG_SPACE), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
	}
	
	public XCheckBox(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		this.setButtonDrawable(ResourceHelper.getDrawable(context, R.drawable.checkbox_button));
		float BIG_SPACE = (this.getResources().getDisplayMetrics().density * 10.0f + 0.5f); 
		this.setPadding((int)(this.getPaddingLeft()+BIG_SPACE), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
	}
}
