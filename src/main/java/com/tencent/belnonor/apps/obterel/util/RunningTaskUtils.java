/*
 * Lists running tasks, with a path for API 21 and later that builds task entries from running
 * processes instead. getRunningTasks2 calls getProcessFlags per process, which reads the flags
 * field by reflection through a Field cached in a static shared by all calls.
 */
package com.tencent.belnonor.apps.obterel.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取正在运行任务
 */
public class RunningTaskUtils {

	/**
	 * Stays null until the first successful lookup, then is reused.
	 */
	static Field flagsField = null;
	public static List<ActivityManager.RunningTaskInfo> getRunningTasks2(Context ctx) {
		List<ActivityManager.RunningTaskInfo> tasklist = null;
		if (Build.VERSION.SDK_INT < 21) {
			try {
				// Asks for at most 255 tasks; any exception leaves the result null rather than
				// empty.
				tasklist = ((ActivityManager) ctx
						.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(255);
			} catch (Exception e) {
			}
		} else {
			tasklist = new ArrayList<ActivityManager.RunningTaskInfo>();
			
			List<ActivityManager.RunningAppProcessInfo> procList= ((ActivityManager) ctx
					.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
			if (procList != null) {
				for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
					try {
						int flags = getProcessFlags(procInfo);
						// Only processes with the 4 bit set are kept; a process whose flag read
						// throws is skipped by the catch below while the rest are still checked.
						if ((flags & 4) > 0) {
							// The first package of the process stands in for both base and top
							// activity, with an empty class name.
							ComponentName componetName = new ComponentName(procInfo.pkgList[0], "");
							ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
							info.baseActivity = componetName;
							info.topActivity = componetName;
							tasklist.add(info);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return tasklist;
	}

	static int getProcessFlags(ActivityManager.RunningAppProcessInfo procInfo) throws Exception{
		int flags = 0;
		boolean success = false;
		try{
			if(flagsField == null){
				flagsField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("flags");
			}
			// 通过反射读取 RunningAppProcessInfo 的 flags 字段
			Object obj = flagsField.get(procInfo);
			// This exception matches none of the catches below, so it reaches the caller directly.
			if(obj == null || !(obj instanceof Integer)){
				throw new Exception("result format error");
			}
			flags = (Integer)obj;
			success = true;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if(!success){
			throw new Exception("reflect error");
		}
		return flags;
	}
}
