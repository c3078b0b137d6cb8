/*
 * Callback that reports a chosen entry either by its text or by its index.
 */
package ui.adapter;

public interface SelectionCallback {
	void onTextSelected(String selectItem);

	void onIndexSelected(int itemIndex);

}
