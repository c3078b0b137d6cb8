/*
 * Runs the launch screen. onCreate records launch statistics and a launch time, clears pending
 * download, upgrade, downgrade and install records, may show a splash bitmap, and then posts
 * message 1 to the handler. On supported platform versions the handler runs the startup checks,
 * starts the background service and, 1500 ms later, opens the first-run guide or the main page and
 * finishes this activity. Account-filter detection, settings validation and the SMS-app scan each
 * run on their own thread and write into the PreferenceStore settings. On unsupported versions the
 * handler does nothing, and onResume shows a dialog whose two buttons both finish the activity.
 */
package com.tencent.qqpim.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqpim.BelnoNorApplication;
import com.tencent.qqpim.R;
import com.tencent.qqpim.notice.AlarmController;
import com.tencent.qqpim.apps.doctor.DoctorState;
import com.tencent.qqpim.apps.softbox.detect.RootDetector;
import com.tencent.qqpim.apps.softbox.functionmodule.install.InstallRecordManager;
import com.tencent.qqpim.bll.upgrade.UpgradeChecker;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.qqpim.cloud.command.SplashScreenManager;
import com.tencent.qqpim.sdk.apps.accountfilter.ContactAccountFilter;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.config.ProgressDispatcher;
import com.tencent.belnonor.sdk.contract.SettingsStore;
import com.tencent.qqpim.sdk.h.usage.StartupTimer;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.setting.SettingFileChecker;
import com.tencent.qqpim.sdk.util.ContactPermissionCheck;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.qqpim.service.background.BackgroundService;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.util.BrowserUtil;
import app.ui.util.MiuiJumpUtil;
import com.tencent.qqpim.ui.util.SyncEntryHelper;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

/**
 * 第一个显示出来的Activity
 *
 *
 */
public class BelnoNorAndroid extends Activity 
{	
	private final String TAG = "BelnoNorAndroid";
    /**
     * Set when the splash layout fails to load; the splash branch below is then skipped, so no
     * splash views are looked up.
     */
    private boolean splashError = false;
    /**
     * True only when the splash bitmap was actually put into splashImage; onWindowFocusChanged
     * checks it before resizing the image.
     */
    private boolean isSplashShown = false;
    private RelativeLayout splashRoot = null;
    private ImageView splashImage = null;
    /**
     * Kept so that onResume can tell whether the unsupported-version dialog is already on screen.
     */
    private Dialog unsupportedDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        DoctorState.resetCheckState();
		
		reportStartup();

        // Reset on every creation; it becomes true below only if the bitmap is really shown.
        this.isSplashShown = false;

		Logger.d(TAG,"densityDpi = " + ContextHolder.context.getResources().getDisplayMetrics().densityDpi);
        // Catches Throwable, so errors raised while loading the layout are caught as well as
        // exceptions; startup then goes on without a splash.
        try {
        	//载入开屏图
			setContentView(R.layout.splash_layout);
		} catch (Throwable e) {
			e.printStackTrace();
			splashError = true;
		}
		
        // The bookkeeping from here to the splash branch runs on every launch, whether or not a
        // splash is shown.
        BackgroundService.getInstance().stopKeepAlive();
        PerfStatsDelegate.pauseTiming();
        PerfStatsDelegate.recordCount(30463);
		//上次启动软件时间
        PreferenceStore.getSettings().setLong("U_A_I_T_A_T_E",  System.currentTimeMillis());
        AlarmController.getInstance().updateLastOpenTime();
		BackgroundService.getInstance().clearDownloadRecords();
        BackgroundService.getInstance().clearUpgradeRecords();
        BackgroundService.getInstance().clearDowngradeRecords();
        InstallRecordManager.getInstance().clearInstallRecords();
        
		// A splash is tried only when the layout loaded and the platform allows it; otherwise
		// control drops straight to the message at the end.
		if(!splashError && PlatformInfo.isSplashAllowed())
		{
	        SplashScreenManager splashMgr = SplashScreenManager.getInstance();
			if(splashMgr.shouldShowSplash())
			{
				Bitmap b = splashMgr.getSplashBitmap();
				// With no bitmap, message 1 is sent here and onCreate returns, so the background
				// colour is never set and the message is not sent twice.
				if (b == null)
				{
					// 没有开屏图时仍继续初始化，避免停留在开屏页
					handler.sendEmptyMessage(1);
					return;
				}
				// When this stored flag is true, the image stays empty, but the background colour
				// below is still applied.
				if(!PreferenceStore.getSettings().getBoolean("S_O_L", false))
				{
					this.isSplashShown = true;
					
					splashImage = (ImageView) findViewById(R.id.splash_layout_image);
					splashImage.setImageBitmap(b);
			        
			        Logger.i("BelnoNorAndroid", "splash screen config");
				}
				
				// The business code is used directly as an ARGB colour int for the root view's
				// background.
				int businessCode = splashMgr.getBusinessCode();
				splashRoot = (RelativeLayout) findViewById(R.id.splash_layout_root);
				splashRoot.setBackgroundColor(businessCode);
			}
		}

