/*
 * Event carrying the tab to switch to, as a TAB_TYPR value.
 */
package com.tencent.belnonor.apps.doctor.ui;

/**
 * 切换到TAB事件.
 *
 */

public class JumpToFileEvent {

	public int tabType;

	public @interface TAB_TYPR {
		// 本地文件
		int LOCAL = 1;
		// 云文件
		int CLOUD = 2;
		// PDF
		int PDF = 3;
	}
}
