/*
 * Dialog base whose show and dismiss only post messages to a handler on the context's main looper,
 * so the real work runs on the main thread in the order requested. The handler holds the dialog
 * from show until a dismiss that finds no show pending, and ignores messages while it holds none.
 * The context is held weakly, showing is skipped once it is gone or its activity is finishing, and
 * subclasses hook in through onShow and onDismiss.
 */
package uilib.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

import java.lang.ref.WeakReference;

public class QBaseDialog extends Dialog {
    private static final int MSG_SHOW = 1;
    private static final int MSG_DISMISS = 2;

    private WeakReference<Context> mContextWeakReference;
    private DialogHandler mHandler;

    public QBaseDialog(Context context) {
        super(context);
        mContextWeakReference = new WeakReference<Context>(context);
        mHandler = new DialogHandler(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(ResourceHelper.getDrawable(context, R.color.dialogBackground));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to full screen, centred and locked to portrait, when the window is
        // first set up.
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        getWindow().setAttributes(lp);
    }

    @Override
    public final void show() {
        // Attaching here lets the handler reach this dialog when the queued message is processed.
        mHandler.setDialog(this);
        mHandler.sendEmptyMessage(MSG_SHOW);
    }

    @Override
    public final void dismiss() {
        // A dismiss posted before any show reaches a handler with no dialog and is dropped.
        mHandler.sendEmptyMessage(MSG_DISMISS);
    }

    boolean isActivityRunning() {
        Context context = mContextWeakReference.get();
        if (context == null) {
            return false;
        }
        // A context that is not an Activity counts as running for as long as it is still
        // referenced.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return false;
        }
        return true;
    }

    void doShow() {
        if (!isActivityRunning()) return;
        // onShow runs before the window appears, and exceptions from super.show are printed rather
        // than thrown.
        onShow();
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onDismiss and detaching from the handler run even when the dialog was not showing or
     * super.dismiss throws. The handler stays attached while a show is still queued.
     */
    void doDismiss() {
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onDismiss();
        if (!mHandler.hasMessages(MSG_SHOW)) {
            mHandler.setDialog(null);
        }
    }

    protected void onShow() {
        // override in subclass if needed;
    }

    protected void onDismiss() {
        // override in subclass if needed;
    }


    static class DialogHandler extends Handler {

        private QBaseDialog dialog;

        DialogHandler(Context context) {
            super(context.getMainLooper());
        }

        public void setDialog(QBaseDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            if (dialog != null) {
                switch (msg.what) {
                    case MSG_SHOW:
                        dialog.doShow();
                        break;
                    case MSG_DISMISS:
                        dialog.doDismiss();
                        break;
                }
            }
        }

    }
}
