/*
 * Pairs a shortcut with a display label; both fields are public and set directly.
 */
package com.tencent.securedownload.sdk.ui;

import com.tencent.securedownload.sdk.model.ShortCutInfo;

public class ShortCutEntry {
	public ShortCutInfo shortCut;
	public String label;
}
