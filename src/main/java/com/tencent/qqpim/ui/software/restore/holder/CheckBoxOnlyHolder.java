/*
 * Holds one check box for a row, besides the inherited icon and title.
 */
package com.tencent.qqpim.ui.software.restore.holder;

import android.widget.CheckBox;

/**
 * 勾选框（不带内容，用于分布式、关联项目下）
 * 
 */
public class CheckBoxOnlyHolder extends ViewHolder {
    public CheckBox checkBox;
}
