/*
 * Mutable list entry that pairs a fixed display label with a checked flag, which the adapter and
 * the picker change.
 */
package login.ui.component;

public class CarrierItem {
	private boolean checked;
	private String label;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getLabel() {
		return label;
	}

	public CarrierItem(String label, boolean checked) {
		this.label = label;
		this.checked = checked;
	}
}
