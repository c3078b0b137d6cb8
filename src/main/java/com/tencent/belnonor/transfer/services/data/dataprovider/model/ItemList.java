/*
 * Wraps one list of any element type, kept and returned by reference as set.
 */
package com.tencent.belnonor.transfer.services.data.dataprovider.model;

import java.util.List;

public class ItemList {
	private List<?> items;

	public List<?> getItems() {
		return items;
	}

	public void setItems(List<?> items) {
		this.items = items;
	}
}
