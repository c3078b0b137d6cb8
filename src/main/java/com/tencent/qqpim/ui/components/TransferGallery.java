/*
 * Gallery whose fling handling is replaced. The swipe direction, judged from the start and end X
 * positions, picks a D-pad key that is handed to onKeyDown.
 */
package com.tencent.qqpim.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class TransferGallery extends Gallery
{

	public TransferGallery(Context context)
	{
		super(context);
	}

	public TransferGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TransferGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	// a fling moves by exactly one item, like a D-pad key press
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		int keyCode;
		// A rightward swipe sends DPAD_LEFT. A swipe with no horizontal movement counts as
		// leftward and sends DPAD_RIGHT.
		if(isFlingRight(e1,e2) )
		{
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT ;
		}
		else
		{
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode,null);
		return false;
	}

	
	private boolean isFlingRight( MotionEvent start, MotionEvent end)
	{
		if (end.getX( ) > start.getX( ))
		{
			return true ;
		}
		else 
		{
			return false ;
		}

	}
}
