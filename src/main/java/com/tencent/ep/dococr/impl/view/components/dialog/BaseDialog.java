/*
 * Provides a dialog base whose show and dismiss tolerate a finishing or missing host activity and
 * print errors instead of throwing. Button clicks go through mButtonListener, which sends a copy
 * of the stored button message and then a dismiss message; WeakDialogHandler calls the click
 * listener carried in the message and then dismisses. Once dismiss has cleared mContext, show does
 * nothing, so the dialog cannot be shown again.
 */
package com.tencent.ep.dococr.impl.view.components.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.belnonor.ui.dialog.DialogParams;

import java.lang.ref.WeakReference;

public class BaseDialog extends Dialog
{
	/**
	 * Bound to the looper of the thread that runs the constructor; it reaches the dialog through a
	 * WeakReference for click callbacks.
	 */
	protected Handler mHandler = null;
	protected Window mWindow;
	protected Button mButtonPositive = null;
	protected Message mButtonPositiveMessage = null;
	protected Button mButtonNegative = null;
	protected Message mButtonNegativeMessage = null;
	protected ImageView mCloseView = null;
	protected Context mContext;
	protected DialogParams mDialogParams;

	public BaseDialog( Context context )
	{
		super(context);
		mContext = context;
		mWindow = getWindow();
		mHandler = new WeakDialogHandler(this);
	}

	@Override
	public void dismiss()
	{
		try {
			// An Activity context is dismissed without the isShowing check, while any other
			// context is dismissed only while showing.
			if (mContext instanceof Activity) {
				super.dismiss();
			} else {
				if(isShowing()){
					super.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when dismissal failed, which makes every later show() return at once.
		mContext = null;
	}

	@Override
	public void show() {
		try {
			if (mContext == null) return;
			// An Activity passed as context takes precedence over the owner activity.
			Activity activity = getOwnerActivity();
			if (mContext instanceof Activity)
				activity = (Activity) mContext;
			if (activity != null) {
				// Skips a finishing activity, one without a window, or a dialog already visible;
				// with no activity at all it shows unconditionally.
				if (activity.isFinishing() || activity.getWindow() == null || isShowing()) {
					return;
				}
				super.show();
			} else {
				super.show();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	static class WeakDialogHandler extends Handler
	{
		private final WeakReference<DialogInterface> dialogRef;

		public WeakDialogHandler(DialogInterface dialog)
		{
			dialogRef = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage( Message msg )
		{
			// The three DialogInterface button codes call the OnClickListener in obj with the
			// dialog and that code; code 1, sent by mButtonListener with the dialog as obj,
			// dismisses it.
			switch ( msg.what )
			{
				case DialogInterface.BUTTON_POSITIVE:
				case DialogInterface.BUTTON_NEGATIVE:
				case DialogInterface.BUTTON_NEUTRAL:
					if ( msg.obj != null )
					{
						( (DialogInterface.OnClickListener) msg.obj ).onClick(
								dialogRef.get(),
								msg.what );
					}
					break;
				case 1:
					( (DialogInterface) msg.obj ).dismiss();
					break;
				default:
					break;
			}
		}
	}

	public View.OnClickListener mButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			Message m = null;

			// Message.obtain copies what, obj and target, so each click sends a fresh message and
			// the stored one stays reusable.
			if ( ( v == mButtonPositive ) && ( mButtonPositiveMessage != null ) )
			{
				m = Message.obtain( mButtonPositiveMessage );
			}
			else if ( ( v == mButtonNegative )
					&& ( mButtonNegativeMessage != null ) )
			{
				m = Message.obtain( mButtonNegativeMessage );
			}
			else if ( ( v == mCloseView )
					&& ( mButtonNegativeMessage != null ) )
			{
				// The close icon replays the negative button's message, so closing acts like
				// pressing negative.
				m = Message.obtain( mButtonNegativeMessage );
			}

			if ( m != null )
			{
				m.sendToTarget();
			}

			// Post a message so we dismiss after the above handlers are
			// executed
			mHandler.obtainMessage( 1, BaseDialog.this ).sendToTarget();
		}
	};
}
