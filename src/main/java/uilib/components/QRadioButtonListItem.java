/*
 * Has the same check-only toggle as QRadioButton, but the drawable depends on the constructor. The
 * context-only constructor uses radio_button_list_item, and the attribute constructor uses
 * radio_button.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

public class QRadioButtonListItem extends QCompoundButton
{

	public QRadioButtonListItem(Context context)
	{
		super(context);
		this.context = context;
		ResourceHelper.setButtonDrawable(this, R.drawable.radio_button_list_item);
	}

	public QRadioButtonListItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		ResourceHelper.setButtonDrawable(this, R.drawable.radio_button);
	}

	/**
	 * A checked item ignores toggle, and toggleLocked blocks toggling completely.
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
