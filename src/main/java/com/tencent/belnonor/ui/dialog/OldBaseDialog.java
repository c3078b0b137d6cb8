/*
 * A base dialog that guards show and dismiss against a missing or finishing host activity and
 * routes button clicks through a Handler. Subclasses fill mButtonPositive and mButtonNegative and
 * their template Messages. A click sends a copy of the matching template to MessageHandler, which
 * calls the listener. A second message with what 1 then asks MessageHandler to dismiss. Because
 * dismiss clears mContext and show returns early when it is null, an instance cannot be shown
 * again once dismissed.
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

import com.tencent.transfer.ui.component.DialogParams;

import java.lang.ref.WeakReference;

public class OldBaseDialog extends Dialog {
    
    protected Context mContext;

    
    protected Window mWindow;
    
    protected DialogParams mDialogParams;
 
    protected Handler mHandler = null;
    
    protected Button mButtonPositive = null;
    
    protected Message mButtonPositiveMessage = null;
    
    protected Button mButtonNegative = null;
    
    protected Message mButtonNegativeMessage = null;
    
    /**
     * Every click handled here leads to dismissal, even when the view matches neither button or
     * its template is null.
     */
    protected final View.OnClickListener mButtonListener = new View.OnClickListener() {

        public void onClick(View v) {

            Message m = null;
            if (v == mButtonPositive && mButtonPositiveMessage != null) {
                // A copy is sent because a sent Message is recycled after dispatch, which would
                // leave the stored template unusable for a later click.
                m = Message.obtain(mButtonPositiveMessage);
            } else if (v == mButtonNegative && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
            }
            // Both messages go to the same handler queue, so the listener call runs before the
            // dismiss message posted right after it.
            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            mHandler.obtainMessage(1, OldBaseDialog.this).sendToTarget();
        }

    };

    public OldBaseDialog(Context context) {
        super(context);
        mContext = context;
        mWindow = getWindow();
        
        // The handler holds the dialog weakly, so pending messages do not keep a discarded dialog
        // alive.
        mHandler = new MessageHandler(this);
    }

    public OldBaseDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        mWindow = getWindow();
        
        mHandler = new MessageHandler(this);

    }

    
    @Override
    public void dismiss() {
        try {
            // An Activity context is dismissed unconditionally, and other contexts only while
            // showing. Failures are printed rather than thrown.
            if(mContext instanceof Activity){
                super.dismiss();
            }else{
                if(isShowing()){
                    super.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is cleared even if dismissal failed, so any later show returns without displaying.
        mContext = null;
    }
    
    @Override
    public void show() {
        try {
            if(mContext == null){
                
                return;
            }
            
            // An Activity context takes precedence over getOwnerActivity. With neither, the dialog
            // is shown with no lifecycle check.
            Activity owner = getOwnerActivity();
            if(mContext instanceof Activity){
                owner = (Activity) mContext;
            }
            
            if(owner != null){
                // Showing over a finishing activity, or one without a window, is skipped, and
                // isShowing prevents a second show.
                if (!owner.isFinishing() && owner.getWindow() != null) {
                    if(!isShowing()){
                        
                        super.show();
                    }
                }
                
            }else{
                
                super.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * This is used to handle button events from
     * alert dialog manager
     *
     */
    static class MessageHandler extends Handler {
        /**
         * don't let outer Dialog as this Button's field,which will lead to Dialog cannot be recycled
         */
        private final WeakReference<DialogInterface> dialogRef;

        public MessageHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    // The listener receives the dialog from the weak reference, which can be null
                    // if the dialog was collected. A null listener is skipped.
                    if (msg.obj != null) {
                        ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    }
                    break;

                // The value 1 cannot clash with the button constants, which are negative. Here obj
                // is the dialog itself, held strongly by the message.
                case 1:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }

    }

}
