/*
 * Plain holder of a key, an int type and a public selection flag that starts false and is read
 * directly by other code.
 */
package com.tencent.belnonor.apps.bradefen;

public class BradeFenItem {
	public String key;
	public int type;
	public boolean selected = false;

	public BradeFenItem(String key, int type) {
		super();
		this.key = key;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected2) {
		selected = selected2;
	}

}
