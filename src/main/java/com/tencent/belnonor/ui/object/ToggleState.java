/*
 * Holds a single enabled flag that starts false.
 */
package com.tencent.belnonor.ui.object;

public class ToggleState {

	private boolean enabled = false;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
