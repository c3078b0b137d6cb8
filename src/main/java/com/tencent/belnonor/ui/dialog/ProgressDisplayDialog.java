/*
 * Shows a progress dialog for a running task, with a title, a progress bar, a percentage label and
 * two alternating button rows. Tapping cancel swaps to the confirmation row, switches the title to
 * the requesting-cancel resource, shows OK and calls onUserCancel(id, false). Tapping
 * cancel_cancel reverses all of that with onUserCancel(id, true), and tapping OK removes the
 * current UI task and reports onUserStop. Call setObserverAndType and setTitleRes before the
 * buttons can be tapped, because the click handlers use the observer and both title ids without
 * checks. mRequestingCancel is true only between a cancel tap and the next OK or cancel_cancel
 * tap.
 */
package com.tencent.belnonor.ui.dialog;

import app.sync.SyncInitProcessor;
import app.ui.util.UiTaskManager;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

public class ProgressDisplayDialog extends BaseDialog {
    /**
     * Receives the user's stop and cancel decisions, tagged with the id given to
     * setObserverAndType.
     */
    public interface ProgressObserver {
        void onUserStop(final int dialogId);

        /**
         * cancel is false when the user starts a cancel request and true when the user withdraws
         * it.
         */
        void onUserCancel(final int dialogId, final boolean cancel);
    }

    private TextView mTitleView;
    private ProgressBar mProgressBar;
    private TextView mPercenTextView;
    private LinearLayout mOneButtonLayout;
    private LinearLayout mTwoButtonLayout;
    private Button mBtn_OK;
    private Button mBtn_Cancel;
    private Button mBtn_Cancel_Cancel;
    private TextView mSubTipView;

    private int mTitleRes = 0;
    private ProgressObserver mObserver;
    /**
     * Title shown while a cancel request is pending; mTitleRes is put back when the request is
     * withdrawn.
     */
    private int mTitleResWhileRequestCancel = 0;
    private int mDialogId = 0;
    /**
     * handleRequestCancel saves the cancel button text here for ID_TCC_SYNC dialogs so it can be
     * restored later.
     */
    private String btnCancelText = null;
    private boolean mRequestingCancel = false;

    /**
     * These are the values for the type argument of setObserverAndType. Only ID_TCC_SYNC changes
     * behaviour here, in how the cancel button text is swapped.
     */
    public static final int ID_TCC_SYNC = 1;
    public static final int ID_SIM_SYNC = 2;
    public static final int ID_LOCAL_SYNC = 3;

    /*
     * constructor
     */
    public ProgressDisplayDialog(Context context, DialogParams mDialogParams) {
        super(context);
        this.mDialogParams = mDialogParams;
        // The content must be installed before setupView, which looks the views up in it.
        installContent();
        setupView();
    }

    public void setObserverAndType(ProgressObserver observer, int type) {
        this.mObserver = observer;
        this.mDialogId = type;
    }

