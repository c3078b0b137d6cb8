package com.tencent.qqpim.ui.software.restore.holder;

import android.widget.Button;

/**
 * 按钮
 * 
 */
public class ButtonOnlyHolder extends ViewHolder {
    /**
     * 双行图标的按钮
     */
    public Button button;
}
