/*
 * Holds one file row's selection state, name, size, path and icon.
 */
package com.tencent.transfer.ui.component;

import android.graphics.drawable.Drawable;

public class SoftItem
{
    public boolean isSelected;// 是否已经被选择
    public String fileName;// 文件名
    public long size;// 文件大小
    public String filePath;// 文件路径

    public Drawable icon;// 文件图标
}
