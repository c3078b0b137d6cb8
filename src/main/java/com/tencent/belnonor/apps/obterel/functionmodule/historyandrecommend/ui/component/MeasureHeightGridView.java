/*
 * Grid view that always measures itself tall enough for all of its rows, whatever height its
 * parent offers, so it shows every item instead of scrolling.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MeasureHeightGridView extends GridView {

    private int height = -1;

    public MeasureHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE>>2 fits the 30 size bits of a MeasureSpec, whose top two bits hold the
        // mode.
        int hSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, hSpec);
    }

}
