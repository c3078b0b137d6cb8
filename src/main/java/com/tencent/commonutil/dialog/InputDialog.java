/*
 * Provides a text-entry dialog with cancel and confirm areas whose texts and handlers, along with
 * title, hint, default text and length limits, are set through setters that mostly return the
 * dialog for chaining. Views are looked up once at construction, and a delayed task then focuses
 * the field and raises the keyboard. Each limit setter replaces the field's whole filter array, so
 * only the latest of setEditViewTextSize, setEditViewInputFilter or setMaxLength takes effect.
 * ByteLengthFilter weighs characters at or above 0x80 as two and trims input that would exceed its
 * budget.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import bratetec.AppContextHolder;

/** 输入框对话框，带取消和确认按钮<br>
 */
public class InputDialog extends BaseDialog {

    private TextView mCancelButton;
    private TextView mConfirmButton;
    private RelativeLayout mCancelLayout;
    private RelativeLayout mConfirmLayout;
    private EditText mInputText;

    public InputDialog(Context context) {
        super(context);
        installContent();
        setupView();
    }

    public final void installContent() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
        mWindow.setContentView(R.layout.input_dialog);
    }

    /**
    * @Description: 设置Input Dialog标题，为null时显示空标题
    */
    public InputDialog setTitle(String title) {
        TextView titleTextView = (TextView) mWindow.findViewById(R.id.input_dialog_title);
        if (title == null) {
            title = "";
        }
        titleTextView.setText(title);
        return this;
    }

    /** 初始化控件，并延迟让输入框获取焦点、弹出软键盘<br>
     */
    private void setupView() {
        mCancelButton = (TextView) mWindow.findViewById(R.id.input_cancel_button);
        mConfirmButton = (TextView) mWindow.findViewById(R.id.input_confirm_button);
        mCancelLayout = (RelativeLayout) mWindow.findViewById(R.id.input_cancel_layout);
        mConfirmLayout = (RelativeLayout) mWindow.findViewById(R.id.input_confirm_layout);
        mInputText = (EditText) mWindow.findViewById(R.id.input_edit_text);
        // This runs 100 ms after construction rather than immediately. toggleSoftInput flips the
        // keyboard state, so it opens the keyboard only if it is currently hidden.
        mInputText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputText.setFocusable(true);
                mInputText.setFocusableInTouchMode(true);
                mInputText.requestFocus();
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /** 设置取消按钮的文字和点击事件
     */
    public InputDialog setCancelButton(String str, View.OnClickListener clickListener) {
        if (mCancelButton != null) {
            mCancelButton.setText(str);
            mCancelLayout.setOnClickListener(clickListener);
        }
        return this;
    }

    /** 设置确认按钮的文字和点击事件
     */
    public InputDialog setConfirmButton(String str, View.OnClickListener clickListener) {
        if (mConfirmButton != null) {
            mConfirmButton.setText(str);
            mConfirmLayout.setOnClickListener(clickListener);
        }
        return this;
    }

    /** 设置输入框Hint
     * @param hint
     */
    public InputDialog setEditViewHint(String hint) {
        // 设置编辑框提示文字
        mInputText.setHint(hint);
        // 设置字体大小
        SpannableString ss = new SpannableString(hint);
        // The second argument makes 14 a dip size, so the hint renders at 14dp regardless of the
        // field's own text size; the span covers the whole hint.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mInputText.setHint(new SpannedString(ss));
        return this;
    }

    /** 设置窗口外点击是否可取消 
     * @param isCancel true 可以  false 不可以
     * */
    public InputDialog setCancelOnTouchOutside(boolean isCancel) {
        setCanceledOnTouchOutside(isCancel);
        return this;
    }

    /** 设置输入框输入字符个数限制，超过限制输入框不接受
     * @param lenth
     */
    public InputDialog setEditViewTextSize(int lenth) {
        // A negative length is ignored and keeps whatever filters were set before.
        if (lenth >= 0) {
            InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(lenth) };
            mInputText.setFilters(filters);
        }
        return this;
    }

    /**设置输入框过滤器
    * @param filter
    */
    public InputDialog setEditViewInputFilter(InputFilter filter) {
        InputFilter[] filters = new InputFilter[] { filter };
        mInputText.setFilters(filters);
        return this;
    }

    /**设置输入框默认内容
     * @param content
     */
    public InputDialog setEditViewDefaultText(String content) {
        mInputText.setText(content);
        // Places the cursor after the default text so that typing appends to it.
        mInputText.setSelection(content.length());
        return this;
    }

    /**获取输入框输入的内容
     */
    public String getEditText() {
        return mInputText.getText().toString();
    }

    /**设置输入框可输入最大长度
     * @param maxLength
     */
    public void setMaxLength(int maxLength) {
        // Unlike setEditViewTextSize, this limit counts non-ASCII characters as two. Each call
        // builds a fresh filter with its own toast.
        mInputText.setFilters(new InputFilter[] { new ByteLengthFilter(getContext(), maxLength) });
    }

    /**输入框过滤器，ASCII字符计1，其他字符计2，超出长度时提示并截断
     */
    public class ByteLengthFilter implements InputFilter {
        /**
         * The toast is built once per filter and reused for every rejection, and its text shows
         * the limit.
         */
        private Toast toast;
        // 最大输入长度
        private int maxBytes;

        public ByteLengthFilter(Context context, int maxByte) {
            maxBytes = maxByte;
            toast = Toast.makeText(AppContextHolder.context, "不能超过" + maxByte + "个字符", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // rtn accumulates the weighted length: first the kept part of dest, then the incoming
            // characters.
            int rtn = 0;
            int i;
            // Weighs the existing text outside the replaced range dstart..dend: chars at or above
            // 0x80 count 2, others 1, and the loop stops as soon as the total exceeds maxBytes.
            for (i = 0; rtn <= maxBytes && i < dest.length(); i++) {
                if (i >= dstart && i < dend) {
                    continue;
                }
                rtn++;
                if (dest.charAt(i) >= 0x80) {
                    rtn++;
                }
            }
            // If the kept text alone already exceeds the limit, all new input is rejected.
            if (rtn > maxBytes) {
                toast.show();
                return "";
            }

            // 在已有内容的长度基础上继续计算新输入的内容
            int j;
            // Counting stops at the first character that pushes the total past maxBytes, leaving j
            // one past that character. Example: maxBytes 4, dest "ab" with nothing replaced gives
            // rtn 2. A source of two non-ASCII chars brings rtn to 4 and then 6 with j at 2, so
            // the overflow branch keeps subSequence(0, 1), only the first char, for a total of 4.
            for (j = 0; rtn <= maxBytes && j < source.length(); j++) {
                rtn++;
                if (source.charAt(j) >= 0x80) {
                    rtn++;
                }
            }

            if (rtn > maxBytes) {
                toast.show();
                return source.subSequence(0, j - 1);
            }

            // Everything fit, so j equals source.length() and the whole source is accepted.
            return source.subSequence(0, j);
        }
    }
}
