/*
 * Inflates the single-column recommendation layout and keeps its grid, giving the grid a
 * transparent selector.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component.MeasureHeightGridView;

/**
 * 单栏目推荐View
 */
public class ObterelSingleCardView extends FrameLayout {

    private MeasureHeightGridView gridView;

    public ObterelSingleCardView(Context context) {
        super(context);
        initView(context);
    }

    public ObterelSingleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ObterelSingleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.layout_obterel_singlecard_recommend, this);

        gridView = (MeasureHeightGridView)findViewById(R.id.obterel_singlecard_gridview);
        // Color 0 is fully transparent, so pressing a cell draws no selector.
        gridView.setSelector(new ColorDrawable(0));
    }


}
