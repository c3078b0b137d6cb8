package com.tencent.qqpim.ui.software.restore.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ui 元素的持有者
 * 
 */
public abstract class ViewHolder {
    /**
     * 图标
     */
    public ImageView icon;
    /**
     * 主标题
     */
    public TextView title;
}
