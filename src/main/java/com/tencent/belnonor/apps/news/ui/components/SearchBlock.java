/*
 * Search bar view. It inflates a layout that holds an input row and one action button, then fills
 * the row with two stacked EditTexts. Typing, focus changes and the clear button flip the action
 * button between a search state (tag 0) and a cancel state (tag 1) through setButtonState. A click
 * on the button reports to the ButtonListener according to that tag. When setHints gets at least
 * two hot words, each startRoll call slides the stacked pair up one row so the next word becomes
 * the input hint.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import common.display.ScreenUtil;

import java.util.List;

/**
 *
 * 搜索框
 *
 */

public class SearchBlock extends LinearLayout {

    private final String tag = SearchBlock.class.getSimpleName();
    private Context context;

    private LinearLayout rootLayout;
    private LinearLayout inputBlockLayout;
    private EditText inputEdit;
    private EditText nextEdit;
    private LinearLayout textLayout;
    private int height; // EditText 的高度（px）
    private TextView cancelButton;
    private ImageView clearButton;
    /**
     * Stays null until initRollAnimation runs, which setHints does only for lists of two or more
     * words.
     */
    private TranslateAnimation rollAnimation;
    private ButtonListener buttonListener;
    private InputFocusListener inputFocusListener;

    private List<String> hintList; // 热词列表
    /**
     * Only grows, and reads take it modulo the list size, so with three words the rolls show index
     * 1, 2, 0, 1 and so on.
     */
    private int hintIndex = 0; // 当前显示的热词序号
    /**
     * Set from beforeTextChanged on each edit of inputEdit. The editor action and the focus
     * listener read it to decide whether there is typed text.
     */
    public CharSequence previousText; // 上一次输入的text。

    /**
     * 当前的热词。
     * 在onAnimationStart中才会被赋值，所以startRoll中取到的是上一个值。
     */
    private String currentHint = "";

    /**
     * 按钮监听器
     */
    public interface ButtonListener {
        // 点击搜索按钮
        void onSearch(String s);
        // 点击取消按钮
        void onCancel();
    }

    /**
     * 输入获得焦点的监听器
     */
    public interface InputFocusListener {
        // 输入获得焦点
        void onFocus();
    }

    /**
     * 清空输入栏的监听器
     */
    public interface ClearInputListener {
        //清空输入栏
        void onClear();
    }

