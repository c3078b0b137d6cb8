/*
 * Base dialog that turns button clicks into Handler messages. Subclasses store one template
 * Message per button. The shared click listener sends a copy of the matching template, then a what
 * 1 message that dismisses the dialog. show skips an activity that is finishing or has no window,
 * and dismiss of a non-activity dialog runs only while it is showing.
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

class CustomDialog extends Dialog {
    
    Context					context;
	Window 			window;
	DialogParams 	params;
	/**
	 * The handler is created in the constructor on the constructing thread's looper, so the click
	 * messages and the dismiss message run there in the order they were sent.
	 */
	Handler 		handler				= null;
	Button 			positiveButton		= null;
	Message			positiveMessage		= null;
	Button 			negativeButton		= null;
	Message 		negativeMessage		= null;
    
	/* 按钮点击监听 */
	final View.OnClickListener buttonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Message m = null;
			if (v == positiveButton && positiveMessage != null) {
				// A copy is sent because sendToTarget recycles the message it sends, and the
				// stored template must stay valid for later clicks.
				m = Message.obtain(positiveMessage);
			} else if (v == negativeButton && negativeMessage != null) {
				m = Message.obtain(negativeMessage);
			}
			
			// This message is queued ahead of the dismiss message below, so the button's listener
			// runs before the dialog closes. A click on a button with no template only dismisses.
			if (m != null) {
				m.sendToTarget();
			}
			
			// what == 1: dismiss this dialog
			handler.obtainMessage(1, CustomDialog.this).sendToTarget();
		}
	};
    
    public CustomDialog(Context context) {
		super(context);
		this.context = context;
		window = getWindow();
		handler = new DialogHandler(this);
	}
    
    @Override
	public void dismiss() {
    	try {
    		if (context instanceof Activity) {
    		    // A dialog with an activity context is dismissed even when it is not showing.
    		    // Other contexts are checked with isShowing first.
    		    super.dismiss();
    		} else if (isShowing()) {
    			super.dismiss();
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show() {
		try {
			if (context != null) {
			    //判断当前的dialog的context有效
			    Activity a = this.getOwnerActivity();
			    if (context instanceof Activity) {
			        a = (Activity)context;
			    }
			    if (a != null) {
			        if (!a.isFinishing() && null != a.getWindow()) {
			            super.show();
			        }
			    } else {
			        super.show();
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Handler of possible message types for a dialog
     */
    static class DialogHandler extends Handler {
        
        private final WeakReference<DialogInterface> dialogRef;
        
        public DialogHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }
        
        @Override 
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON1:
                case DialogInterface.BUTTON2:
                case DialogInterface.BUTTON3:
                    if (msg.obj != null) {
                        ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    }
                    break;
                
                case 1:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }
    
}
