/*
 * Lists installed applications as AppInfo objects. The constructor builds one ApplicationManager
 * over AppContext.context and takes the PackageManager from the context passed in. Both full-list
 * getters reuse that manager with load(false), while getUserSoftware builds a fresh manager and
 * calls load(true). getSelfSoftewareInfo finds this app's own package and converts it through
 * convertAppInfo.
 */
package com.tencent.transfer.services.dataprovider.media.dao;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.AppContext;
import com.tencent.transfer.services.dataprovider.object.AppInfo;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class SYSSoftwareDAO{
	private PackageManager mPackageManager = null;
	private Context context;
		
	public SYSSoftwareDAO(Context context){
		this.context = context;
		mApplicationManager  = new ApplicationManager(AppContext.context);
		
		mPackageManager = this.context.getPackageManager();
	}
	
	private ApplicationManager mApplicationManager;
	/**
	 * 获取所有应用
	 */
	public List<AppInfo> getAllSoftewareEntityId() {
		return mApplicationManager.load(false);
	}
	public List<AppInfo> getAllSoftewareEntityIdBase(){
		return mApplicationManager.load(false);
	}
	public List<AppInfo> getUserSoftware(){
		ApplicationManager loader = new ApplicationManager(AppContext.context);
		return loader.load(true);
	}
	/**
	 * 获取本客户端软件
	 */
	public AppInfo getSelfSoftewareInfo() {
		// Walks the installed entries until one's package name matches this context's package, and
		// returns null when the list is null or nothing matches.
		List<ApplicationInfo> applicationList = mPackageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		if(applicationList != null){
			Iterator<ApplicationInfo> iter = applicationList.iterator();
			while(iter.hasNext()){
				ApplicationInfo appInfo = iter.next();
				if(appInfo.packageName.equals(context.getPackageName())){
					return convertAppInfo(appInfo);
				}
			}
		}
		return null;
	}
	private AppInfo convertAppInfo(ApplicationInfo aInfo){
		AppInfo app = new AppInfo();
		app.setApkPath(aInfo.sourceDir);
		// The name is the APK file name taken from sourceDir, not the app label, and the size is
		// that file's length in bytes.
		app.setAppName(new File(aInfo.sourceDir).getName());
		app.setSize(new File(aInfo.sourceDir).length());
		return app;
	}
	/**
	 * 获取对象的工厂方法
	 *
	 */
	public static SYSSoftwareDAO getIDao(Context context){
		return new SYSSoftwareDAO(context);
	}

}
