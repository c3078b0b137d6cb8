/*
 * Loads the nativeps native library on first use and exposes one native call that returns the
 * current process information.
 */
package com.tencent.belnonor.common.utils.processinfo;

import java.util.ArrayList;

public class NativePs {
	static {
		System.loadLibrary("nativeps");
	}

	private NativePs() {

	}

	public native static ArrayList<ProcessInfo> getCurrentProcessInfoList();
	
}
