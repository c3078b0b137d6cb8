/*
 * Shows a titled category block: a grid filled by the caller's adapter, with a background image
 * loaded behind it. Each constructor runs initView, which inflates the layout and keeps the title,
 * the grid and the outer layout. showClassify then fills them. When a picture URL is given, it
 * requests an image as wide as the display and as tall as the outer layout's measured height.
 * getGridView returns the cached grid.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import app.AppContext;
import app.valrorex.RecoverHistoryAdapter;
import app.ui.util.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component.MeasureHeightGridView;

/**
 * 分类View
 */
public class ObterelClassificationView extends FrameLayout {
    private static final String TAG = "ObterelClassificationView";

    private View     singleLayout;
    private TextView title;

    private MeasureHeightGridView gridView;

    public ObterelClassificationView(Context context) {
        super(context);
        initView(context);
    }

    public ObterelClassificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ObterelClassificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.layout_obterel_classify_view_layout, this);
        singleLayout = this.findViewById(R.id.obterel_single_layout);
        gridView = (MeasureHeightGridView)findViewById(R.id.obterel_classify_gridview);
        // A color of 0 is fully transparent, so tapping a grid cell draws no selector highlight.
        gridView.setSelector(new ColorDrawable(0));
        title = (TextView)findViewById(R.id.obterel_classify_title);

    }


    public void showClassify(String titleTx, RecoverHistoryAdapter adapter, String picUrl, Activity activity){
        this.title.setText(titleTx);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The adapter is set and notified before these measure passes, so the unspecified-size
        // measure reports the height the filled content wants. That measured height then becomes
        // the image height below.
        gridView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        singleLayout.measure(0, 0);

        // With a null or empty URL no image is requested, and the background keeps what the layout
        // gives it.
        if (!TextUtils.isEmpty(picUrl)) {
            ImageLoader.getInstance(AppContext.context.getApplicationContext()).display(findViewById(R.id.classify_view_bg), picUrl, activity.getWindowManager().getDefaultDisplay().getWidth(),singleLayout.getMeasuredHeight());
        }
    }

    public MeasureHeightGridView getGridView() {
        return gridView;
    }
}
