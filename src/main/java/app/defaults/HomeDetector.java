/*
 * Decides whether a launcher is in the foreground by matching the current top activity against the
 * activities the package manager resolves for a MAIN/HOME intent. isHomeForeground picks the
 * strategy from the SDK level reported by PlatformInfo. Below Lollipop it compares the top task's
 * component; from Lollipop on it compares only the package name from TopActivityUtil. Both paths
 * refresh the homeActivities field through queryHomeActivities, which builds the home intent once
 * and reuses it.
 */
package app.defaults;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.PackageQueryUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认Launcher检测类
 *
 */
public class HomeDetector {

	/**
	 * Holds the last resolved home activities and is replaced on every query. It is left unchanged
	 * when the query throws, so it can still hold an earlier result.
	 */
	List<ResolveInfo> homeActivities = new ArrayList<ResolveInfo>();
	Intent homeIntent;

	public HomeDetector() {
	}

	/**
	 * 判断栈顶Activity是否属于桌面
	 * 
	 * @return true表示桌面在前台
	 */
	private boolean isTopActivityHome(Context context) {
		// Without the ability to read the top task there is nothing to compare, so the answer
		// defaults to false.
		if (!TopActivityUtil.hasTopAbility(context)) {
			return false;
		}

		ActivityManager.RunningTaskInfo task = TopActivityUtil
				.getTopTask(context);
		if (task == null) {
			return false;
		}

		ComponentName cpn = task.topActivity;

		queryHomeActivities(context);

		if (homeActivities != null) {
			for (ResolveInfo resolveInfo : homeActivities) {
				if (resolveInfo == null || resolveInfo.activityInfo == null
						|| resolveInfo.activityInfo.packageName == null
						|| resolveInfo.activityInfo.name == null) {
					// A malformed entry ends the whole scan with false instead of being skipped.
					return false;
				}
				// 5.0及以上只比较包名，不做className匹配
				boolean isH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
				if (resolveInfo.activityInfo.packageName.equals(cpn
						.getPackageName())
						&& (isH || resolveInfo.activityInfo.name.equals(cpn
								.getClassName()))) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean isHomeForeground(Context context){
		if(PlatformInfo.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP){
			return isTopActivityHome(context);
		}else{
			return isHomeByPackage(context);
		}
	}

	/**
	 * 查询以什么形式启动理想情况都只需要启动器包名就可以了
	 */
	private boolean isHomeByPackage(Context context){
		if (!TopActivityUtil.hasTopAbility(context)) {
			return false;
		}

		String curactivity = TopActivityUtil.getTopActivity(context);
		if (TextUtils.isEmpty(curactivity)) {
			return false;
		}
		queryHomeActivities(context);
		if (homeActivities != null) {
			for (ResolveInfo resolveInfo : homeActivities) {
				if (resolveInfo == null || resolveInfo.activityInfo == null
						|| resolveInfo.activityInfo.packageName == null
						|| resolveInfo.activityInfo.name == null) {
					return false;
				}

				// Only package names are compared, so any activity of a launcher package counts as
				// home.
				if (resolveInfo.activityInfo.packageName.equals(curactivity)) {
					return true;
				}
			}
		}

		return false;
	}
	
	private void queryHomeActivities(Context context) {
		if (homeIntent == null) {
			homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
		}

		// A RuntimeException from the query is swallowed, and the previous list stays in place.
		try {
			homeActivities = PackageQueryUtil.queryIntentActivities(context, homeIntent, 0);
		} catch (RuntimeException e) {
		}
	}
}
