/*
 * Holds the views of one FourMediaAdapter row, so getView looks them up once and reuses them from
 * the row tag.
 */
package com.tencent.qqpim.ui.transfer.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.ui.components.FourImageView;

public class FourMediaViewHolder {
	FourImageView image;
	TextView name;
	TextView count;
	RelativeLayout itemLayout;
	RelativeLayout receiveCountLayout;
	TextView receiveCount; // 当前类型数据的待接收图片数量
}
