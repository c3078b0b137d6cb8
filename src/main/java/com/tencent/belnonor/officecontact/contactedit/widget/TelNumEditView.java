/*
 * Builds a vertically stacked editor for a list of phone numbers. An "add number" row, created at
 * construction, always stays the last child, and each number row is a ConstraintLayout inserted
 * just above it. Each number row holds a delete icon, a numbered label, a single-line phone input
 * and a clear icon that shows only while the input has focus. setNumbers fills rows from a list,
 * getNumbers reads the non-blank trimmed inputs back in screen order, and renumberRows rewrites
 * the labels after a removal. Rows are found by walking children and testing their view types, so
 * the row layout and the add row's type must stay as they are.
 */
package com.tencent.belnonor.officecontact.contactedit.widget;

import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import common.display.ScreenUtil;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.util4.ToastHelper;

/**
 * 重写电话编辑界面
 * 电话布局：图标+标题+内容+X
 * 根布局：LinearLayout
 * 标题和内容：ConstraintLayout(嵌入根布局)
 */
public class TelNumEditView extends LinearLayout {
    /**
     * Notified after each successful row insertion, whether it comes from setNumbers or from a tap
     * on the add row; removing a row does not call it.
     */
    private OnNumberAddedListener listener;
    /**
     * Kept last among the children; addNumberRow relies on this when it inserts at getChildCount()
     * - 1 and when it derives the label number.
     */
    private LinearLayout addRow;
    /**
     * Upper bound on the number of rows; the check that enforces it is in addNumberRow.
     */
    private int maxCount = 50;

    /**
     * Every constructor ends in initViews, so the add row is the only child before any number row
     * is inserted.
     */
    public TelNumEditView(Context context) {
        super(context);
        initViews();
    }

    public TelNumEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TelNumEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TelNumEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * 初始化视图元素: +添加号码
     */
    public void initViews() {
        // 根布局：LinearLayout
        setOrientation(LinearLayout.VERTICAL);

        // 加号和“添加号码”布局
        addRow = new LinearLayout(getContext());
        addRow.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams addRowParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addRowParams.topMargin = ScreenUtil.dpToPx(19);
        addRowParams.bottomMargin = ScreenUtil.dpToPx(19);

        // +添加号码布局
        // +
        ImageView iconImage = new ImageView(getContext());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(20),
                ScreenUtil.dpToPx(20));
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconParams.leftMargin = ScreenUtil.dpToPx(16);
        iconImage.setLayoutParams(iconParams);
        iconImage.setImageResource(R.drawable.addIcon);
        addRow.addView(iconImage);

        // 添加号码
        TextView label = new TextView(getContext());
        LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParam.gravity = Gravity.CENTER_VERTICAL;
        labelParam.leftMargin = ScreenUtil.dpToPx(15.5f);
        label.setLayoutParams(labelParam);
        label.setText("添加号码");
        label.setTextColor(0xFF2289FF);
        label.setTextSize(16);
        addRow.addView(label);

        // Added while there are no other children, so it starts as child 0; every later row is
        // placed before it.
        addView(addRow, addRowParams);

