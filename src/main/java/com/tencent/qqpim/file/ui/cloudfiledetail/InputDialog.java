/*
 * Builds a title-less input dialog from a fixed layout and offers chainable setters for its title,
 * two buttons, hint, default text and input filters. The constructor installs the window content
 * first and then looks up the views, so every setter depends on those lookups. The entered text is
 * read back with getEditText. The length limit filter counts characters below 128 as one unit and
 * every other character as two.
 */
package com.tencent.qqpim.file.ui.cloudfiledetail;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util4.ToastHelper;

import com.tencent.belnonor.R;

import com.tencent.belnonor.ui.dialog.BaseDialog;

public class InputDialog extends BaseDialog {

    private TextView mCancelButton;
    private TextView mConfirmButton;
    private RelativeLayout mCancelLayout;
    private RelativeLayout mConfirmLayout;
    private EditText mInputText;

    /**
     * The order matters: setupView looks up views in the window content that installContent has
     * just set, and would find none before it.
     */
    public InputDialog(Context context) {
        super(context);
        installContent();
        setupView();

    }


    public final void installContent() {
        // Android requires requestFeature before any content is added, so this call must stay
        // ahead of setContentView.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.drawable.inputDialogBackground);
        mWindow.setContentView(R.layout.inputDialogLayout);
    }

    public InputDialog setTitle(String title) {
        TextView textView = (TextView) mWindow.findViewById(R.id.dialogTitle);
        // A null title clears the view instead of being passed through.
        if (title == null) {
            textView.setText("");
        } else {
            textView.setText(title);
        }
        return this;
    }

    private void setupView() {
        mCancelButton = (TextView) mWindow.findViewById(R.id.cancelText);
        mConfirmButton = (TextView) mWindow.findViewById(R.id.confirmText);
        mCancelLayout = (RelativeLayout) mWindow.findViewById(R.id.cancelLayout);
        mConfirmLayout = (RelativeLayout) mWindow.findViewById(R.id.confirmLayout);
        mInputText = (EditText) mWindow.findViewById(R.id.inputText);
        // Focus and the keyboard are requested 100 ms later on the view's message queue, not
        // inside the constructor. toggleSoftInput flips the keyboard state, so it opens the
        // keyboard when it is hidden.
        mInputText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputText.setFocusable(true);
                mInputText.setFocusableInTouchMode(true);
                mInputText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);

    }

    public InputDialog setCancelButton(String text, View.OnClickListener listener) {
        if (null != mCancelButton) {
            mCancelButton.setText(text);
            // The listener goes on the surrounding layout, not on the text, so the whole button
            // area takes the tap.
            mCancelLayout.setOnClickListener(listener);
        }
        return this;
    }

    public InputDialog setConfirmButton(String text, View.OnClickListener listener) {
        if (null != mConfirmButton) {
            mConfirmButton.setText(text);
            mConfirmLayout.setOnClickListener(listener);
        }
        return this;
    }

    public InputDialog setEditViewHint(String hint) {
        mInputText.setHint(hint);
        SpannableString ss = new SpannableString(hint);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        // The plain hint set above is replaced by this spanned copy, which renders the whole hint
        // at 14 dp.
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mInputText.setHint(new SpannedString(ss));
        return this;

    }

    public InputDialog setCancelOnTouchOutside(boolean cancel) {
        this.setCanceledOnTouchOutside(cancel);
        return this;

    }

    public InputDialog setEditViewTextSize(int size) {
        // setFilters replaces the whole filter array, so this method, setEditViewInputFilter and
        // setMaxLength each discard whatever filter was set before, and the last call wins. A
        // negative size leaves the filters unchanged.
        if (size >= 0) {
            mInputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(size)});
        }
        return this;
    }

    public InputDialog setEditViewInputFilter(InputFilter inputFilter) {
        mInputText.setFilters(new InputFilter[]{inputFilter});
        return this;
    }

    public InputDialog setEditViewDefaultText(String text) {

        mInputText.setText(text);
        // Places the cursor after the inserted text. The text must not be null, since its length
        // is read.
        mInputText.setSelection(text.length());
        return this;
    }

    public String getEditText() {
        return mInputText.getText().toString();
    }

    public void setMaxLength(int maxLength) {
        mInputText.setFilters(new InputFilter[]{new LengthLimitFilter(getContext(), maxLength)});
    }

    /**
     * Caps input by weighted length, where characters below 128 count one and all others count
     * two. Example with maxLength 5, existing text "ab" and typed "中文": the existing text gives 2,
     * the first new character brings the total to 4 and the second to 6. The second character is
     * dropped and "中" is kept.
     */
    public class LengthLimitFilter implements InputFilter {
        private int maxLength;

        public LengthLimitFilter(Context context, int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
            int dataLength = 0;
            int destCount;
            // Counts dest outside the destStart..destEnd range the edit replaces, and stops once
            // the count exceeds maxLength.
            for (destCount = 0; destCount < dest.length() && dataLength <= maxLength; ) {//判断输入字符，包括中文与英文
                char temp = dest.charAt(destCount++);
                if (destCount > destStart && destCount <= destEnd) {
                    continue;
                }
                if (temp < 128) {
                    dataLength++;
                } else {
                    dataLength += 2;
                }
            }
            // Returning an empty string rejects the whole insertion when the existing text outside
            // the replaced range already exceeds the limit.
            if (dataLength > maxLength) {
                //当文本最大值已经超过规定值后不再接受新输入
                ToastHelper.showToast("不能超过" + maxLength + "个字符");
                return "";
            }

            // the count continues from the existing text, so the limit covers both
            int sourceCount;
            for (sourceCount = 0; sourceCount < source.length() && dataLength <= maxLength; ) {//判断输入字符，包括中文与英文
                char temp = source.charAt(sourceCount++);
                if (temp < 128) {
                    dataLength++;
                } else {
                    dataLength += 2;
                }
            }
            if (dataLength > maxLength) {
                ToastHelper.showToast("不能超过" + maxLength + "个字符");
                // The loop stops right after the character that crossed the limit, and each
                // character adds at most two, so dropping just that one brings the total back
                // within maxLength.
                sourceCount = sourceCount - 1;
            }
            return source.subSequence(0, sourceCount);
        }
    }
}
