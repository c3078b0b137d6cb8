/*
 * Base dialog that turns button taps into messages on a handler bound to the dialog. A tap posts a
 * copy of the button's prepared message, and the handler calls the stored listener, then posts a
 * dismiss message. Subclasses must fill params, the buttons and their template messages. show and
 * dismiss skip finishing activities and swallow any exception.
 */
package com.tencent.securedownload.sdk.ui;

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

class BaseAlertDialog extends Dialog {
	AlertParams params;
	Handler handler = null;
	Button positiveButton = null;
	/**
	 * Template built by the subclass; each tap sends a copy obtained from it, so the template
	 * itself is never consumed and serves every later tap.
	 */
	Message positiveMessage = null;
	Button negativeButton = null;
	Message negativeMessage = null;
	Context context;
	Window window;

	public BaseAlertDialog(Context c) {
		super(c);
		this.context = c;
		window = getWindow();
		handler = new WeakDialogHandler(this);
	}
	
	static class WeakDialogHandler extends Handler {

		 private final WeakReference<DialogInterface> dialogRef;
		
		
		public WeakDialogHandler(DialogInterface dialog) {
			this.dialogRef = new WeakReference<DialogInterface>(dialog);
		}
		
		 @Override
		    public void handleMessage(Message msg) {
		        // The what codes are the platform button constants (-1, -2, -3) for taps and 1 for
		        // dismissal; obj carries the listener or the dialog respectively.
		        switch (msg.what) {
		            case DialogInterface.BUTTON_POSITIVE:
		            case DialogInterface.BUTTON_NEGATIVE:
		            case DialogInterface.BUTTON_NEUTRAL:
		                // A null listener skips the callback, but the dismiss message that follows
		                // still closes the dialog; the listener receives null if the dialog has
		                // already been collected.
		                if (msg.obj != null) {
		                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(),
		                            msg.what);
		                }
		                break;
		            case 1:
		                ((DialogInterface) msg.obj).dismiss();
		                break;
		        }
		    }
	}

	final View.OnClickListener buttonClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// A tap on a button whose template is null sends no callback but still dismisses.
			Message m = null;
			if (v == positiveButton && positiveMessage != null) {
				m = Message.obtain(positiveMessage);
			} else if (v == negativeButton && negativeMessage != null) {
				m = Message.obtain(negativeMessage);
			}
			if (m != null) {
				m.sendToTarget();
			}
			// Post a message so we dismiss after the above handlers are executed
			handler.obtainMessage(1, BaseAlertDialog.this).sendToTarget();
		}
	};


	@Override
    public void dismiss() {
		try {
		    // With an Activity context dismiss is attempted even when not showing; otherwise only
		    // a showing dialog is dismissed.
		    if (context instanceof Activity) {
                super.dismiss();
            } else {
                if (isShowing()) {
                    super.dismiss();
                }
            }
		} catch(Exception e) {
		    e.printStackTrace();
		}
    }
	
	public void show() {
		try {
		    // A null context means the dialog is never shown. An Activity context takes precedence
		    // over the owner activity, and the show is skipped while that activity is finishing or
		    // has no window.
		    if (context != null) {
                Activity ownerActivity = getOwnerActivity();
                if (context instanceof Activity) {
                    ownerActivity = (Activity) context;
                }
                if (ownerActivity != null) {
                    if (ownerActivity.isFinishing() == false && ownerActivity.getWindow() != null)
                        super.show();
                } else {
                    super.show();
                }
		    }
		} catch(Exception e) {
		    e.printStackTrace();
		}
	}
	 
}
