/*
 * Holds a row's check box with summary and detail text views, besides the inherited icon and
 * title.
 */
package com.tencent.qqpim.ui.software.restore.holder;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 文字+勾选框（带内容，用于当前、分布式）
 * 
 */
public class CheckBoxTextHolder extends ViewHolder {
    public CheckBox checkBox;
    public TextView summary;
    public TextView detail;
}
