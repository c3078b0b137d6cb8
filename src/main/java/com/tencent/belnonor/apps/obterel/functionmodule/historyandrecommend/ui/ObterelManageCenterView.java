/*
 * Shows a bare grid by reusing the category block layout and hiding its title element. initView
 * inflates the layout, keeps the grid and gives it a transparent selector so taps draw no
 * highlight.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component.MeasureHeightGridView;

public class ObterelManageCenterView extends FrameLayout {

    private MeasureHeightGridView gridView;
    public ObterelManageCenterView(Context context) {
        super(context);
        initView(context);
    }

    public ObterelManageCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ObterelManageCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){

        inflate(context, R.layout.layout_obterel_classify_view_layout, this);
        gridView = (MeasureHeightGridView)findViewById(R.id.obterel_classify_gridview);
        gridView.setSelector(new ColorDrawable(0));
        // The layout is shared with the category view, so its title element is hidden here and
        // only the grid shows.
        findViewById(R.id.classify_view_title).setVisibility(GONE);
    }
}
