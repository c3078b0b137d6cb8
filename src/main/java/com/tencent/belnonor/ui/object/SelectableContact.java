package com.tencent.belnonor.ui.object;

import app.model2.DefaultRecord;

/**
 * A DefaultRecord with a checked flag that starts unchecked.
 */
public class SelectableContact extends DefaultRecord {
	private boolean checked = false;
	
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return this.checked;
	}
}
