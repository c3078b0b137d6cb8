/*
 * Declares the launcher operations a device adapter must provide: checking shortcut support and
 * permission, opening a permission page, creating and deleting home-screen shortcuts for a class,
 * and listing shortcut URIs.
 */
package com.tencent.belnonor.sdk.adaptive.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public abstract interface LauncherDao2 {
	boolean canCreateShortcut();

	boolean isCreateShortcutPermission(Context ctx);

	void jump2PermissionManagerPage(Activity act, int requestCode);

	boolean createShortcutByDao(Context ctx, Class obj, String userDefName, String shortcutMessage, Bitmap icon);

	boolean delShortcutByDao(Context ctx, Class obj, String userDefName, String phoneNum);

	List getShortcutUri(Context ctx);

}
