package com.tencent.transfer.apps.softboxrecommend.ui.adapter;

import android.content.Context;

import com.tencent.transfer.apps.softboxrecommend.object.AppItem;

import java.util.ArrayList;

/**
 * 推荐列表：每格一个可下载的推荐软件
 */
public class RecommendAdapter extends BaseItemAdapter {

    public RecommendAdapter(Context context, ArrayList<AppItem> items) {
        super(context, items);
    }
}
