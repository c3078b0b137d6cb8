/*
 * Pairs a title with a checked flag; the title is set only by the constructor, while the flag can
 * change afterwards.
 */
package com.tencent.belnonor.ui.object;

public class CheckableTitle {
	private boolean checked;
	private String title;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public CheckableTitle(final String title, final boolean checked) {
		this.title = title;
		this.checked = checked;
	}
}
