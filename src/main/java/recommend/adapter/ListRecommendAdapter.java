package recommend.adapter;

import android.app.Activity;

import com.tencent.belnonor.R;

import recommend.callback.RecommendCallback;

/**
 * 好友推荐页列表的适配器：与网格相同，每行一个应用
 */
public class ListRecommendAdapter extends GridRecommendAdapter {

    public ListRecommendAdapter(Activity activity, RecommendCallback callback) {
        super(activity, callback, R.layout.layout_apprcmd_listitem);
    }
}
