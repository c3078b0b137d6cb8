/*
 * Collects a password in two rounds and reports it once both entries match. The phase field drives
 * confirm(). In the first round it checks that the entry is non-empty and allowed, stores it and
 * clears the field. In the second round it compares the new entry with the stored one: a mismatch
 * shows a message and closes the dialog, and a match passes the text to the
 * ConfirmPasswordListener and closes it. Entry is masked, capped at 20 characters, and rejects Han
 * characters as they are typed.
 */
package com.tencent.ep.dococr.impl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import common.display.ScreenUtil;

import app.util4.ToastHelper;

import com.tencent.belnonor.R;

public class SetPasswordDialog extends Dialog {
    private final Context mContext;
    private TextView mTvTitle;
    private TextView mTvConfirm;
    private EditText mEditText;

    /**
     * Starts at FIRST and moves to SECOND only after a valid first entry. It never goes back, so
     * starting over needs a new dialog.
     */
    private InputPhase mPhase = InputPhase.FIRST;
    /**
     * Holds the first entry between the two rounds; it stays empty until the first round passes.
     */
    private String mFirstInput = "";
    private ConfirmPasswordListener mConfirmPasswordListener;

    // 过滤汉字输入
    static class PasswordInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // A single Han character rejects the whole inserted chunk, so pasting letters
                // mixed with one Han character inserts none of them. Returning null keeps the
                // source as typed.
                if (Character.toString(source.charAt(i)).matches("[\\p{Script=Han}]+")) {
                    return "";
                }
            }
            return null;
        }
    }

    public interface ConfirmPasswordListener {
        void onPasswordConfirmed(String password);
    }

    enum InputPhase {
        FIRST,
        SECOND,
;
    }

    public SetPasswordDialog(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public void setOnConfirmPasswordListener(ConfirmPasswordListener listener) {
        this.mConfirmPasswordListener = listener;
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // 去掉边框
        window.setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_set_password, null);
        setContentView(view);

        // 设置dialog宽度、位置
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth() * 5 / 6;
        window.setAttributes(layoutParams);

        // These lookups go through the dialog, which works because setContentView has already run.
        mTvTitle = findViewById(R.id.tv_title);
        mTvConfirm = findViewById(R.id.tv_ok);
        mEditText = findViewById(R.id.et_password);
        mEditText.setHint(R.string.password_hint);

        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();

        // 不显示密码
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The Han filter runs first, and then the length filter trims whatever would push the text
        // past 20 characters.
        InputFilter[] inputFilters = new InputFilter[] {new PasswordInputFilter(), new InputFilter.LengthFilter(20)};
        mEditText.setFilters(inputFilters);
        // Keeps the soft keyboard shown while the dialog has focus, so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done from the keyboard and an Enter key press both confirm. Returning true
                // consumes the event. An Enter key confirms on key down only; its key up is consumed.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    confirm();
                    return true;
                }
                return false;
            }
        });

        // Cancel dismisses without changing the phase or the stored first entry.
        View btnCancel = findViewById(R.id.tv_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        // Sets the first-round title, so the dialog opens in the state that mPhase starts in.
        setFirstInput();
    }

    /**
     * 密码限制：字母、数字、键盘上可以找到的符号
     */
    private boolean isPasswordValid(String password) {
        try {
            // String.matches needs the whole entry to match, so a single character outside the
            // class fails it.
            return password.matches("[a-zA-Z0-9!\\\"#$%&'()*+,-~./:;<=\"\">?@\\[\\]^_`\\{|\\}]+");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shared by the OK button and the keyboard action, so both follow the same two-round rules.
     */
    private void confirm() {
        switch (mPhase) {
            case FIRST:
                mFirstInput = mEditText.getText().toString();
                // An empty first entry shows the hint text as a message and stays in FIRST.
                if (mFirstInput.length() == 0) {
                    ToastHelper.showToast(mContext.getString(R.string.password_hint));
                    return ;
                }
                if (!isPasswordValid(mFirstInput)) {
                    ToastHelper.showToast(mContext.getString(R.string.password_invalid));
                    return ;
                }
                // The field is cleared before the phase switch, so the second round starts blank.
                mEditText.setText("");
                mPhase = InputPhase.SECOND;
                setSecondInput();
                break;
            case SECOND:
                // Compared exactly, including case: entering Abc and then abc fails and closes the
                // dialog, so the user has to reopen it to try again.
                if (!mFirstInput.equals(mEditText.getText().toString())) {
                    ToastHelper.showToast(mContext.getString(R.string.password_not_match));
                    dismiss();
                    return;
                }
                if (mConfirmPasswordListener != null) {
                    // Passes the current field text, which at this point equals mFirstInput.
                    mConfirmPasswordListener.onPasswordConfirmed(mEditText.getText().toString());
                    ToastHelper.showToast(mContext.getString(R.string.password_set_success));
                }
                dismiss();
                break;
        }
    }

    private void setFirstInput() {
        mTvTitle.setText(R.string.set_password_title);
        mTvConfirm.setText(R.string.confirm);
    }

    /**
     * Only the title changes between rounds; the button label is the same in both.
     */
    private void setSecondInput() {
        mTvTitle.setText(R.string.confirm_password_title);
        mTvConfirm.setText(R.string.confirm);
    }


}