    /**
     * Both constructors build the child views at once, so every setter below can be called right
     * after construction.
     */
    public SearchBlock(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SearchBlock(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Replaces the input row's layout params with zero width plus a weight, so its width is that
     * share of the leftover space in the parent row. Its height wraps content and it is centred
     * vertically.
     */
    public void setInputBlockWeight(float weight) {
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
        inputParams.gravity = Gravity.CENTER_VERTICAL;
        inputBlockLayout.setLayoutParams(inputParams);
        invalidate();
    }

    /**
     * 热词
     *
     * @param hintList
     */
    public void setHints(List<String> hintList) {
        // A single word has nothing to roll to, so null, empty and one-item lists leave any
        // earlier list and animation untouched.
        if (hintList == null || hintList.size() <= 1) {
            return;
        }
        this.hintList = hintList;
        initRollAnimation();
    }

    public void initRollAnimation() {
        // This is the same 34 dp as one EditText row in initView, so one run moves the stacked
        // pair up by exactly one row.
        height = ScreenUtil.dpToPx(34.0f);
        FileLog.logDebug(tag, "mHeight : " + height);
        rollAnimation = new TranslateAnimation(0, 0, 0, -height);

        // Without fill-after the layout jumps back to its start when the run ends. By then
        // onAnimationEnd has copied the new word into inputEdit, so the top row shows the same
        // word that nextEdit had shown.
        rollAnimation.setFillAfter(false);
        rollAnimation.setDuration(500); // 动画时长
        rollAnimation.setInterpolator(new LinearInterpolator());

        // 两个EditText交替使用：动画开始时nextEdit显示下一个热词，动画结束时inputEdit换成该热词
        rollAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                FileLog.logDebug(tag, "onAnimationStart");
                // Example with words a, b, c and hintIndex 0: nextEdit, the row sliding into view,
                // gets b and currentHint becomes b.
                currentHint = hintList.get((hintIndex + 1) % hintList.size());
                nextEdit.setHint(currentHint);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FileLog.logDebug(tag, "onAnimationEnd");
                // Sets the same word on inputEdit and then advances hintIndex. Continuing the
                // example, inputEdit shows b and hintIndex becomes 1.
                inputEdit.setHint(hintList.get((hintIndex + 1) % hintList.size()));
                hintIndex++;
            }
        });
    }


    public void startRoll() {
        // A list of two or more words here also means setHints has already created rollAnimation.
        if (hintList == null || hintList.size() <= 1) {
            return;
        }
        FileLog.logDebug(tag, "mInputBlock : " + inputEdit.getHint() + "  mTextNext " + nextEdit.getHint());
        FileLog.logDebug(tag, "startRoll");
        // Each call runs one 500 ms step, and nothing in this view repeats it, so periodic rolling
        // has to come from repeated calls.
        textLayout.startAnimation(rollAnimation);
    }

    public String getCurrentHint() {
        return currentHint;
    }

    /**
     * Both rows are built here so the row that slides in looks the same as the one it replaces.
     * IME_ACTION_SEARCH matches the action checked in initView.
     */
    private EditText createEditText() {
        EditText resultEditText = new EditText(context);
        // 内容
        resultEditText.setTextColor(getResources().getColor(R.color.news_search_text));
        // 软键盘上的回车键会显示"搜索"
        resultEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // hint的颜色
        resultEditText.setHintTextColor(getResources().getColor(R.color.news_search_text));
        resultEditText.setSingleLine();
        // 设定垂直居中。
        resultEditText.setGravity(Gravity.CENTER_VERTICAL);
        // 背景透明，去掉底线
        resultEditText.setBackgroundColor(getResources().getColor(R.color.transparent));
        // 单位为sp
        resultEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return resultEditText;
    }

    private void initView() {
        // Inflated without a parent, then added to this view at the end of initView with
        // match-parent params.
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.news_search_block, null);
        cancelButton = (TextView) rootLayout.findViewById(R.id.search_block_cancel);
        clearButton = (ImageView) rootLayout.findViewById(R.id.clear_input_block);
        inputBlockLayout = (LinearLayout) rootLayout.findViewById(R.id.input_block_layout);
        textLayout = (LinearLayout) rootLayout.findViewById(R.id.textLayout);
        // 创建EditText
        inputEdit = createEditText();
        nextEdit = createEditText();

        // Row height in px. textLayout below gets twice this in dp so both rows fit.
        height = ScreenUtil.dpToPx(34.0f);

        LinearLayout.LayoutParams textParams;
        textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        int paddingTB = (height - ScreenUtil.spToPx(14.0f)) / 2;
        inputEdit.setPadding(0, 0, 0, 0);
        nextEdit.setPadding(0, 0, 0, 0);

        // In this order inputEdit is the visible top row and nextEdit sits below it, which is the
        // row the upward roll brings into view.
        textLayout.addView(inputEdit, textParams);
        textLayout.addView(nextEdit, textParams);

        /*
         * 1. 设定textLayout高为2倍EditText的高，即可保证其中的inputEdit和nextEdit一个onScreen一个off。
           2. 设定textLayout的bottomMargin（负值）为-height
         */
        LinearLayout.LayoutParams layoutParams = (LayoutParams) textLayout.getLayoutParams();
        layoutParams.height = ScreenUtil.dpToPx(68.0f);
        layoutParams.bottomMargin = -ScreenUtil.dpToPx(34.0f);
        FileLog.logDebug(tag, "HEIGHT :  " + textLayout.getLayoutParams().height + "MARGIN : " + ((LayoutParams) textLayout.getLayoutParams()).bottomMargin);
        FileLog.logDebug(tag, "TEXT h: " + Integer.toString(height));

        // 按钮字号，最大15sp
        int btnTextSize = (int) (((int) (ScreenUtil.getScreenWidth() / 7.0f) - (cancelButton.getCompoundPaddingLeft() + cancelButton.getCompoundPaddingRight())) / 2.5);
        btnTextSize = ScreenUtil.pxToSp(btnTextSize);

        if (btnTextSize > 15) {
            btnTextSize = 15;
        }

        // setTextSize without a unit takes sp, matching the conversion above.
        cancelButton.setTextSize(btnTextSize);

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 有输入内容时，交给按钮处理
                if (actionId == EditorInfo.IME_ACTION_SEARCH && previousText != null && previousText.length() != 0 && cancelButton != null) {
                    cancelButton.performClick();
                    return true;
                }
                // 没有输入内容时，用hint搜索
                if (actionId == EditorInfo.IME_ACTION_SEARCH && TextUtils.isEmpty(previousText) && !TextUtils.isEmpty(inputEdit.getHint())) {
                    buttonListener.onSearch(inputEdit.getHint().toString());
                    inputEdit.clearFocus();
                }
                return false;
            }
        });

        initTextWatcher();
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootLayout, layParams);
    }

    /**
     * 输入框的文本监听器
     */
    public void initTextWatcher() {
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                FileLog.logDebug(tag, "afterTextChanged");

                // Emptied text always switches the button to Cancel.
                if (s.length() == 0) {
                    setButtonState(1);
                }

                // Non-empty text switches to Search only while the field is focused, so
                // setSearchText on an unfocused field leaves the button as it was.
                if (s.length() > 0 && inputEdit.hasFocus()) {
                    setButtonState(0);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setButtonListener(ButtonListener l) {
        // A null listener is ignored, leaving the button as the layout defines it.
        if (l == null) {
            return;
        }
        cancelButton.setVisibility(View.VISIBLE);
        // Starts in the cancel state. The click handler casts this tag to Integer, and it is set
        // here before any click can read it.
        cancelButton.setTag(1);
        buttonListener = l;
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 0 searches the typed text and drops focus; if setInputFocusListener was
                // called, losing focus turns the button back to Cancel. Tag 1 only reports cancel.
                switch ((Integer) cancelButton.getTag()) {
                    case 0:
                        FileLog.logDebug(tag, " BUTTON_STATE_SEARCH");
                        buttonListener.onSearch(inputEdit.getText().toString());
                        inputEdit.clearFocus();
                        break;
                    case 1:
                        FileLog.logDebug(tag, " BUTTON_STATE_CANCEL");
                        buttonListener.onCancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void setClearInputListener(final ClearInputListener l) {
        clearButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Focus is dropped before the text is cleared, so afterTextChanged sees an empty
                // field and sets Cancel without showing the clear button again.
                inputEdit.clearFocus();
                inputEdit.setText("");
                l.onClear();
                clearButton.setVisibility(View.INVISIBLE);
            }

        });
    }

    public void setInputFocusListener(InputFocusListener listener) {
        if (listener == null) {
            return;
        }
        inputFocusListener = listener;
        // The focus listener is only installed here, so without this call focus changes leave the
        // button state alone.
        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                FileLog.logDebug(tag, "hasFocus " + hasFocus);
                if (hasFocus) {
                    inputFocusListener.onFocus();
                    // Regaining focus with earlier text switches back to Search, and losing focus
                    // always shows Cancel.
                    if (previousText != null && previousText.length() > 0) {
                        setButtonState(0);
                    }
                } else {
                    setButtonState(1);
                }
            }
        });
    }

    /**
     * 设定输入栏是否有焦点
     */
    public void setInputFocus(boolean hasFocus) {
        if (hasFocus) {
            // Focus is requested here and again inside showKeyboard, and the keyboard is only
            // asked for when focus is actually granted.
            inputEdit.requestFocus();
            showKeyboard(inputEdit, context);
        } else {
            inputEdit.clearFocus();
            hideKeyboard(inputEdit, context);
        }
    }

    /**
     * 按钮显示内容状态 button_state 0 是搜索，1是取消
     */
    public void setButtonState(int button_state) {
        // The tag written here is what the click handler in setButtonListener switches on. Values
        // other than 0 and 1 change nothing.
        switch (button_state) {
            case 0:
                cancelButton.setText(getResources().getString(R.string.str_soft_search));
                cancelButton.setTag(0);
                break;
            case 1:
                cancelButton.setText(getResources().getString(R.string.str_CANCEL));
                cancelButton.setTag(1);
                break;
            default:
                break;
        }
    }

    /**
     * 重新设定，清空当前搜索栏，如果hasFocus为true即获得焦点
     */
    public void resetInput(boolean hasFocus) {
        // Clearing the text fires afterTextChanged, which resets the button to Cancel before focus
        // is set.
        inputEdit.setText("");
        setInputFocus(hasFocus);
    }

    /**
     * 设定搜索框text
     *
     * @param s
     */
    public void setSearchText(String s) {
        // Blank text is ignored, so this cannot clear the field; resetInput does that.
        if (StringUtil.isBlank(s)) {
            return;
        }
        inputEdit.setText(s);
    }

    /**
     * 设定搜索框hint
     *
     * @param hint
     */
    public void setSearchHint(String hint) {
        // Blank hints are ignored and the current hint is kept. A later roll step overwrites
        // whatever is set here.
        if (StringUtil.isBlank(hint)) {
            return;
        }
        inputEdit.setHint(hint);
    }

    /**
     * 设定清除按钮的可见性
     *
     * @param visible
     */
    public void setClearBtnVisible(int visible) {
        clearButton.setVisibility(visible);
    }

    public LinearLayout getInputBlockLayout() {
        return inputBlockLayout;
    }

    public void setBtnVisible(int visible) {
        cancelButton.setVisibility(visible);
    }

    /**
     * show keyboard
     *
     * @param v
     * @param context
     */
    public void showKeyboard(View v, Context context) {
        try {
            // SHOW_IMPLICIT asks for the keyboard without forcing it. Failures are only printed.
            if (v.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * hide keyboard
     *
     * @param v
     * @param context
     */
    public void hideKeyboard(EditText v, Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Uses the field's window token, so the keyboard is hidden for the window holding
                // this view.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
