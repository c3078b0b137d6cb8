package com.tencent.qqpim.ui.software.restore.holder;

import android.widget.Button;

/**
 * 图标+主标题（双行）+按钮
 * 
 */
public class ButtonRowHolder extends ViewHolder {
    /**
     * 图标+主标题（双行）+按钮
     */
    public Button button;
}
