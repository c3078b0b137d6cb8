/*
 * Builds a password-entry dialog with a tip, an input field, a clear icon, a forget-password text
 * and confirm/cancel buttons set from DialogParams. The constructor runs installContent, setupView
 * and setupButton in order. setupButton attaches the clear handler to the view that setupView
 * looked up, so that order is required. After construction, callers read the typed text with
 * getInputText and can change the hint and the forget text.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class PasswordDialog extends BaseDialog {

    /**
     * 输入框
     */
    EditText mInputEditText;

    /**
     * 清除按钮
     */
    ImageView mCleanImageView;
    //忘记密码按钮
    TextView mForgetTextView;
    
    public PasswordDialog(Context context, DialogParams param) {
        super(context);

        mDialogParams = param;

        installContent();
        setupView();
        setupButton();
    }

    /**
     * 安装插件显示内容
     */
    private void installContent() {
        // requestFeature must come before setContentView, so the title is removed before the
        // layout is set.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.drawable.dialog_bg_white_round_shape);
        mWindow.setContentView(R.layout.password_dialog_layout);
    }

    /**
     * 设置提示文字
     */
    private void setupView() {
        mInputEditText = (EditText) mWindow.findViewById(R.id.edit_password_dialog_input);
        mCleanImageView = (ImageView) mWindow.findViewById(R.id.clean_password_dialog_input_edit);
        mForgetTextView =(TextView)mWindow.findViewById(R.id.txt_password_dialog_forget_password);
        // Any text already in the field is selected as a whole when focus arrives, so typing
        // replaces it.
        mInputEditText.setSelectAllOnFocus(true);
        mInputEditText.requestFocus();
        // The field starts empty on every construction.
        mInputEditText.setText("");
        CharSequence message = mDialogParams.message;
        // A null message leaves the tip as the layout defines it.
        if (message != null) {
            TextView t = (TextView) mWindow.findViewById(R.id.txt_password_dialog_tips);
            t.setText(message);
        }

    }
    

    /**
     * 设置按钮
     */
    private void setupButton() {
        CharSequence positiveText = mDialogParams.positiveText;
        if (positiveText != null) {
            // This is a template message: what is BUTTON_POSITIVE and obj is the listener,
            // dispatched through the inherited mHandler when mButtonListener sees a click.
            mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveListener);

            mButtonPositive = (Button) mWindow.findViewById(R.id.btn_password_dialog_confirm);
            mButtonPositive.setText(positiveText);
            mButtonPositive.setOnClickListener(mButtonListener);
        }

        CharSequence negativeText = mDialogParams.negativeText;
        if (negativeText != null) {
            mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mDialogParams.negativeListener);

            mButtonNegative = (Button) mWindow.findViewById(R.id.btn_password_dialog_cancel);
            mButtonNegative.setText(negativeText);
            mButtonNegative.setOnClickListener(mButtonListener);
        }
        
        // The clear icon empties the field and returns focus to it for immediate retyping. It
        // bypasses the button messages and does not dismiss the dialog.
        mCleanImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                mInputEditText.setText("");
                mInputEditText.requestFocus();
            }
        });
        
    }

    /**
     * 得到输入的字符串
     * @return 输入框中的文字
     */
    public String getInputText() {
        
        // The field is read at call time, so right after the clear icon is tapped this returns an
        // empty string.
        return mInputEditText.getText().toString();
    }
    
    /**
     * 设置忘记密码文字是否可见
     * @param mode
     */
    public void setForgetTextViewVisible(int mode){
    	
    	// Expects View.VISIBLE, View.INVISIBLE or View.GONE.
    	mForgetTextView.setVisibility(mode);
    }
    
    /**
     * 设置忘记密码控件的内容 by res 的ID
     * @param res
     */
    public void setForgetText(int res){
    	// This overload takes a resource id; the String overload below takes literal text.
    	mForgetTextView.setText(res);
    }
    
    /**
     * 设置忘记密码控件的内容 by string
     * @param text
     */
    public void setForgetText(String text){
    	mForgetTextView.setText(text);
    }
    
    /**
     * 设置输入框的提示文字 by res id
     * @param res
     */
    public void setInputHint(int res){
    	// The hint only shows while the field is empty.
    	mInputEditText.setHint(res);
    }
    
    /**
     * 设置输入框的提示文字 by String
     * @param text
     */
    public void setInputHint(String text){
    	mInputEditText.setHint(text);
    }
}
