package com.tencent.qqpim.apps.accessibilityclick.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tencent.qqpim.apps.accessibilityclick.aidl.IAccessibilityCallBack;
import com.tencent.qqpim.apps.accessibilityclick.aidl.IAccessibilityCallBackParcelable;
import com.tencent.qqpim.apps.accessibilityclick.data.AccessibilityPackages;
import com.tencent.qqpim.apps.accessibilityclick.logic.InstallLogic;
import com.tencent.qqpim.common.core.config.AppConfigHolder;
import com.tencent.qqpim.common.core.config.CommonInitializer;
import com.tencent.qqpim.common.core.data.model.ConfigInfo;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.List;

/**
 * 无障碍服务类，用来处理服务的各种生命周期，以及事件的回调监听
 * @see InstallListener 安装结果回调
 */
public class BelnoNorAccessibilityService extends AccessibilityService {
	private static final String TAG = BelnoNorAccessibilityService.class.getSimpleName();
	
	/**
	 * 标识当前服务是否可用
	 */
	boolean serviceEnabled = false;
	
	/**
	 * 回调列表锁
	 */
	final Object callbackLock = new Object();
	/**
	 * 回调列表接口集合
	 */
	List<IAccessibilityCallBack> callbacks = new ArrayList<IAccessibilityCallBack>();
	
	/**
	 * 无障碍设置修改监听器
	 */
	private ContentObserver settingsObserver = new SettingsObserver(this, new Handler());
	
