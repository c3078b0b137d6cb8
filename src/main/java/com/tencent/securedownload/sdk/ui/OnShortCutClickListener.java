/*
 * Callback that receives the shortcut whose grid cell was tapped.
 */
package com.tencent.securedownload.sdk.ui;

import com.tencent.securedownload.sdk.model.ShortCutInfo;

public interface OnShortCutClickListener {

	void onShortCutClick(final ShortCutInfo entry);
}
