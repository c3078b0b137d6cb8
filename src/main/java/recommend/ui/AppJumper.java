/*
 * Routes a click on a recommendation entry. DoctorRecommendTarget data goes to an app flow, and
 * anything else goes to JumpDispatcher with the entry's jumpConfig. Every non-null click is then
 * reported by entry name. In the app flow, an installed package gets a confirmation dialog whose
 * OK button starts its launch intent. Otherwise the install detail page opens with the app's
 * metadata and detail entries. The constructor's context serves the install check and the install
 * page.
 */
package recommend.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.synccontact.AppInstallBaseActivity;
import com.tencent.belnonor.ui.synccontact.InstallItemInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.jump.JumpDispatcher;
import app.result.jump.ResultJumper;
import app.pridano.SoftwareUtils;
import app.sync2.AppData;
import app.sync2.TextItem;
import doctor.model.DoctorRecommendData;
import doctor.model.DoctorRecommendTarget;
import doctor.report.RecommendReporter;

import java.util.ArrayList;

/**
 *	同步推荐，检查项跳转工具类
 * 
 */
public class AppJumper {

	public static final String TAG = "a";
	private Context context;
	public AppJumper(Context context) {
		// Rejecting null here lets jumpToAppDetail use context without checks.
		if (context == null) {
			throw new IllegalArgumentException("context may not be null!");
		}
		this.context = context;
	}

	/**
	 * 跳转同步推荐检查项
	 * @param activity
	 * @param data
	 * @param resultSencen
	 */
	public void jump(Activity activity, final DoctorRecommendData data,final int resultSencen ){
		if (data == null) {
			FileLog.logError(TAG, "data is null!");
			return;
		}
		// The cast holds because isAppData is true only for DoctorRecommendTarget instances.
		if (JumpTypeChecker.isAppData(data)) {
			jumpToAppDetail(activity,(DoctorRecommendTarget) data );
		} else {
			FileLog.logInfo(TAG, "jump " + data.entryName);
			// This only logs, and the dispatch below still receives the config as is.
			if(data.jumpConfig == null){
               FileLog.logError(TAG, "jumpconfig == null  entry "+data.entryName);
			}
			JumpDispatcher.dispatch(data.jumpConfig);
		}
		// Reporting runs after both branches, even when jumpToAppDetail returned early. A null
		// entryName is reported as an empty string.
		String id = data.entryName == null ? "" : data.entryName.toString();
		RecommendReporter.reportClicked(id);
	}

	/**
	 * 跳转应用推荐
	 * 
	 * @param activity 当前activity
	 * @param target 应用数据
	 */
	private void jumpToAppDetail(Activity activity, final DoctorRecommendTarget target) {
		if (target == null) {
			FileLog.logError(TAG, "appData is null!");
			return;
		}
		if (target.target == null) {
			FileLog.logError(TAG, "appData.data is invalid!");
			return;
		}
		final AppData appData = target.target;
		try {
			final String packageName = appData.packageName;
			// A null or empty package name counts as not installed and leads to the install page.
			if (!TextUtils.isEmpty(packageName) && SoftwareUtils.isPackageInstalled(context, packageName)) {
				// 已安装
				DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, ResultJumper.class);
				builder.setMessageRes(R.string.soft_download_reminder_title).setSecondaryMessage(AppContext.context.getString(R.string.str_opp_third_app,appData.appKey)).setPositiveButtonRes(R.string.str_OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int whichButton) {
								try {
									PackageManager managerTest = AppContext.context.getPackageManager();
									// The launch intent can be null for a package without a
									// launchable activity. Then nothing starts, but the dialog is
									// still dismissed. NEW_TASK is added because the start goes
									// through the application context rather than an activity.
									Intent intent = managerTest.getLaunchIntentForPackage(packageName);
									if (intent != null) {
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										AppContext.context.startActivity(intent);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								di.dismiss();
							}
						}).setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int whichButton) {
								di.dismiss();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface di) {
								di.dismiss();
							}
						});
				builder.setCancelable(true);
				builder.create(2).show();
			} else {
				// 未安装，调用应用安装详情页面
				ArrayList<InstallItemInfo> picList = new ArrayList<InstallItemInfo>();
				// Null detailEntries gives an empty picture list, and each TextItem becomes one
				// entry built from its url, title and subtitle.
				if (appData.detailEntries != null) {
					for (TextItem item : appData.detailEntries) {
						picList.add(new InstallItemInfo(item.url, item.title, item.subtitle));
					}
				}

				AppInstallBaseActivity.jumpToMe(context, appData.appId, appData.url, appData.title, appData.certSignature, packageName, appData.channel, ObterelEntryScene.DOCTOR_RECOMMEND, appData.versionName, appData.appKey, appData.displayName,
                        "5000014", appData.desc, appData.jumpTo, picList);
			}
		} catch (Exception e) {
			// Exceptions from either path are printed and swallowed, so jump still reports the
			// click.
			e.printStackTrace();
		}
	}

}
