/*
 * Keeps one process-wide Android Context in a public static field, null until setContext runs.
 */
package com.tencent.qqpim.sdk.context;

import android.content.Context;

/**
 * 持有Context的静态引用，便于在sdk中随时获取Android Context
 */
public class ContextHolder {
	static public Context context = null;


	public static void setContext(Context context) {
		ContextHolder.context = context;
	}
}
