/*
 * Lays out a white horizontal bar: a weighted double-button container on the left and, beside it,
 * a vertical column holding a check box above a small caption. Construction runs initView, then
 * setupButtonContainer, which calls setupCheckBox, so the two parts are always added in that
 * order. The mode field is read only while building; at its initial value of 1 the container's
 * right button is hidden.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import uilib.xComponents.xDialog.DensityUtils;

public class QButtonWithCheckBox extends QLinearLayout {

    private QDoubleButtonContainer buttonContainer;

    private QCheckBox checkBox;

    private QTextView textView;

    /**
     * Layout mode, read in setupButtonContainer; the value 1 hides the right button.
     */
    private int mode = 1;

    public QButtonWithCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.HORIZONTAL);
        setupButtonContainer();
    }

    /**
     * Clears all children first, so running it again rebuilds both parts instead of adding
     * duplicates. The container's zero width with weight 1 lets it share leftover space with the
     * check box column, which also has weight 1 on top of its 78dp base.
     */
    private void setupButtonContainer(){
        removeAllViews();
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        containerLayoutParams.weight = 1;
        buttonContainer = new QDoubleButtonContainer(getContext());
        addView(buttonContainer, containerLayoutParams);
        // 模式1下隐藏右侧按钮
        if(mode == 1){
            buttonContainer.getRightButton().setVisibility(View.GONE);
        }
        setupCheckBox();
    }

    private void setupCheckBox(){
        QLinearLayout linearLayout = new QLinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        checkBox = new QCheckBox(getContext());
        LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkBoxLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(checkBox, checkBoxLayoutParams);

        textView = new QTextView(getContext());
        textView.setIncludeFontPadding(false);
        textView.setTextSize(12);
        LinearLayout.LayoutParams textviewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textviewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Leaves a 4dp gap between the check box and the caption.
        textviewLayoutParams.topMargin = DensityUtils.dip2px(getContext(), 4);
        linearLayout.addView(textView, textviewLayoutParams);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(getContext(), 78), LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.weight = 1;
        linearLayoutParams.gravity = Gravity.CENTER;
        addView(linearLayout, linearLayoutParams);
    }
}
