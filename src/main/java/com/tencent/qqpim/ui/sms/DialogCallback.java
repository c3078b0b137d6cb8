/*
 * Callbacks a dialog uses to report confirm, cancel, toggle, selection and key-value results.
 */
package com.tencent.qqpim.ui.sms;

public interface DialogCallback {
	void onConfirm();
	void onCancel();
	void onToggle(boolean isChecked);
	void onSelect(String ssid);
	void onResult(String key, String value);
}
