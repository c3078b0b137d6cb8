/*
 * Pairs a label, set only through the constructor, with an enabled flag that can be changed later.
 */
package com.tencent.belnonor.ui.object;

public class LabeledToggle {
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getLabel() {
		return label;
	}
	private String label;
	private boolean enabled;
	public LabeledToggle(String label, boolean enabled) {
		super();
		this.label = label;
		this.enabled = enabled;
	}
	
}
