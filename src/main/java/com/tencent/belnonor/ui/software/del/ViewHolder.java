/*
 * Caches one row's child views and is stored as the row's tag, so reused rows skip findViewById.
 */
package com.tencent.belnonor.ui.software.del;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    ImageView iconView;

    TextView nameView;

    TextView versionView;

    TextView sizeView;

    CheckBox checkBox;
}
