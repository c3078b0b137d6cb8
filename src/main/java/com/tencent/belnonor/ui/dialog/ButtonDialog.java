/*
 * Shows an alert-style dialog with a title, message, secondary message and one or two buttons, all
 * configured from DialogParams. The constructor runs installContent, then setupView for the texts,
 * then setupButton, which needs the inflated layout and the handler from BaseDialog. Each
 * configured button keeps a Message whose obj is the params listener and is wired to
 * mButtonListener, so a click calls that listener with the button constant and then dismisses the
 * dialog, even when the listener is null.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.tencent.belnonor.ui.components.PatchedTextView;

import com.tencent.belnonor.R;

/**
 * 通用按钮对话框
 */
public class ButtonDialog extends BaseDialog {
    public ButtonDialog(Context context, DialogParams params) {
        super(context);
        this.mDialogParams = params;
        installContent();
        setupView();
        setupButton();
    }

    /** 
     * setup xml param of button
     */
    private void setupButton() {
        // Outlined mode uses one button: positiveText wins, and negativeText is used only when
        // positiveText is null; both map to the same singleButton view.
        if (mDialogParams.outlined) {
            mWindow.findViewById(R.id.singleButtonLayout).setVisibility(View.VISIBLE);
            mWindow.findViewById(R.id.doubleButtonLayout).setVisibility(View.GONE);
            
            CharSequence positiveText = mDialogParams.positiveText;
            if (positiveText != null) {
                // obj is the listener; BaseDialog's handler casts it back to
                // DialogInterface.OnClickListener.
                mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveListener);
                mButtonPositive = (Button)mWindow.findViewById(R.id.singleButton);
                mButtonPositive.setText(positiveText);
                if (mDialogParams.plainStyle) {
                	mButtonPositive.setTextColor(getContext().getResources().getColor(R.drawable.buttonHighlightColor));
                }

                // -1 means no custom color; it is applied after plainStyle so a custom color
                // overrides the highlight.
                if(mDialogParams.positiveColor != -1){
                    mButtonPositive.setTextColor(mDialogParams.positiveColor);
                }
                mButtonPositive.setOnClickListener(mButtonListener);
            } else {
                CharSequence negativeText = mDialogParams.negativeText;
                if (negativeText != null) {
                    mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeListener);
                    mButtonNegative = (Button)mWindow.findViewById(R.id.singleButton);
                    mButtonNegative.setText(negativeText);
                    mButtonNegative.setOnClickListener(mButtonListener);
                    if (mDialogParams.plainStyle) {
                    	mButtonNegative.setTextColor(getContext().getResources().getColor(R.drawable.buttonHighlightColor));
                    }
                }
            }
        } else {
            // Two-button mode wires each non-null text to its own view; a button whose text is
            // null is left unwired and does not go through mButtonListener.
            mWindow.findViewById(R.id.singleButtonLayout).setVisibility(View.GONE);
            mWindow.findViewById(R.id.doubleButtonLayout).setVisibility(View.VISIBLE);
            CharSequence positiveText = mDialogParams.positiveText;
            if (positiveText != null) {
                mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveListener);
                mButtonPositive = (Button)mWindow.findViewById(R.id.positiveButton);
                mButtonPositive.setText(positiveText);
                if (mDialogParams.plainStyle) {
                	mButtonPositive.setTextColor(getContext().getResources().getColor(R.drawable.buttonHighlightColor));
                }

                if(mDialogParams.positiveColor != -1){
                    mButtonPositive.setTextColor(mDialogParams.positiveColor);
                }
                mButtonPositive.setOnClickListener(mButtonListener);
            }
            CharSequence negativeText = mDialogParams.negativeText;
            // Unlike the positive button, the negative one here gets no plainStyle highlight.
            if (negativeText != null) {
                mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeListener);
                mButtonNegative = (Button)mWindow.findViewById(R.id.negativeButton);
                mButtonNegative.setText(negativeText);
                mButtonNegative.setOnClickListener(mButtonListener);
            }
        }

        // Runs only on cancel, such as a back press when cancelable; dismissals from the buttons
        // do not call it.
        if (mDialogParams.cancelListener != null) {
            this.setOnCancelListener(mDialogParams.cancelListener);
        }
    }

    /**
     * The window feature is requested before setContentView, as Android requires.
     */
    public final void installContent() {
    	//不显示标题
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        //设置窗口背景
        mWindow.setBackgroundDrawableResource(R.drawable.dialogBackground);
        //设置内容布局
        mWindow.setContentView(R.layout.buttonDialog);
    }

    /** 
     * setup xml param of view
     */
    private void setupView() {
        CharSequence messageText = this.mDialogParams.message;
        // style and extra are used as sp text sizes when positive, and 0 or less keeps the
        // layout's size; for example, style 18 sets the message to 18 sp.
        if (this.mDialogParams.style > 0){
            PatchedTextView textView = ((PatchedTextView)mWindow.findViewById(R.id.dialogMessage));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.mDialogParams.style);
        }
        
        // A null message hides the view; any other value, even an empty one, is shown.
        if (messageText != null) {
            PatchedTextView tv = (PatchedTextView)mWindow.findViewById(R.id.dialogMessage);
            tv.setVisibility(View.VISIBLE);
            if (this.mDialogParams.centered){
                try	{
                	tv.setGravity(Gravity.CENTER);
                } catch(Exception e) {
                	e.printStackTrace();
                }
            }
            tv.setText(messageText);
        } else {
            mWindow.findViewById(R.id.dialogMessage).setVisibility(View.GONE);
        }

        CharSequence secondaryMessageText = this.mDialogParams.secondaryMessage;
        if (this.mDialogParams.extra > 0) {
            PatchedTextView textView = ((PatchedTextView)mWindow.findViewById(R.id.dialogSecondaryMessage));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.mDialogParams.extra);
        }

        // Text that is blank after trimming, such as "  ", hides the secondary message and shows
        // the spacer in its place.
        if (secondaryMessageText != null && !secondaryMessageText.toString().trim().equals("")) {
            PatchedTextView tv = (PatchedTextView)mWindow.findViewById(R.id.dialogSecondaryMessage);
            if (this.mDialogParams.centered) {
                try	{
                	tv.setGravity(Gravity.CENTER);
                } catch(Exception e) {
                	e.printStackTrace();
                }	
            }
            tv.setText(secondaryMessageText);
            if (this.mDialogParams.clickListener != null) {
                tv.setOnClickListener(this.mDialogParams.clickListener);
            }
        } else {
            mWindow.findViewById(R.id.dialogSecondaryMessage).setVisibility(View.GONE);
            mWindow.findViewById(R.id.secondaryMessageSpacer).setVisibility(View.VISIBLE);
        }

        CharSequence titleText = this.mDialogParams.title;
        if (titleText != null) {
            PatchedTextView tv = (PatchedTextView)mWindow.findViewById(R.id.dialogTitle);
            tv.setVisibility(View.VISIBLE);
            if (this.mDialogParams.centered) {
                try {
                    tv.setGravity(Gravity.CENTER);
                }catch(Exception e) {
                	e.printStackTrace();
                }
            }
            tv.setText(titleText);
            // A tag of 0 keeps the layout's title color; any other value is applied as a color
            // int.
            if (this.mDialogParams.tag != 0) {
                tv.setTextColor(this.mDialogParams.tag);
            }
        }
        // Applied from params on every path, after all texts are set.
        this.setCancelable(this.mDialogParams.cancelable);
    }
}
