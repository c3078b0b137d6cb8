/*
 * List view that measures itself at the full height of all its items, ignoring the height its
 * parent offers, so it never scrolls on its own.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MeasureHeightListView extends ListView {
    public MeasureHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size within the 30 bits a MeasureSpec leaves beside its mode.
        int hSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, hSpec);
    }
}
