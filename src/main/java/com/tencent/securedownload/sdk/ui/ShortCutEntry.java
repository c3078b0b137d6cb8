package com.tencent.securedownload.sdk.ui;

/**
 * Holds a ShortCutInfo together with a separate display label.
 */
public class ShortCutEntry {
	public ShortCutInfo shortCut;
	public String label;
}
