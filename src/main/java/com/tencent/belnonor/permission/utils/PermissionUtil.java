/*
 * Classifies permission strings by reading PermissionDef annotations on the static fields of
 * Permission, and caches the result in four collections filled lazily on the first query. Each
 * query method runs processAnnotation when its collection is still null, then answers from the
 * cache, and blank input short-circuits. Separately, it keeps per-permission "denied and never
 * ask" flags in SharedPrefsSettings.
 */
package com.tencent.belnonor.permission.utils;

import com.tencent.belnonor.permission.Permission;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import prefs.SharedPrefsSettings;

public class PermissionUtil {
	private static final String TAG = PermissionUtil.class.getSimpleName();

	//android6.0 平台的“高危权限”列表
	private static CopyOnWriteArrayList<String> sDangerousPermission;
	//android6.0 平台的“设置界面授权”列表
	private static CopyOnWriteArrayList<String> sSettingPermission;
	//android6.0 权限的中文标题
	private static ConcurrentHashMap<String, String> sPermissionTitleStrMap;
	//android6.0 权限的中文描述
	private static ConcurrentHashMap<String, String> sPermissionCategoryStrMap;

	/**
	 * 判断是否android6.0 平台的“高危权限”
	 * 
	 * @param permission
	 * @return
	 */
	public static boolean isDangerousPermission(String permission) {
		if (StringUtil.isBlank(permission)) {
			return false;
		}
		// processAnnotation assigns all four collections together at its end, so checking one
		// for null stands for all.
		if (sDangerousPermission == null) {
			processAnnotation();
		}
		return sDangerousPermission.contains(permission);
	}

	/**
	 * 判断是否待申请集合里是否有Android6.0 平台的“高危权限”的
	 * 
	 * @param permissions
	 * @return
	 */
	public static boolean hasADangerousPermission(String... permissions) {
		FileLog.logInfo(TAG, "hasADangerousPermission");
		if (permissions == null || permissions.length == 0) {
			return false;
		}
		if (sDangerousPermission == null) {
			processAnnotation();
		}
		// Stops at the first listed permission found in the dangerous list. For example, {A, B}
		// with only B dangerous checks A, then returns true at B.
		for (String permission : permissions) {
			if (sDangerousPermission.contains(permission)) {
				FileLog.logError(TAG, "hasADangerousPermission :  true");
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是android6.0 平台的“设置界面授权”权限
	 * 
	 * @param permission
	 * @return
	 */
	public static boolean isSettingPermission(String permission) {
		if (StringUtil.isBlank(permission)) {
			return false;
		}
		if (sSettingPermission == null) {
			processAnnotation();
		}
		return sSettingPermission.contains(permission);
	}

	/**
	 * 获取权限的具体标题
	 * 
	 * @param permission
	 * @return
	 */
	public static String getPermissionTitle(String permission) {
		if (StringUtil.isBlank(permission)) {
			return "重要权限";
		}
		if (sPermissionTitleStrMap == null) {
			processAnnotation();
		}
		// A permission with no PermissionDef entry falls back to the same text as the annotation's
		// default title.
		if (sPermissionTitleStrMap != null
				&& sPermissionTitleStrMap.get(permission) != null) {
			return sPermissionTitleStrMap.get(permission);
		}
		return "重要权限";
	}

	/**
	 * 获取权限对应的简短描述
	 * 
	 * @param permission
	 * @return
	 */
	public static String getPermissionCategory(String permission) {
		FileLog.logInfo(TAG, "getPermissionCategory : " + permission);
		if (StringUtil.isBlank(permission)) {
			return "";
		}
		if (sPermissionCategoryStrMap == null) {
			processAnnotation();
		}
		if (sPermissionCategoryStrMap != null
				&& sPermissionCategoryStrMap.get(permission) != null) {

			// A category left at the annotation default, which is the same text as the default
			// title, is replaced by the title. For example, a field with titleStr "X" and the
			// default categoryStr returns "X". An unknown permission also falls back to
			// getPermissionTitle, which then gives the default text.
			return "重要权限".equals(sPermissionCategoryStrMap
					.get(permission)) ? getPermissionTitle(permission)
					: sPermissionCategoryStrMap.get(permission);
		}
		return getPermissionTitle(permission);
	}

	/**
	 * 解析相关注解
	 */
	static synchronized void processAnnotation() {
		// Each call fills new empty collections and assigns them only once they are complete.
		CopyOnWriteArrayList<String> dangerousPermission = new CopyOnWriteArrayList<>();
		CopyOnWriteArrayList<String> settingPermission = new CopyOnWriteArrayList<>();
		ConcurrentHashMap<String, String> titleStrMap = new ConcurrentHashMap<>();
		ConcurrentHashMap<String, String> categoryStrMap = new ConcurrentHashMap<>();

		// getDeclaredFields covers every field of Permission regardless of access, and
		// setAccessible below lets field.get read the private ones.
		Field[] fields = Permission.class.getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				if (field == null) {
					continue;
				}
				field.setAccessible(true);
				if (field.isAnnotationPresent(PermissionDef.class)) {
					final PermissionDef cmdDef = field.getAnnotation(PermissionDef.class);
					try {
						//得到字段对于具体变量的值
						final String permission = (String) field.get(null);
						// Type 1 goes to the dangerous list and type 2, the annotation default, to
						// the setting list. Any other type lands only in the two text maps.
						if (cmdDef.type() == 1) {
							FileLog.logInfo(TAG, "handle DANGEROUS_PERMISSION : " + permission);
							dangerousPermission.add(permission);
						} else if (cmdDef.type() == 2) {
							FileLog.logError(TAG, "handle SETTING_PERMISSION : " + permission);
							settingPermission.add(permission);
						}
						titleStrMap.put(permission, cmdDef.titleStr());
						categoryStrMap.put(permission, cmdDef.categoryStr());
						FileLog.logInfo(TAG, permission + "  title :   " + cmdDef.titleStr());
						FileLog.logInfo(TAG,
								permission + "  category :   " + cmdDef.categoryStr());
					} catch (IllegalAccessException e) {
						FileLog.logError(TAG, e.getMessage());
					} catch (Exception e) {
						FileLog.logError(TAG, e.getMessage());
					}
				}
			}
		} else {
			FileLog.logError(TAG,
					"GalroDorAnnotationProcessor: not declared galrodor fields，this is an exception case !!!");
		}
		// The statics are assigned only after every field is processed. Because the null checks
		// before each call are not synchronized, two first queries may both call
		// processAnnotation; they run one after the other, and each rebuilds all four collections.
		sSettingPermission = settingPermission;
		sPermissionTitleStrMap = titleStrMap;
		sPermissionCategoryStrMap = categoryStrMap;
		sDangerousPermission = dangerousPermission;
	}

	/**
	 * 记录该权限在M平台上被拒绝，且用户勾选Don't ask again
	 * 
	 * @param permission
	 */
	public static void setPermissionHasDeniedAndNeverAsk(String permission) {
		// The key is the prefix plus the permission string, so each permission has its own flag,
		// and a null permission yields the key M_R_H_Dnull. Nothing in this class resets the flag
		// to false.
		SharedPrefsSettings.getInstance().putBoolean("M_R_H_D"
				+ permission, true);
	}

	/**
	 * 判断该权限在M平台上是曾经被被拒绝，且用户勾选Don't ask again
	 * 
	 * @param permission
	 * @return
	 */
	public static boolean hasMPermissionHasDeniedAndNeverAsk(String permission) {
		return SharedPrefsSettings.getInstance().getBoolean("M_R_H_D"
				+ permission, false);
	}
}
