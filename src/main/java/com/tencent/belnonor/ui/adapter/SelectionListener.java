/*
 * Callbacks for a picked list position or a confirmed text entry.
 */
package com.tencent.belnonor.ui.adapter;

public interface SelectionListener {
	public void onPositionSelected(int type);
	public void onTextConfirmed(String text);
}
