package com.tencent.transfer.ui.component;

/**
 * Plain holder for a selectable file row. isSelected starts false.
 */
public class SingleItem
{
    public boolean isSelected;// 是否已经被选择
    public String fileName;// 文件名
    public String fileFrom ;// 文件来源地址
    public long photoSize; // 照片大小
}