		// Queued rather than run inline, so the startup work in the handler runs only after
		// onCreate has returned.
		handler.sendEmptyMessage(1); 
	}
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * message 1 is handled on the UI thread.
	 */
	private final Handler handler = new Handler()
    {
		@Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1: // 欢迎画面展示后，执行必要的初始化
                	// On an unsupported version nothing is started and no navigation happens; the
                	// activity waits for the dialog that onResume shows.
                	if (PlatformInfo.isSupportedVersion())
                	{
                        ContactPermissionCheck.checkContactPermission();
                		RootDetector.detectRoot();
                		// Must be called exactly once per launch: the call itself marks the app as
                		// already run, so a second call would return false.
                		final boolean isFirstRun = checkFirstRun();
                        loadContactAccountFilter();
                        scanSmsPermissionApps();
                    	
                    	// 首次运行且为旧版本升级时，重置计时
                    	if(isFirstRun)
                    	{
                    		if (UpgradeChecker.isUpdateFromOldVersion())
                    		{
                                PerfStatsDelegate.resetTiming();
                    		}
                    	}
                    	
                        BackgroundService.getInstance().start();

                        if(MiuiJumpUtil.isMiuiVersion())
                        {
                            PerfStatsDelegate.recordCount(30209);
                        }

                        if(MiuiJumpUtil.isMiuiAccountExist())
                        {
                            PerfStatsDelegate.recordCount(30220);
                        }

                        if(MiuiJumpUtil.isRomInfoMatch())
                        {
                            PerfStatsDelegate.recordCount(30219);
                        }
						
                        PerfStatsDelegate.recordCount(30021);

                        // The settings file is checked only on later launches, and on a worker
                        // thread, so the delayed navigation below does not wait for it.
                        if (isFirstRun == false)
            			{
            			    ensureDataInitialized();
            			}
                        
                        // 开屏后进入引导页（首次开屏）或进入主页面
                        new Handler().postDelayed(new Runnable() 
                        {
                            @Override
                            public void run()
                            {
                                // The 1500 ms delay keeps the splash visible; isFirstRun is the
                                // value read before checkFirstRun changed the stored flag.
                                if (isFirstRun)
                                    startGuideActivity(isFirstRun);
                                else
                                    launchHomeAndFinish();
                            }
                        },1500);
                	}
                    break;
                default:
                    break;
            }
        }

    };
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    Logger.i(TAG, "isOperatingaAtivity = " + isSplashShown);
        // Runs on every focus change; the image is stretched to fill its parent only when a bitmap
        // was shown and both views were found.
        if (isSplashShown && splashRoot != null && splashImage != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            splashImage.setLayoutParams(layoutParams);
        }
    }

    /**
     * Reads the account filter on a named worker thread so the UI thread does not wait for it;
     * this method only ever sets the flag to true, so a result stored on an earlier launch stays
     * even if the check later returns false.
     */
    private void loadContactAccountFilter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean shouldBeFiltered = ContactAccountFilter.isAccountFiltered(getApplicationContext());

                if (shouldBeFiltered) {
                    PreferenceStore.getSettings().setBoolean("h_g_f_a_f_s", true);
                }
            }
        }, "thread_get_contact_account_filter").start();
    }
	
	/**
	 * 非第一次运行时调用，检查设置文件，无效时刷新
	 */
	private void ensureDataInitialized() {
		// The check and any refresh of the settings file run on a worker thread, so the UI thread
		// does not wait on file work.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (!SettingFileChecker.checkSettingsValid()) {
					SettingFileChecker.refreshSettings();
				}
			}
		}).start();
	}
	
	/**
	 * 跳转到主页面并且关闭自己
	 *
	 */
	private void launchHomeAndFinish() {
		SyncEntryHelper.openMainPage(BelnoNorAndroid.this,true,Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
	}
	
    /**
	 * 查找拥有READ_SMS/RECEIVE_SMS/SEND_SMS/WRITE_SMS/RECEIVE_MMS这5条权限的系统APP
	 * 包名存到设置里面
	 */
	private void scanSmsPermissionApps()
	{
		new Thread(new Runnable() 
		{
			public void run() 
			{
				// SMS apps are scanned only from SDK 19 up; older versions skip the scan.
				if (PlatformInfo.getSdkVersion() >= 19)    // android 4.4
				{
					SmsPermissionScanner smsPermissionFinder = new SmsPermissionScanner();
                    smsPermissionFinder.findSmsPermissionApps();
				}
			}
		}).start();
	}

	private class SmsPermissionScanner 
	{
		public void findSmsPermissionApps()
		{
            // Once a package name is stored, later launches return here without walking the
            // installed packages again; the scan repeats only while nothing has matched.
            String needSmsPermissionStr = PreferenceStore.getSettings().getString("D_S_F_A_4_4", "");
            if (!TextUtils.isEmpty(needSmsPermissionStr))
            {
                return;
            }

			if (PlatformInfo.getSdkVersion() >= 19)    // android 4.4
        	{
        		// GET_PERMISSIONS is needed so that requestedPermissions is filled for each
        		// package the loop reads.
        		List<PackageInfo> installedPackages = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
            	if (installedPackages != null)
    			{
    				for (PackageInfo packageInfo : installedPackages)
    				{
    					String packageName = packageInfo.packageName;
    					String[] requestedPermissions  = packageInfo.requestedPermissions;
    					
    					// 只处理系统APP（FLAG_SYSTEM）
    					boolean isSystemApp = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0);
    					if (isSystemApp)
    					{
    						if (requestedPermissions != null)
    						{
    							// Each matching entry adds one. A system app that requests
    							// READ_SMS, RECEIVE_SMS, SEND_SMS, WRITE_SMS and RECEIVE_MMS
    							// scores 5 and is stored; one that lacks WRITE_SMS scores 4 and is
    							// skipped.
    							int matchCount = 0;
    							for (String requestedPermission : requestedPermissions)
    							{
    								if ("android.permission.READ_SMS".equals(requestedPermission)) 
    									matchCount++;
    								if ("android.permission.RECEIVE_SMS".equals(requestedPermission)) 
    									matchCount++;
    								if ("android.permission.SEND_SMS".equals(requestedPermission)) 
    									matchCount++;
    								if ("android.permission.WRITE_SMS".equals(requestedPermission)) 
    									matchCount++;
    								if ("android.permission.RECEIVE_MMS".equals(requestedPermission)) 
    									matchCount++;
    							}
    							
    							if (matchCount == 5)
    							{
                                    // Each system app that matches overwrites the stored value, so
                                    // the last match in the package list is the one kept.
                                    PreferenceStore.getSettings().setString("D_S_F_A_4_4", packageName);
    							}
    						}
    					}
                    }
    			}
        	}
		}
	}
    
    /**
     * Gives the guide the first-run flag and whether this is an upgrade from an old version, then
     * finishes so the splash does not stay in the back stack.
     */
    private void startGuideActivity(boolean isFirstRun) 
	{
		Intent intent = new Intent(BelnoNorAndroid.this, FirstGuideActivity.class);
		intent.putExtra("FIRST_RUN_FIRST_GUIDE", isFirstRun);
                boolean isUpdateFromOldVersion = UpgradeChecker.isUpdateFromOldVersion();
                intent.putExtra("IS_UPDATE_FROM_OLD_VERSION", isUpdateFromOldVersion);
		startActivity(intent);
		finish();
	}

    /**
     * 判断是否第一次运行
     */
    private boolean checkFirstRun()
    {
        boolean bFirstRun = true;
        SettingsStore SS = PreferenceStore.getSettings();
        // A stored value of 0, which is also the default for a missing key, means first run. The
        // method then writes 1, so every later call returns false, and it also stores false under
        // a second key.
        int nFirstRun = SS.getInt("SOFT_IS_FIRST_RUN", 0);
        if(nFirstRun == 0)
        {
            SS.setBoolean("G_R_F_B", false);
            SS.setInt("SOFT_IS_FIRST_RUN", 1);
        }
        bFirstRun = (nFirstRun == 0);
        // Reports the stored progress value on every call, or -1 when none is stored.
        ProgressDispatcher.notifyProgress(SS.getInt("LGA_S_4_3",
                -1));
        return bFirstRun;
    }

    /**
     * 系统版本不支持时，提示下载或退出
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Shown on resume while the version is unsupported and no such dialog is open. It is not cancelable, so the
        // user must choose one of the two buttons, and both finish the activity.
        if(!PlatformInfo.isSupportedVersion() && (unsupportedDialog == null || !unsupportedDialog.isShowing()))
        {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,BelnoNorAndroid.class);
            builder
                    .setTitleRes(R.string.str_warmtip_title)
                    .setMessageRes(R.string.str_warmtip_api3)
                    .setIconRes(0)
                    .setPositiveButtonRes(R.string.str_update_download,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    String url = "http://download.example/s?aid=index&g_f=387";
                                    BrowserUtil.openBrowser(url, getApplicationContext());
                                    finish();
                                }
                            })
                    .setNegativeButtonRes(R.string.str_exit,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            });
            Dialog dialog = builder.create(2);
            // Stored so that a later onResume sees the dialog is showing and does not build a
            // second one.
            unsupportedDialog = dialog;
            dialog.setOwnerActivity(this);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed, so the user cannot leave the splash with it; the screen closes only
        // through the navigation or a dialog button.
        if(keyCode==KeyEvent.KEYCODE_BACK)
            return true;
        else
        	return super.onKeyDown(keyCode, event);    
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Launch timing is logged when the activity is destroyed, which on the normal path follows
		// the finish after navigation.
		StartupTimer.logApplicationLaunch();
	}
	
	private void reportStartup()
	{
		// Reports only while the static flag is set and then clears it, so a later creation of
		// this activity in the same process does not report again.
		if (BelnoNorApplication.shouldReportStart)
		{
			Logger.i(TAG, "reportToShow()");
            PerfTracker.report("belnonor_start", 30659, false, null);
		}
        BelnoNorApplication.shouldReportStart = false;
	}
}
