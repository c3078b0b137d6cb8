/*
 * A clickable compound button whose click can be kept from flipping its checked state while the
 * normal click handling still runs; posted runnables first go through SafeRunnables.wrap.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import safety.SafeRunnables;

public abstract class QCompoundButton extends CompoundButton
{
	private boolean mToggleAllowed = true;
	private boolean mSupressToggle = false;

	public QCompoundButton(Context context)
	{
		super(context);
		setClickable(true);
	}

	public QCompoundButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * 设置点击时是否允许反转当前选中状态
	 * @param isAllow
	 */
	public void setToggleAllowed(boolean isAllow)
	{
		mToggleAllowed = isAllow;
	}

	@Override
	public void toggle()
	{
		if (!mSupressToggle)
			super.toggle();
	}

	@Override
	public boolean performClick()
	{
		// CompoundButton.performClick calls toggle() before the click listener; the flag turns
		// that toggle into a no-op, and clearing it afterwards lets direct toggle() calls work
		// again.
		if (!mToggleAllowed)
			mSupressToggle = true;
		boolean result = super.performClick();
		mSupressToggle = false;
		return result;
	}
	
    @Override
    public boolean post(Runnable action) {
    	action = SafeRunnables.wrap(action, this);
    	return super.post(action);
    }
}