        // 添加事件监听
        addRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addNumberRow("");
            }
        });
    }

    /**
     * 设置界面的号码
     */
    public void setNumbers(ArrayList<String> numbers) {
        // 初始化时，至少保留一个添加号码项
        if (numbers != null && !numbers.isEmpty()) {
            // Rows are appended after any rows already present; nothing is cleared first, and each
            // insertion still obeys maxCount.
            for (String number : numbers) {
                addNumberRow(number);
            }
        } else {
            // A null or empty list still yields one blank row, so the user has an input to type
            // into.
            addNumberRow("");
        }
    
        // 让最后一个号码输入框获得焦点，并把光标移到末尾
        if (getChildCount() > 1) {
            // Index count - 2 is the last number row because the add row is always last; the count
            // > 1 test ensures at least one number row exists.
            ConstraintLayout rowCL = (ConstraintLayout) getChildAt(getChildCount() - 2);
            for (int j = 0; j < rowCL.getChildCount(); j++) {
                View subView = rowCL.getChildAt(j);
                if (subView instanceof EditText) {
                    EditText editCodeView = ((EditText) subView);
                    editCodeView.setFocusable(true);
                    editCodeView.setFocusableInTouchMode(true);
                    editCodeView.requestFocus();
                    // Puts the cursor after the existing text, for example at position 11 for an
                    // eleven-digit number.
                    editCodeView.setSelection(editCodeView.getText().toString().length());
                }
            }
        }
    }

    /**
     * 向视图中添加一个号码行
     */
    private void addNumberRow(String number) {
        // The child count includes the add row. With 49 rows the count is 50, which is not above
        // 50, so a 50th row is added; with 50 rows the count is 51 and the toast is shown instead.
        if (getChildCount() > maxCount) {
            ToastHelper.showToast("手机号码最多添加" + maxCount + "个");
            return;
        }

        // Each row is a ConstraintLayout; getNumbers, renumberRows, setRequestFocus and setNumbers
        // identify rows by this type alone.
        ConstraintLayout rowCL = new ConstraintLayout(getContext());
        ConstraintLayout.LayoutParams clParams = new ConstraintLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowCL.setLayoutParams(clParams);

        // 图标
        ImageView iconImage = new ImageView(getContext());
        // Generated ids let the constraints below refer to sibling views inside this row.
        iconImage.setId(View.generateViewId());
        ConstraintLayout.LayoutParams iconParams = new ConstraintLayout.LayoutParams(
                ScreenUtil.dpToPx(20), ScreenUtil.dpToPx(20));
        iconParams.leftToLeft = 0;
        iconParams.topToTop = 0;
        // The 43dp top offset lowers the delete icon past the label, down toward the input.
        iconParams.topMargin = ScreenUtil.dpToPx(43);
        iconParams.leftMargin = ScreenUtil.dpToPx(16);
        iconImage.setLayoutParams(iconParams);
        iconImage.setImageResource(R.drawable.deleteIcon);
        rowCL.addView(iconImage);

        // The view is removed first and renumberRows runs afterwards, so the remaining labels
        // close the gap; for example, deleting 号码2 of three rows turns 号码3 into 号码2.
        iconImage.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 删除当前行
                        removeView(rowCL);
                        // 刷新号码序号
                        renumberRows();
                    }
                }
        );

        // 标题"号码序号"
        TextView label = new TextView(getContext());
        int labelId = View.generateViewId();
        label.setId(labelId);
        label.setTextSize(14);
        label.setTextColor(0xFF999999);

        ConstraintLayout.LayoutParams labelParam = new ConstraintLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParam.topToTop = 0;
        labelParam.leftToLeft = 0;
        labelParam.topMargin = ScreenUtil.dpToPx(13.5f);
        labelParam.leftMargin = ScreenUtil.dpToPx(50.5f);
        label.setLayoutParams(labelParam);
        // The child count still includes the add row but not this row, so it equals the new row's
        // one-based position: with two rows present it is 3 and the label reads 号码3.
        label.setText("号码" + getChildCount());
        rowCL.addView(label);

        // 号码输入框
        final EditText edit = new EditText(getContext());
        edit.setId(View.generateViewId());
        // The 20dp right padding keeps typed text clear of the 16dp clear icon, which is drawn
        // over the input's right end.
        edit.setPadding(0, 0, ScreenUtil.dpToPx(20), ScreenUtil.dpToPx(5));
        ConstraintLayout.LayoutParams editParam = new ConstraintLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(35));
        // The input sits under the label, and its left constraint to the parent with a 50.5dp
        // margin starts it at the same x as the label.
        editParam.topToBottom = labelId;
        editParam.topMargin = ScreenUtil.dpToPx(5);
        editParam.bottomMargin = ScreenUtil.dpToPx(8);
        editParam.rightMargin = ScreenUtil.dpToPx(20);
        editParam.leftMargin = ScreenUtil.dpToPx(50.5f);
        editParam.leftToRight = labelId;
        editParam.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        editParam.topToBottom = labelId;
        edit.setLayoutParams(editParam);
        // Single line with start ellipsis: when the text is wider than the field, its beginning is
        // elided and the end stays visible.
        edit.setEllipsize(TextUtils.TruncateAt.START);
        edit.setSingleLine(true);
        edit.setInputType(InputType.TYPE_CLASS_PHONE);
        edit.setText(StringUtil.isBlank(number) ? "" : number);
        edit.setHint("点击可输入...");
        // Limits typed input to 24 characters.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
        edit.setHintTextColor(0xFFDDDDDD);
        try {
            // 通过反射设置光标样式
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(edit, R.drawable.editCursor);
        } catch (Exception ignored) {
        }
        edit.setTextSize(20);
        edit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.editBackground));

        rowCL.addView(edit);

        // 清空按键
        final ImageView clearImage = new ImageView(getContext());
        clearImage.setId(View.generateViewId());
        ConstraintLayout.LayoutParams clearParams = new ConstraintLayout.LayoutParams(
                ScreenUtil.dpToPx(16), ScreenUtil.dpToPx(16));
        // Anchored to the parent's right edge with the same 20dp margin as the input, so the
        // icon's right edge lines up with the input's right edge.
        clearParams.rightToRight = 0;
        clearParams.topToBottom = labelId;
        clearParams.topMargin = ScreenUtil.dpToPx(14.5f);
        clearParams.rightMargin = ScreenUtil.dpToPx(20);
        clearImage.setLayoutParams(clearParams);
        // Hidden until the focus listener below shows it.
        clearImage.setVisibility(View.GONE);
        clearImage.setImageResource(R.drawable.clearIcon);
        clearImage.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 清空输入框内容
                        edit.setText("");
                    }
                }
        );
        // 输入框获得焦点时才显示清空按键
        edit.setOnFocusChangeListener(
                new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            clearImage.setVisibility(View.VISIBLE);
                        } else {
                            clearImage.setVisibility(View.GONE);
                        }
                    }
                }
        );
        rowCL.addView(clearImage);

        // Inserting at count - 1 places the row just above the add row, which keeps the add row
        // last.
        addView(rowCL, getChildCount() - 1);
        if (listener != null) {
            listener.onNumberAdded();
        }
        // Each new row takes focus, and the focus listener then shows its clear icon.
        edit.requestFocus();
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setListener(OnNumberAddedListener listener) {
        this.listener = listener;
    }

    /**
     * 获取号码列表
     */
    public ArrayList<String> getNumbers() {
        // Blank entries are dropped, so the list can be shorter than the row count and its indices
        // need not match row positions.
        ArrayList<String> numbers = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // The add row is a LinearLayout, so this type test skips it.
            if (childView instanceof ConstraintLayout) {
                ConstraintLayout rowCL = (ConstraintLayout) getChildAt(i);
                for (int j = 0; j < rowCL.getChildCount(); j++) {
                    View view = rowCL.getChildAt(j);
                    if (view instanceof EditText) {
                        String number = ((EditText) view).getText().toString().trim();
                        if (!StringUtil.isBlank(number)) {
                            numbers.add(number);
                        }
                    }
                }
            }
        }
        return numbers;
    }

    /**
     * 刷新序号
     */
    public void renumberRows() {
        // Number rows come before the add row, so index i is the row's zero-based position and i +
        // 1 is the number shown.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof ConstraintLayout) {
                ConstraintLayout rowCL = (ConstraintLayout) getChildAt(i);
                for (int j = 0; j < rowCL.getChildCount(); j++) {
                    View view = rowCL.getChildAt(j);
                    // EditText extends TextView, so it is excluded here, which leaves only the
                    // label.
                    if (view instanceof TextView && !(view instanceof EditText)) {
                        ((TextView) rowCL.getChildAt(j)).setText("号码" + (i + 1));
                    }
                }
            }
        }
    }

    /**
     * 获取焦点
     */
    public void setRequestFocus(String number) {
        // Focuses each input whose trimmed text equals the given number. The break exits only the
        // inner loop, so when several rows match, each one requests focus in turn and the last one
        // keeps it.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof ConstraintLayout) {
                ConstraintLayout rowCL = (ConstraintLayout) getChildAt(i);
                for (int j = 0; j < rowCL.getChildCount(); j++) {
                    View view = rowCL.getChildAt(j);
                    if (view instanceof EditText) {
                        final EditText editCodeView = ((EditText) view);
                        if (StringUtil.isStringEqual(number, editCodeView.getText().toString().trim())) {
                            editCodeView.requestFocus();
                            editCodeView.setFocusable(true);
                            editCodeView.setFocusableInTouchMode(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Row-insertion callback; implementers are not told which number was added.
     */
    public interface OnNumberAddedListener {
        void onNumberAdded();
    }
}