    /*
     * install content view
     */
    private final void installContent() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.color.transparent);

        mWindow.setContentView(R.layout.dialog_progress);
    }

    /*
     * setup view
     */
    private final void setupView() {
        mTitleView = (TextView) mWindow.findViewById(R.id.dialog_progress_title);
        mProgressBar = (ProgressBar) mWindow.findViewById(R.id.dialog_progress_progressbar);
        mPercenTextView = (TextView) mWindow.findViewById(R.id.dialog_progress_percent);
        mOneButtonLayout = (LinearLayout) mWindow.findViewById(R.id.dialog_progress_one_button_layout);
        mTwoButtonLayout = (LinearLayout) mWindow.findViewById(R.id.dialog_progress_two_button_layout);
        mBtn_OK = (Button) mWindow.findViewById(R.id.dialog_progress_btn_ok);
        mBtn_Cancel = (Button) mWindow.findViewById(R.id.dialog_progress_btn_cancel);
        mBtn_Cancel_Cancel = (Button) mWindow.findViewById(R.id.dialog_progress_btn_cancel_cancel);
        mSubTipView = (TextView) mWindow.findViewById(R.id.dialog_progress_tv_subtip);

        // All three buttons share one listener that branches on the view id.
        mBtn_OK.setOnClickListener(mOnClickListner);
        mBtn_Cancel.setOnClickListener(mOnClickListner);
        mBtn_Cancel_Cancel.setOnClickListener(mOnClickListner);

        if (mDialogParams.cancelListener != null) {
            this.setOnCancelListener(mDialogParams.cancelListener);
        }
    }

    public void setTitleRes(int resId_title, int resId_titleRequestingCancel) {
        mTitleView.setText(resId_title);
        mTitleRes = resId_title;
        this.mTitleResWhileRequestCancel = resId_titleRequestingCancel;
    }

    /**
     * Passing true hides both percentage views; passing false does not make them visible again.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (null != mProgressBar) {
            if (indeterminate) {
                mWindow.findViewById(R.id.dialog_progress_just_percent).setVisibility(View.GONE);
                mPercenTextView.setVisibility(View.GONE);
            }
            mProgressBar.setIndeterminate(indeterminate);
        }
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Replaces both button rows with the sub-tip line, so neither stop nor cancel can be tapped
     * afterwards.
     */
    public void hideBtns() {
        if (null != mSubTipView)
            mSubTipView.setVisibility(View.VISIBLE);

        mOneButtonLayout.setVisibility(View.GONE);
        mTwoButtonLayout.setVisibility(View.GONE);
    }

    public void setSubTipText(String str) {
        if (null != mSubTipView)
            mSubTipView.setText(str);
    }

    public String getCancelBtnText() {
        String cancelStr = "";
        // Mode 1 gives the backup text, mode 2 the restore text, and any other value the general
        // sync text.
        switch (SyncInitProcessor.getSyncMode()) {
            case 1:
                cancelStr = mContext.getString(R.string.str_CANCEL_PHOTO_BACKUP);
                break;
            case 2:
                cancelStr = mContext.getString(R.string.str_CANCEL_PHOTO_RESTORE);
                break;

            default:
                cancelStr = mContext.getString(R.string.str_CANCEL_PHOTO_SYNC);
                break;
        }
        return cancelStr;
    }

    private void doCancel() {
        FileLog.logError("ProgressDisplayDialog", "clear removeTask 这里");
        // The task is removed and the flag cleared before the observer is notified, so
        // isRequestingCancel already returns false inside onUserStop.
        UiTaskManager.removeCurrentTask();
        setRequestingCancel(false);
        mObserver.onUserStop(mDialogId);
    }

    private void handleRequestCancel() {
        setRequestingCancel(true);
        if (mDialogId == ID_TCC_SYNC) {
            // The current label is saved first, and it is replaced with the generic cancel string
            // only when it differs.
            btnCancelText = mBtn_Cancel.getText().toString();
            if (!btnCancelText.equals(mContext.getString(R.string.str_CANCEL))) {
                mBtn_Cancel.setText(mContext.getString(R.string.str_CANCEL));
            }
        }

        mTitleView.setText(mContext.getString(mTitleResWhileRequestCancel));
        mBtn_OK.setVisibility(View.VISIBLE);
        mObserver.onUserCancel(mDialogId, false);
    }

    private void handleCancelRequestCancel() {
        setRequestingCancel(false);
        if (mDialogId == ID_TCC_SYNC) {
            // restore the text saved in handleRequestCancel
            mBtn_Cancel.setText(btnCancelText);
        }
        mTitleView.setText(mContext.getString(mTitleRes));
        mBtn_OK.setVisibility(View.GONE);
        mObserver.onUserCancel(mDialogId, true);
    }

    /**
     * The label shows the raw value with no scaling, so progress 42 appears as "42" whatever the
     * bar's maximum is.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        if (null != mPercenTextView) {
            mPercenTextView.setText("" + progress);
        }
    }

    public void setRequestingCancel(boolean requestingCancel) {
        mRequestingCancel = requestingCancel;
    }

    public boolean isRequestingCancel() {
        return mRequestingCancel;
    }

    /*
     * click listener of buttons
     */
    private final View.OnClickListener mOnClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final int id = v.getId();
            // OK stops the task and cancel shows the confirmation row. Only cancel_cancel returns
            // to the one-button row and undoes the request.
            if (R.id.dialog_progress_btn_ok == id) {
                doCancel();
            } else if (R.id.dialog_progress_btn_cancel == id) {
                mOneButtonLayout.setVisibility(View.GONE);
                mTwoButtonLayout.setVisibility(View.VISIBLE);
                handleRequestCancel();
            } else if (R.id.dialog_progress_btn_cancel_cancel == id) {
                mTwoButtonLayout.setVisibility(View.GONE);
                mOneButtonLayout.setVisibility(View.VISIBLE);
                handleCancelRequestCancel();
            }
        }
    };

    public void setCancelButtonVisibility(int visibility) {
        if (null != mBtn_Cancel) {
            mBtn_Cancel.setVisibility(visibility);
        }
    }

    public void setCancelButtonText(String text) {
        if (null != mBtn_Cancel) {
            mBtn_Cancel.setText(text);
        }
    }

    /**
     * This reflects OK's current visibility: a cancel tap makes it visible and cancel_cancel hides
     * it again.
     */
    public boolean isPosBtnVisible() {
        return mBtn_OK != null && mBtn_OK.getVisibility() == View.VISIBLE;
    }
}