	/**
	 * 查看当前辅助功能是否启动
	 * @return 当前辅助功能是否启动
	 */
	final boolean isAccessibilityEnabled() {
		final String serviceName = getApplicationContext().getPackageName()
				+ "/" + this.getClass().getName();
		final String nodecArray = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (nodecArray != null) {
			final TextUtils.SimpleStringSplitter sp = new TextUtils.SimpleStringSplitter(':');
			sp.setString(nodecArray);
			while (sp.hasNext()){
				// The setting is split on ':' and each entry is compared, ignoring case, with
				// "package/fully.qualified.ClassName"; only that exact form of this service's name
				// counts as enabled.
				if (sp.next().equalsIgnoreCase(serviceName)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 注册无障碍服务设置监听器
	 */
	private void registerSettingsObserver() {
		final ContentResolver contentResolver = this.getContentResolver();
		final Uri settingUri = Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		contentResolver.registerContentObserver(settingUri, false, settingsObserver);
	}
	
	/**
	 * PIMAccessibilityService 创建
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// 注册无障碍服务设置监听器
			registerSettingsObserver();
			// 注册应用安装/替换广播
			packageReceiver = new PackageReceiver();
			IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			intentFilter.addDataScheme("package");
	        this.registerReceiver(packageReceiver, intentFilter);
	        
	        serviceEnabled = isAccessibilityEnabled();
	        
	        CommonInitializer.init();

	        ConfigInfo info = AppConfigHolder.getConfig();
	        // Every step shares one try block, so a failure in any of them skips the rest,
	        // including the creation of installHelper.
	        installHelper = new InstallLogic(info.installPath, new InstallListener(this));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 服务启动命令处理
	 * -INTENT ACTION
	 *  - ACTION_INIT_SERVICE 直接初始化回调
	 *  	- 1.注册无障碍服务状态回调接口
	 *      - 2.注册无障碍服务设置监听器
	 *  - ACTION_CHECK_SERVICE_ALIVE 检测服务状态
	 *  	- 1.上报服务是否开启
	 *  	- 2.将服务状态通知给已注册的回调
	 *  - ACTION_BEGIN_INSTALL 开始安装
	 *  - ACTION_UPDATE_INSTALLER_PACKAGE 更新需要监测的包名
	 *  - ACTION_REMOVE_CALLBACK 移除注册的回调接口
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new StringBuilder("onStartCommand:").append(serviceEnabled);
		if(intent != null) {
			new StringBuilder("onStartCommand intent:").append(intent);
			String action = intent.getAction();
			if("ACTION_INIT_SERVICE".equals(action)) {
				//注册无障碍服务回调
				Bundle bundle = intent.getBundleExtra("accessibility_bundle");
				IAccessibilityCallBackParcelable wrapper = null;
				if(bundle != null) {
					wrapper = bundle.getParcelable("accessibility_callback");
				}
				if(wrapper != null && wrapper.binder != null) {
					IAccessibilityCallBack callback = IAccessibilityCallBack.Stub.asInterface(wrapper.binder);
					synchronized(callbackLock) {
						callbacks.add(callback);
					}
				}
				// The same observer object is registered again each time this action arrives.
				registerSettingsObserver();
				// START_REDELIVER_INTENT makes the system deliver this intent again if the process
				// is killed, so the callback gets registered again after a restart.
				return START_REDELIVER_INTENT;
			} else if("ACTION_CHECK_SERVICE_ALIVE".equals(action)) {
				//检测服务是否启用，并通知回调
				serviceEnabled = isAccessibilityEnabled();
				if(serviceEnabled) {
					// The same stat ID is used in onServiceConnected and onUnbind: 1 means enabled
					// and 0 means not.
					SoftUseUploadController.reportPair(31372, 1);
				} else {
					SoftUseUploadController.reportPair(31372, 0);
				}
				if(null != callbacks) {
					synchronized(callbackLock) {
						// A RemoteException from one callback is caught inside the loop, so the
						// remaining callbacks are still notified.
						for(IAccessibilityCallBack callback : callbacks) {
							if(null != callback) {
								try {
									if(serviceEnabled) {
										callback.onServiceConnected();
									} else {
										callback.onServiceUnbind();
									}
								} catch(RemoteException e) {
									new StringBuilder("CALLBACK-ERROR:").append(e.getMessage());
								}
							}
						}
					}
				}
			} else if("ACTION_BEGIN_INSTALL".equals(action)) {
				//开始安装
				if(serviceEnabled) {
					String packageName = intent.getStringExtra("PACKAGE_NAME");
					String filePath = intent.getStringExtra("FILE_PATH");
					if(!TextUtils.isEmpty(packageName)) {
						installHelper.startInstall(packageName, filePath);
					}
				}
			} else if("ACTION_UPDATE_INSTALLER_PACKAGE".equals(action)) {
				//更新需要监测的包名
				if(serviceEnabled) {
					updateServiceInfo();
				}
			} else if("ACTION_REMOVE_CALLBACK".equals(action)) {
				Bundle bundle = intent.getBundleExtra("accessibility_bundle");
				IAccessibilityCallBackParcelable wrapper = null;
				if(bundle != null) {
					wrapper = bundle.getParcelable("accessibility_callback");
				}
				if(wrapper != null && wrapper.binder != null) {
					IAccessibilityCallBack callback = IAccessibilityCallBack.Stub.asInterface(wrapper.binder);
					synchronized(callbackLock) {
						callbacks.remove(callback);
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 更新服务实例信息，在无障碍服务启动或安装列表改变时进行更新
	 */
	private void updateServiceInfo() {
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		// -1 sets every bit, so all event types and all feedback types are requested. Events are
		// limited to the packages returned by AccessibilityPackages.
		info.eventTypes = -1;
		info.packageNames = AccessibilityPackages.getPackageNames().toArray(new String[0]);  
		info.feedbackType = -1;
		// Delivers events of the same type at most once every 50 ms.
		info.notificationTimeout = 50;
		setServiceInfo(info);
		//安装记录更新
		installHelper.refresh();
	}
	
	/**
	 * PIMAccessibilityService 销毁函数
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared first, so install and package-added handling stops before observers and
		// receivers are torn down.
		serviceEnabled = false;
		getContentResolver().unregisterContentObserver(settingsObserver);
		// 注销应用安装广播
		if(packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}
		// 通知回调服务已销毁
		if(null != callbacks) {
			synchronized(callbackLock) {
				for(IAccessibilityCallBack callback : callbacks) {
					if(null != callback) {//实现了回调
						try {
							callback.onServiceDestroyed();
						} catch(RemoteException e) {
							new StringBuilder("CALLBACK-ERROR:").append(e.getMessage());
						}
					}
				}
			}
		}
	}
	
	/**
	 * 无障碍服务启动回调
	 */
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		SoftUseUploadController.reportPair(31372, 1);
		if(null != callbacks) {
			synchronized(callbackLock) {
				for(IAccessibilityCallBack callback : callbacks) {
					if(null != callback) {//实现了回调
						try {
							callback.onServiceConnected();
						} catch(RemoteException e) {
							new StringBuilder("CALLBACK-ERROR:").append(e.getMessage());
						}
					}
				}
			}
		}
		// Runs after the callbacks are notified, so a failure in updateServiceInfo cannot stop the
		// notifications.
		updateServiceInfo();
	}
	
	/**
	 * 系统事件回调
	 */
	@SuppressLint("NewApi")
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// getRootInActiveWindow needs API 16, so below that every event is ignored. Events with no
		// active root node, or with isEnabled false, are also skipped.
		if(Build.VERSION.SDK_INT >= 16) {
			final AccessibilityNodeInfo root = getRootInActiveWindow();
			if(event != null && root != null && event.isEnabled()) {
				installHelper.handleEvent(event, root);
			}
		}
	}

	/**
	 * 无障碍服务中断回调
	 */
	@Override
	public void onInterrupt() {
	}

	/**
	 * 无障碍服务结束回调
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		SoftUseUploadController.reportPair(31372, 0);
		// Until a later alive check or reconnection sets it again, install requests and
		// package-added broadcasts are ignored.
		serviceEnabled = false;
		if(null != callbacks) {
			synchronized(callbackLock) {
				for(IAccessibilityCallBack callback : callbacks) {
					if(null != callback) {//实现了回调
						try {
							callback.onServiceUnbind();
						} catch(RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return super.onUnbind(intent);
	}
	
	/**********************************************************************************
	*******************************安装无障碍服务类******************************************
	**********************************************************************************/
	/**
	 * 安装实现类
	 */
	private InstallLogic installHelper;
	
	/**************************************************************************************************
	 ****************************************** 应用安装广播 ****************************************
	 **************************************************************************************************/
	/**
	 * 应用安装广播接收器
	 */
	private PackageReceiver packageReceiver;
	/**
	 * 应用安装广播处理类
	 */
	private final class PackageReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// ACTION_PACKAGE_REPLACED is also registered for, but only ACTION_PACKAGE_ADDED is
			// acted on here.
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				
				String packageName = intent.getDataString();
				if(!TextUtils.isEmpty(packageName)) {
					// The data string has the form "package:<name>". The prefix is 8 characters,
					// so "package:com.example.app" becomes "com.example.app".
					if(packageName.startsWith("package:")) {
						int startIndex = "package:".length();
						packageName = packageName.substring(startIndex, packageName.length());
					}
					if(serviceEnabled) {
						installHelper.onPackageAdded(packageName);
					}
				}
			}
		}
	}
	
}
