/*
 * Holds one software entry's package, icon URL, file details and restore state; the state defaults
 * to installed.
 */
package com.tencent.belnonor.ui.software.restore;

import restorebase.RestoreItemBase;

public class SoftRestoreItem extends RestoreItemBase {
	public String packageName;
	public int versionCode;
	public String iconUrl;
	public long fileSize;
	public String filePath;
	public int retryCount;
	// restore state, starts as installed (6)
	public int state = 6;
}
