/*
 * Applies one state to a fixed set of ten launcher entry components of the current package,
 * passing each class name to ShortcutHelper.createShortcut. The calls run in order inside one try
 * block. If any of them throws an exception, the remaining calls and the usage report are skipped
 * and the exception is discarded. disableAllAliases reuses this with the default component state
 * and then sends its own report.
 */
package app.shortcut;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.belnonor.sdk.adaptive.core.ShortcutHelper;

import app.report2.SoftUseUploadController;

/**
 * 管理ActivityAlias的工具类
 */
public class ActivityAliasManager {
	/**
	 * 对所有aliasActivity设置同一状态，出错时忽略
	 * 
	 * @param context
	 *            上下文
	 * @param state
	 *            状态，非0时上报
	 */
	public static void setAllAliasesEnabled(Context context, int state) {
		try {
		    new ShortcutHelper().createShortcut(context, state, context.getPackageName(), "com.tencent.belnonor.ui.BelnoNorAndroid");
            new ShortcutHelper().createShortcut(context, state, context.getPackageName(), "com.tencent.belnonor.ui.DefaultAliasActivity");
            new ShortcutHelper().createShortcut(context, state, context.getPackageName(), "com.tencent.belnonor.ui.Double11AliasActivity");
            new ShortcutHelper().createShortcut(context, state, context.getPackageName(), "com.tencent.belnonor.ui.Double12AliasActivity");
            new ShortcutHelper().createShortcut(context, state, context.getPackageName(), "com.tencent.belnonor.ui.NewYearAliasActivity");
            new ShortcutHelper().createShortcut(context, state, context.getPackageName(), "com.tencent.belnonor.ui.SpringFestivalAliasActivity");
            new ShortcutHelper().createShortcut(context, state, context.getPackageName(), "com.tencent.belnonor.ui.ContactChangedAliasActivity");
            new ShortcutHelper().createShortcut(context, state, context.getPackageName(), "com.tencent.belnonor.ui.WechatCleanAliasActivity");
            new ShortcutHelper().createShortcut(context, state, context.getPackageName(), "com.tencent.belnonor.ui.ViewDocumentAliasActivity");
            new ShortcutHelper().createShortcut(context, state, context.getPackageName(), "com.tencent.belnonor.ui.ContactBackupAliasActivity");
            // The report is sent only for a non-zero state, and only after all ten calls have
            // returned without an exception.
            if (state != 0) {
                SoftUseUploadController.reportCount(33557, false);
            }
		} catch (Exception e) {
		}
	}

	/**
	 * 将所有alias恢复为默认状态并上报
	 * 
	 * @param context
	 *            上下文
	 */
	public static void disableAllAliases(Context context) {
		// PackageManager.COMPONENT_ENABLED_STATE_DEFAULT is 0, so the inner call skips its report
		// and only the report below is sent.
		setAllAliasesEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
		SoftUseUploadController.reportCount(33558, false);
	}
}
