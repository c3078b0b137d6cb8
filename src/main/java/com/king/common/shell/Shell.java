/*
 * Lazily creates one ShellImpl and returns it as the shared IShell, and forwards the root-shell
 * sharing flag to that same instance; the cast in setShareUseRootShell holds because getInstance
 * only ever stores a ShellImpl.
 */
package com.king.common.shell;

import com.king.common.RootShellImpl;
import com.king.common.ShellImpl;

/**
 * 对 android脚本 SDK  的封装
 */
public final class Shell {

	private static volatile IShell shellInstance = null;

	/**
	 * 获得实例
	 *
	 * @return
	 */
	public static IShell getInstance() {
		if (shellInstance == null) {
			// The volatile read skips locking after the first call, and the second null check
			// inside the RootShellImpl.class monitor stops two racing threads from both creating a
			// ShellImpl.
			synchronized (RootShellImpl.class) {
				if (shellInstance == null) {
					shellInstance = new ShellImpl();
				}
			}
		}

		return shellInstance;
	}

	/**
	 * 设置是否共享使用root shell
	 *
	 * @param b
	 */
	public static void setShareUseRootShell(boolean b) {
		((ShellImpl) Shell.getInstance()).setShareUseRootShell(b);
	}
}
