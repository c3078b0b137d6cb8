/*
 * Provides shared dialog plumbing: guarded show and dismiss, plus a button dispatch path for
 * subclasses. A subclass stores a Message per button in mButtonPositiveMessage or
 * mButtonNegativeMessage and registers mButtonListener on that view. A click sends a copy of the
 * stored message to DialogHandler, which calls the listener held in msg.obj, then a second message
 * dismisses the dialog.
 */
package com.tencent.belnonor.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.lang.ref.WeakReference;

/**
 * 对话框基类。
 */
public class BaseDialog extends Dialog {
	/**
	 * Cleared by dismiss, so a later show() returns without showing anything.
	 */
	protected Context mContext;
	
	protected Window mWindow;
	
	protected DialogParams mDialogParams;
	
	protected Handler mHandler = null;
	protected Button mButtonPositive = null;
	protected Message mButtonPositiveMessage = null;
	
	protected Button mButtonNegative = null;
	protected Message mButtonNegativeMessage = null;
	
	public BaseDialog(Context context) {
		super(context);
		this.mContext = context;
		mWindow = getWindow();
		
		// Messages obtained from this handler target it, which is how subclass button messages
		// reach handleMessage.
		mHandler = new DialogHandler(this);
	}
	
	public void dismiss() {
		try {
			// An Activity context is dismissed even when not showing; any other context only while
			// showing. Exceptions are printed, and mContext is cleared either way.
			if (mContext instanceof Activity) {
				super.dismiss();
			} else if (isShowing()) {
				super.dismiss();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		mContext = null;
	}
	
	public void show() {
		try {
			if(mContext == null) {
				return;
			}
			Activity act = getOwnerActivity();
			// mContext, when it is an Activity, overrides the owner activity; a finishing
			// activity, one without a window, or an already showing dialog skips super.show().
			if(mContext instanceof Activity) {
				act = (Activity)mContext;
			}
			if (act != null) {
				if (!act.isFinishing() && act.getWindow() != null && !isShowing()) {
					super.show();
				}
			} else {
				super.show();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * ButtonListener
	 */
	public View.OnClickListener mButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Message m = null;
			
			if ((v == mButtonPositive) && (mButtonPositiveMessage != null)) {
				// A copy is sent so the stored message stays reusable for later clicks.
				m = Message.obtain(mButtonPositiveMessage);
			} else if ((v == mButtonNegative) && (mButtonNegativeMessage != null)) {
				m = Message.obtain(mButtonNegativeMessage);
			}

			if (m != null) {
				m.sendToTarget();
			}

			// Post a message so we dismiss after the above handlers are executed
			mHandler.obtainMessage(1, BaseDialog.this)
					.sendToTarget();

		}
	};
	
	static class DialogHandler extends Handler {
		private final WeakReference<DialogInterface> dialogRef;

		public DialogHandler(DialogInterface dialog) {
			dialogRef = new WeakReference<DialogInterface>(dialog);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				// A button built with a null listener still dismisses, since only this callback is
				// skipped.
				if (msg.obj != null) {
					((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
				}
				break;

			// What 1 cannot collide with the button constants, which are negative (-1, -2, -3).
			case 1: // 关闭对话框
				((DialogInterface) msg.obj).dismiss();
				break;
				
			}
		}
	}
}
