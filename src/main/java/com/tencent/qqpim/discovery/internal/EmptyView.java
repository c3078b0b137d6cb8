package com.tencent.qqpim.discovery.internal;

import android.content.Context;
import android.view.View;

/**
 * 空视图，用来捕捉窗口可见性变化
 */
public class EmptyView extends View
{

	/**
	 * Told when the window holding this view turns visible or not, and when the view is detached.
	 */
	public interface VisibilityListener
	{
		void onVisible(View view);

		void onInvisible(View view);
	}

	private VisibilityListener visibilityListener;

	/**
	 * The listener must not be null; every visibility change calls it without a check.
	 */
	public EmptyView(
			Context context,
			VisibilityListener visibilityListener)
	{
		super(context);
		this.visibilityListener = visibilityListener;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);

		// Any state other than VISIBLE, such as INVISIBLE or GONE, is reported as invisible.
		if (visibility == View.VISIBLE)
		{
			visibilityListener.onVisible(this);
		} else
		{
			visibilityListener.onInvisible(this);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Detaching also reports invisible, so the listener may get onInvisible twice in a row.
		visibilityListener.onInvisible(this);
		super.onDetachedFromWindow();
	}
}
