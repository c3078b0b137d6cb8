/*
 * Turns resource names into integer resource IDs at runtime through Resources.getIdentifier, with
 * one pair of methods per resource type: layout, id, string, drawable, color, raw, anim and style.
 * In each pair, the first method searches the calling app's own package, taken from
 * ctx.getPackageName(), and the FromAndroidSDK variant searches the framework package "android".
 * The name is passed unchanged as the entry name, and getIdentifier returns 0 when nothing
 * matches, so callers must check for 0 before using the ID.
 */
package com.tencent.transfer.tool;

import android.content.Context;
import com.tencent.belnonor.R;

public class ResourceIdUtils {

	public static int getLayoutResIDByName(Context ctx, String name) {
		// For example, name "main" resolves layout/main in the app's package, or 0 if the app
		// defines no such layout.
		return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
	}
	
	public static int getLayoutResIDByNameFromAndroidSDK(Context ctx, String name) {
		// Finds only resources the platform ships under the "android" package, not ones defined by
		// the app.
		return ctx.getResources().getIdentifier(name, "layout", "android");
	}
	
	public static int getIdResIDByName(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}
	
	public static int getIdResIDByNameFromAndroidSDK(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "id", "android");
	}
	
	public static int getStringResIDByName(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
	}
	
	public static int getStringResIDByNameFromAndroidSDK(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "string", "android");
	}
	
	public static int getDrawableResIDByName(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}
	
	public static int getDrawableResIDByNameFromAndroidSDK(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "drawable", "android");
	}
	
	public static int getColorResIDByName(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "color", ctx.getPackageName());
	}
	
	public static int getColorResIDByNameFromAndroidSDK(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "color", "android");
	}
	
	public static int getRawResIDByName(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "raw", ctx.getPackageName());
	}
	
	public static int getRawResIDByNameFromAndroidSDK(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "raw", "android");
	}
	
	public static int getAnimResIDByName(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "anim", ctx.getPackageName());
	}
	
	public static int getAnimResIDByNameFromAndroidSDK(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "anim", "android");
	}
	
	public static int getStyleResIDByName(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "style", ctx.getPackageName());
	}
	
	public static int getStyleResIDByNameFromAndroidSDK(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "style", "android");
	}
	
	
}
