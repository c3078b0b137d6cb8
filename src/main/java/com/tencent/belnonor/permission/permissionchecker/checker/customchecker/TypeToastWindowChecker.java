/*
 * Reports the toast-window permission as granted when the permission guide returns 0 for the code
 * it is given, with no helper or user override.
 */
package com.tencent.belnonor.permission.permissionchecker.checker.customchecker;

import pelmelix.common.module.pgsdk.PermissionGuide;

/**
 * Toast窗口权限检测器
 *
 */
public class TypeToastWindowChecker extends CustomPermissionChecker {


	public TypeToastWindowChecker() {
		super("TYPE_TOAST_WINDOW");
	}

	@Override
	boolean checkPermission() {
		return PermissionGuide.checkPermission(37) == 0;
	}

	@Override
	public boolean ifJudgeResultByHelper() {
		return false;
	}

	@Override
	public boolean ifJudgeResultByUsers() {
		return false;
	}
	
}
