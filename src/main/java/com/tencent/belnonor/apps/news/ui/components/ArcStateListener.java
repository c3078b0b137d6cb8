/*
 * Declares three no-argument callbacks for start, stop and reset events.
 */
package com.tencent.belnonor.apps.news.ui.components;

public interface ArcStateListener {
	void onStart();

	void onStop();

	void onReset();
}
