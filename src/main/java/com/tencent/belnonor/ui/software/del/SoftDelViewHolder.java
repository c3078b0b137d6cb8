/*
 * Holds the icon, name, version, size and checkbox widgets of one SoftDel list row.
 */
package com.tencent.belnonor.ui.software.del;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class SoftDelViewHolder {
	ImageView icon;
	TextView name;
	TextView version;
	TextView size;
	CheckBox checkBox;

}
