/*
 * Hands out one lazily created RootShellImpl as the shared IRootShell, using double-checked
 * locking on a volatile field so that racing first calls still build only one instance.
 */
package com.king.common.shell;

import com.king.common.RootShellImpl;

public final class RootShell {

	private static volatile RootShellImpl rootShellInstance = null;

	public static IRootShell getInstance() {
		if (rootShellInstance == null) {
			synchronized (RootShell.class) {
				if (rootShellInstance == null) {
					rootShellInstance = new RootShellImpl();
				}
			}
		}
		return rootShellInstance;
	}
}
