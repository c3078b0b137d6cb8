/*
 * Contract for a view that shows one picture with text labels and a checkable state, can be shown,
 * hidden or refreshed, and uses a DialogCallback.
 */
package com.tencent.qqpim.ui.sms;

public interface BigPictureView {

	public void setTitle(String title);

	public void setSubtitle(String subtitle);

	public void setHint(String hint);

	public void setItem(DialogCallback callback);

	public String getTitle();

	public boolean isChecked();

	public void toggleChecked();

	public void onBack();

	public void show();

	public void hide();

	public void clear();

	public void refresh();
	
}
