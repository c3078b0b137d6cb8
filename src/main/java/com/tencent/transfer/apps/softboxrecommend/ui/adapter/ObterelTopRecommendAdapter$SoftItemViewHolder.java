package com.tencent.transfer.apps.softboxrecommend.ui.adapter;

import android.widget.ImageView;

/**
 * Adds the check mark view to the base holder's name and icon.
 */
public class ObterelTopRecommendAdapter$SoftItemViewHolder extends ObterelHistorySoftItemHolder
{

        public ImageView check; //选中标志
}
