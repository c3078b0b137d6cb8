/*
 * Caches the child views of one list row so SoftBackupAdapter can rebind it without lookups; state
 * records which row layout the holder belongs to and decides whether a recycled row can be reused.
 */
package com.tencent.belnonor.ui.software.backup;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolder {
    /**
     * 软件图标
     */
    ImageView icon;
    /**
     * 名称
     */
    TextView name;
    /**
     * 版本号或状态文字
     */
    TextView detail;
    /**
     * 选择按钮
     */
    CheckBox checkBox;
    /**
     * 备份进度
     */
    ProgressBar progressBar;
    /**
     * 取消/重试按钮
     */
    Button button;
    /**
     * 成功绿色对号
     */
    ImageView succImage;
    /**
     * ListItem状态
     */
    BackupState state;
}
