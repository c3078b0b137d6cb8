/*
 * Builds one vertical row of recommended apps. Each item added through addItem gets an icon, a
 * name and the AppItem attached as its tag. A tap on an item opens ImproveFunctionShowActivity,
 * passing the item's position in the row as its source index.
 */
package com.tencent.transfer.apps.softboxrecommend.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.transfer.apps.softboxrecommend.object.AppItem;
import app.ui.util.ImageLoader;

/**
 * 宝箱推荐，每种类别都包含推荐列表项布局
 */
public class ObterelRecommendSingleLineLayout extends LinearLayout {
    /**
     * Kept so the click listener can start the detail page.
     */
    Context context;

    private LinearLayout container = null;

    // 一个推荐父布局
    public ObterelRecommendSingleLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public final void addItem(AppItem appItem) {
        if (appItem != null) {
            // The AppItem is stored as the view tag, which is how the shared click listener finds
            // which app was tapped.
            View layout = LayoutInflater.from(context).inflate(R.layout.item_obterel_recommend, null);
            layout.setTag(appItem);
            layout.setOnClickListener(itemClickListener);

            ImageView icon =
                    (ImageView) layout
                            .findViewById(R.id.obterel_recommend_item_icon);
            // A default system icon shows until the bundled drawable or the network image replaces
            // it.
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            int iconWidth = 0;
            int iconHeight = 0;
            if (null != params) {
                iconWidth = params.width < 0 ? 0 : params.width;
                iconHeight = params.height < 0 ? 0 : params.height;
            }
            Point iconMaxPoint = new Point(iconWidth, iconHeight);

            // 软件图标，特殊处理，优先查找本地是否有图片
            if (appItem.iconUrl.startsWith("drawable")) { // 是内置图片
                // Strips "drawable" and the following separator character, so "drawable/foo"
                // resolves to the drawable named "foo" in this package.
                String imgResStr = appItem.iconUrl.substring(9,
                        appItem.iconUrl.length());
                int resId = context.getResources().getIdentifier(imgResStr,
                        "drawable", context.getPackageName());
                icon.setImageResource(resId);
            } else {
                // 从网络加载
                ImageLoader.getInstance(context.getApplicationContext()).display(icon, appItem.iconUrl,
                        iconMaxPoint.x, iconMaxPoint.y);
            }

            TextView title =
                    (TextView) layout
                            .findViewById(R.id.obterel_recommend_item_name);
            // Field 0 of the '|'-separated displayInfo is the name shown here. The detail page
            // reads fields 1 to 3.
            String[] strs = appItem.displayInfo.split("\\|");
            title.setText(strs[0]);
            this.addView(layout);
        }
    }

    private OnClickListener itemClickListener = new RecommendItemClickListener(
            this);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is measured AT_MOST with Integer.MAX_VALUE >> 2, the largest size a
        // MeasureSpec can carry, so the row takes the full height of its items instead of the
        // height offered by its parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * 点击一项，打开它的详情页；来源序号是它在这一排的位置
     */
    static final class RecommendItemClickListener implements OnClickListener {
        private final ObterelRecommendSingleLineLayout layout;

        RecommendItemClickListener(ObterelRecommendSingleLineLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof AppItem) {
                // Items count from 0 in the order addItem added them, which gives the source
                // indexes 0, 1 and 2 that the detail page reports separately.
                ImproveFunctionShowActivity.start(layout.context, (AppItem) tag, layout.indexOfChild(v));
            }
        }
    }
}
