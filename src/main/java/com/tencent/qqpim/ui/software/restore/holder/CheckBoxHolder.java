/*
 * Holds a row's check box and text label, besides the inherited icon and title.
 */
package com.tencent.qqpim.ui.software.restore.holder;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 勾选框（不带内容，用于全选）
 * 
 */
public class CheckBoxHolder extends ViewHolder {

    public CheckBox checkBox;
    public TextView text;
}
