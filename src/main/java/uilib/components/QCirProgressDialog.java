/*
 * A progress dialog, 180dp wide, built in the constructor as a centered column of a loading
 * spinner, a main message line and a second line. setMessage stores the main text in firstMessage.
 * setProgress appends a percentage to that text, and setErrMessage restores it before showing an
 * error on the second line. The one-argument setMessage hides the second line, while the
 * two-argument form and setErrMessage show it.
 */
package uilib.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import helper.ResourceHelper;

import uilib.xComponents.xDialog.DensityUtils;

public class QCirProgressDialog extends QEmptyDialog {

    private static final String TAG = "QLogoCirProgressDialog";
    private QTextView mMessageView;
    private QTextView mSecondMessageView;
    private QLoadingView mQLoadingView;
    private CharSequence firstMessage;

    public QCirProgressDialog(Context context) {
        super(context);
        // Spinner style 1 with 16dp below it. flp is replaced by a fresh LayoutParams for each
        // child rather than shared.
        mQLoadingView = new QLoadingView(context, 1);
        QLinearLayout panel = new QLinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER_HORIZONTAL;
        flp.bottomMargin = DensityUtils.dip2px(getContext(), 16);
        panel.addView(mQLoadingView, flp);
        flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER_HORIZONTAL;
        mMessageView = new QTextView(context, "F_Pop_Up_Tips");
        panel.addView(mMessageView, flp);
        flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER_HORIZONTAL;
        mSecondMessageView = new QTextView(context, "F_Pop_Up_Tips");
        panel.addView(mSecondMessageView, flp);
        // The panel gets 20dp margins on each side inside the dialog's content area.
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.gravity = Gravity.CENTER;
        contentLayoutParams.topMargin = DensityUtils.dip2px(getContext(), 20);
        contentLayoutParams.bottomMargin = DensityUtils.dip2px(getContext(), 20);
        contentLayoutParams.leftMargin = DensityUtils.dip2px(getContext(), 20);
        contentLayoutParams.rightMargin =  DensityUtils.dip2px(getContext(), 20);
        this.addContentView(panel, contentLayoutParams);
    }

    @Override
    protected ViewGroup.LayoutParams createContentViewLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(mContext, 180), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * Values outside 0 to 100, and calls before any non-empty message, are ignored. Example: with
     * message "Copying", 42 shows "Copying(42%)". The base text is kept separately in
     * firstMessage, so repeated calls replace the percentage instead of stacking it.
     */
    public void setProgress(int progress) {
        // 0-100
        if (progress >= 0 && progress <= 100 && !TextUtils.isEmpty(firstMessage)) {
            mMessageView.setText(firstMessage + "(" + progress + "%)");
        }
    }

    public void setMessage(int resid) {
        setMessage(ResourceHelper.getString(getContext(), resid));
    }

    /**
     * This text becomes the base for setProgress and setErrMessage, and the second line is hidden
     * because only one message is shown.
     */
    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
        firstMessage = message;
        if (mSecondMessageView.getVisibility() != View.GONE) {
            mSecondMessageView.setVisibility(View.GONE);
        }
    }

    public void setMessage(CharSequence message, CharSequence message2) {
        mMessageView.setText(message);
        firstMessage = message;
        mSecondMessageView.setText(message2);
        if (mSecondMessageView.getVisibility() != View.VISIBLE) {
            mSecondMessageView.setVisibility(View.VISIBLE);
        }
    }

    public void setErrMessage(int resid) {
        setErrMessage(ResourceHelper.getString(getContext(), resid));
    }

    /**
     * Rewrites the main line to firstMessage, which drops any percentage added by setProgress, and
     * puts the error on the second line, which is now visible.
     */
    public void setErrMessage(CharSequence message) {
        mMessageView.setText(firstMessage);
        mSecondMessageView.setText(message);
        if (mSecondMessageView.getVisibility() != View.VISIBLE) {
            mSecondMessageView.setVisibility(View.VISIBLE);
        }
    }

    public void resetProgress() {
    }
}
