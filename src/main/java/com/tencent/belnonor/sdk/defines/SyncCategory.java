/*
 * Base for per-data-type sync settings. Subclasses set the DataType in their constructors, and
 * every category carries an enabled flag, false by default, and an optional array of item strings.
 */
package com.tencent.belnonor.sdk.defines;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class SyncCategory {
	
	protected DataType type;
	protected boolean enabled = false;
	protected String[] items;

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Returns a new modifiable copy, so callers can change the list without touching the stored
	 * array; null stays null.
	 */
	public ArrayList<String> getItems() {
		return items == null ? null : new ArrayList<String>(Arrays.asList(items));
	}
	
	public void setItems(String[] items) {
		this.items = items;
	}
	
	protected void setType(DataType type) {
		this.type = type;
	}
	
	public DataType getType() {
		return this.type;
	}
	
	public static enum DataType {
		CONTACT,
		SMS,
		CALLLOG
	}
}
