/*
 * A compound button with the radio_button drawable whose toggle can check it but never uncheck it.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

public class QRadioButton extends QCompoundButton
{

	public QRadioButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		ResourceHelper.setButtonDrawable(this, R.drawable.radio_button);
	}

	/**
	 * While toggleLocked is true, even an unchecked button stays unchecked.
	 */
	@Override
	public void toggle()
	{
		if (toggleLocked)
		{
			return;
		}
		if (!isChecked())
			super.toggle();
	}

	private boolean toggleLocked = false;

	protected Context context;

}
