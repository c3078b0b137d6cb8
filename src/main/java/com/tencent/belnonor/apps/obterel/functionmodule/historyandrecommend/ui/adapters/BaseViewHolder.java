/*
 * Holds the icon, name and size views that row holders share, so bindViewHolder can accept any
 * holder subtype.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.ui.components.PatchedTextView;

/**
 * 
 * 基础ViewHolder，方便各种ViewType复用
 * 
 *
 */
public class BaseViewHolder {
	public ImageView icon;
	public TextView nameView;
	public PatchedTextView sizeView;
}
