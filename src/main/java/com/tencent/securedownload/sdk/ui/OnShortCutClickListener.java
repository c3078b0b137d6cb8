package com.tencent.securedownload.sdk.ui;

/**
 * Receives the ShortCutInfo whose name matched the tapped grid cell.
 */
public interface OnShortCutClickListener {

	void onShortCutClick(final ShortCutInfo entry);
}
