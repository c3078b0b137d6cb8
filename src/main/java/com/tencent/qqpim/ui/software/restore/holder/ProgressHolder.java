/*
 * Holds a progress bar, a text label and a button for one row, besides the inherited icon and
 * title.
 */
package com.tencent.qqpim.ui.software.restore.holder;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 进度条 + 文字 + 按钮
 * 
 */
public class ProgressHolder extends ViewHolder {
    public ProgressBar progressBar;
    public TextView text;
    public Button button;
}
