/*
 * Base dialog that routes button clicks through a Handler. Subclasses store a template Message per
 * button; the shared click listener sends a copy of it and then queues a dismiss. show and dismiss
 * are guarded so they skip finishing owners, and dismiss clears the context so a later show does
 * nothing.
 */
package com.tencent.commonutil.dialog;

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

public class BaseDialog extends Dialog {
    
    /**
     * Message code for dismissal; it does not clash with the DialogInterface button codes, which
     * are negative.
     */
    public static final int DISMISS = 1;

    protected Context mContext;
    
    protected Handler mHandler = null;
    protected DialogParams mDialogParams;

    protected Window mWindow;

    protected Button mButtonPositive = null;
    protected Message mButtonPositiveMessage = null;
    protected Button mButtonNegative = null;
    protected Message mButtonNegativeMessage = null;
    
    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        mWindow = getWindow();
        // The handler binds to the looper of the thread running this constructor, normally the
        // main thread.
        mHandler = new DialogHandler(this);
    }

    public View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            if ((v == mButtonPositive) && (mButtonPositiveMessage != null)) {
                // A copy is sent because sendToTarget hands the message off for recycling; the
                // stored template stays usable for the next click.
                m = Message.obtain(mButtonPositiveMessage);
            } else if ((v == mButtonNegative) && (mButtonNegativeMessage != null)) {
                m = Message.obtain(mButtonNegativeMessage);
            }

            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            mHandler.obtainMessage(DISMISS, BaseDialog.this).sendToTarget();
        }
    };
    
    static class DialogHandler extends Handler {

        /**
         * Weak so the handler does not keep the dialog alive; if the dialog has been collected,
         * the listener receives null as its dialog.
         */
        private final WeakReference<DialogInterface> dialogRef;

        public DialogHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                case DialogInterface.BUTTON_NEGATIVE:
                    // A button may have been given a null listener; then the click only leads to
                    // the queued dismiss.
                    if (msg.obj != null) {
                        ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    }
                    break;

                case DISMISS:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }
    
    @Override
    public void dismiss() {
        try {
            // An Activity-backed dialog is always dismissed, while any other context is dismissed
            // only when showing. Any exception is printed and swallowed.
            if (mContext instanceof Activity) {
                super.dismiss();
            } else if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if dismissal failed, so show() returns early from now on.
        mContext = null;
    }

    @Override
    public void show() {
        try {
            if (mContext == null) {
                return;
            }
            // The context wins over getOwnerActivity when it is itself an Activity.
            Activity ownerActivity = getOwnerActivity();
            if (mContext instanceof Activity) {
                ownerActivity = (Activity) mContext;
            }
            if (ownerActivity != null) {
                // Skips showing over a finishing or windowless activity and avoids showing twice.
                if (ownerActivity.isFinishing() || ownerActivity.getWindow() == null
                        || isShowing()) {
                    return;
                }
                super.show();
            } else {
                // With no owner activity there is no check at all, not even isShowing.
                super.show();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
