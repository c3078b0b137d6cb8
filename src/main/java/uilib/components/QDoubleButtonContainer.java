/*
 * Lays out two code-created QButtons in a white horizontal row with equal padding on every side.
 * Equal weights make the two buttons split the width, and a small inner margin on each leaves a
 * gap between them. Both constructors run the same setup, and only the right button has a getter.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import uilib.xComponents.xDialog.DensityUtils;

public class QDoubleButtonContainer extends QLinearLayout {

    private QButton leftButton;
    private QButton rightButton;

    public QDoubleButtonContainer(Context context) {
        super(context);
        initView(context);
    }

    public QDoubleButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 12));
        leftButton = new QButton(context);
        rightButton = new QButton(context);
        QLinearLayout.LayoutParams lp1 = new QLinearLayout.LayoutParams(QLinearLayout.LayoutParams.MATCH_PARENT, QLinearLayout.LayoutParams.MATCH_PARENT);
        // Each button gets dip2px(4) on its inner side, giving a gap of twice that between them;
        // equal weights of 1 keep the two halves the same size.
        lp1.rightMargin = DensityUtils.dip2px(context, 4);
        lp1.weight = 1;
        this.addView(leftButton, lp1);
        QLinearLayout.LayoutParams lp2 = new QLinearLayout.LayoutParams(QLinearLayout.LayoutParams.MATCH_PARENT, QLinearLayout.LayoutParams.MATCH_PARENT);
        lp2.weight = 1;
        lp2.leftMargin = DensityUtils.dip2px(context, 4);
        this.addView(rightButton, lp2);
    }

    public QButton getRightButton() {
        return rightButton;
    }

}
