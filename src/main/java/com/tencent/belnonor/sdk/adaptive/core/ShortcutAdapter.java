/*
 * Declares one callback that creates a shortcut from a count, a display name and a phone number.
 */
package com.tencent.belnonor.sdk.adaptive.core;

import android.content.Context;

public abstract interface ShortcutAdapter {
	void createShortcut(Context ctx, int count, String userDefName, String phoneNumber);
}
