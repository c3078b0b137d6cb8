/*
 * Groups the widgets of one backup list row with the BackupState item that row displays.
 */
package com.tencent.belnonor.ui.software.backup;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ViewHolder for ListView
 */
public class BackupItemHolder {
	ImageView icon;
	TextView title;
	TextView subtitle;
	CheckBox checkBox;
	ProgressBar progressBar;
	Button button;
	ImageView statusIcon;
	/**
	 * The state shown by this row.
	 */
	BackupState item;
}
