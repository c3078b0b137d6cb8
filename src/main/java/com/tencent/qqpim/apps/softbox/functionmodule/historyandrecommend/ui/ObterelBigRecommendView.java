/*
 * Wraps a grid of recommendation entries in a frame. The constructor inflates the footer layout
 * into this view and finds its grid; callers then supply the grid's adapter and the title text.
 */
package com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.adapter.RecommendAdapter;

public class ObterelBigRecommendView extends FrameLayout
{
    private GridView gridView;

    public ObterelBigRecommendView(Context context)
    {
        super(context);
        // Inflating with this as the root attaches the layout's children here, so the lookup on
        // the next line finds the grid inside this view.
        inflate(context, R.layout.footer_big_recommend, this);
        gridView = (GridView) findViewById(R.id.big_rev_gridview);
    }

    public void setAdapter(RecommendAdapter adapter)
    {
        gridView.setAdapter(adapter);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.obterel_classify_title)).setText(title);
    }
}
