/*
 * Callback that receives the selected row count and the total row count.
 */
package com.tencent.belnonor.apps.bradefen;

public interface SelectedChangeListener {
	public void onSelectedChange(int selectedCount, int totalCount);

}
