/*
 * Extends DefaultSyncItem with a selected flag that starts false and is read and written only
 * through its getter and setter.
 */
package com.tencent.belnonor.ui.object;

import com.tencent.qqpim.sdk.sync.model.DefaultSyncItem;

public class SelectableItem extends DefaultSyncItem {
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	private boolean selected = false;
	
}
