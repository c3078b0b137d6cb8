/*
 * Queries the permission-guidance configuration and, when the callback delivers its eight lists,
 * stores each in AccessibilityListStore before starting the PermissionAccessibility service with
 * action "ACTION_UPDATE_INSTALLER_PACKAGE". Any Throwable in the callback is caught and logged.
 * The task returns true from canDiscardIfHaveTaskWaitingForRun.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;

import app.accessibility.AccessibilityListStore;
import app.AppContext;
import app.util4.ServiceStarter;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionGuidanceQuery;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * 获取辅助功能点击配置信息
 * 
 *
 */
public class GetAccessibilityClickAdapterTask extends BgTaskBase {
	
	public GetAccessibilityClickAdapterTask(int type, Object param) {
		super(type, param);
	}

	@Override
	public void run() {
		PermissionGuidanceQuery query = new PermissionGuidanceQuery(mListener);
		query.queryPermissionGuidance();
}
	
	/**
	 * The listener is set up when the object is built, before run passes it to the query.
	 */
	private final PermissionGuidanceQuery.PermissionListCallback mListener = new PermissionGuidanceQuery.PermissionListCallback() {
		
		@Override
		public void onPermissionListsLoaded(List<String> insertListStr, List<String> autoInstallListStr,  List<String> filterListStr,
				List<String> cloudInstallerListStr, List<String> textClickList, List<String> textIncludeClickList,
				List<String> idClickList, List<String> idIncludeClickList) {
			try{
				AccessibilityListStore.setInsertList(insertListStr);
				AccessibilityListStore.setAutoInstallList(autoInstallListStr);
				AccessibilityListStore.setFilterList(filterListStr);
				AccessibilityListStore.setCloudInstallerList(cloudInstallerListStr);
				AccessibilityListStore.setTextClickList(textClickList);
				AccessibilityListStore.setTextIncludeClickList(textIncludeClickList);
				AccessibilityListStore.setIdClickList(idClickList);
				AccessibilityListStore.setIdIncludeClickList(idIncludeClickList);
				// The lists are stored before the service starts, so the service is started only
				// after all eight are set.
				Intent intent = new Intent(AppContext.context, PermissionAccessibility.class);
				intent.setAction("ACTION_UPDATE_INSTALLER_PACKAGE");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ServiceStarter.startServiceSafely(AppContext.context,intent);
			}catch (Throwable e){
				e.printStackTrace();
				FileLog.logError(GetAccessibilityClickAdapterTask.class.getSimpleName(), e.toString());
			}
		}
	};
	
	@Override
	public boolean canDiscardIfHaveTaskWaitingForRun() {
		return true;
	}
}
