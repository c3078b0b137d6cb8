package com.tencent.belnonor.apps.accessibilityclick.logic;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import app.accessibility.AccessibilityAutoInstaller;
import app.accessibility.AccessibilityListStore;
import app.AppContext;
import app.callback3.TimeoutListener;
import app.net.SecondTimer;
import app.installmonitor.InstallerMonitor;
import app.accessibility2.AccessibilityUninstaller;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.ui.InstallingOverlay;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drives accessibility clicks through installer screens for packages queued with
 * addPendingPackage. It counts successful clicks and reports the total to the CountListener once
 * the pending set empties or the countdown after a click runs out.
 */
public class AutoInstallController {

	private static final String LOG_TAG = "a";
	private boolean running;
    private InstallHandler handler;
    private String currentPackage;
    private HashSet<String> pendingPackages;
    //统计自动安装个数
    private AtomicInteger installCount;
    private AtomicBoolean installing;
    private HashSet<String> allowedPackages;
    private HashSet<String> blockedPackages;
    private AutoInstallController.CountListener callback;
    private List<String> skipPackages;
    private AccessibilityAutoInstaller nodeScanner;
	private AccessibilityUninstaller windowMonitor;
	private List<String> clickKeywords;
	private SecondTimer installQueue;
	private AtomicBoolean clicking;

    public AutoInstallController(boolean running, AutoInstallController.CountListener listener) {
        this.pendingPackages = new HashSet<String>();
        this.installCount = new AtomicInteger();
        this.installing = new AtomicBoolean(false);
        this.allowedPackages = new HashSet<String>();
        this.blockedPackages = new HashSet<String>();
        this.skipPackages = new ArrayList<String>();
        this.clickKeywords = new ArrayList<String>();
        this.clicking = new AtomicBoolean();
		this.callback = listener;
        handler = new InstallHandler(this);
		this.nodeScanner = new AccessibilityAutoInstaller();
        this.windowMonitor = new AccessibilityUninstaller();
        this.allowedPackages = nodeScanner.getAllWhiteList();
        this.skipPackages = AccessibilityListStore.getMergedList();
        this.clickKeywords = AccessibilityListStore.getCloudInstallerList();
        this.installQueue = new SecondTimer(queueListener);
        this.running = running;
    }

	public boolean getRunning(){
		return running;
	}

	public void setRunning(boolean running){
		this.running = running;
	}

    public void reloadFilters(){
		HashSet<String> keys = this.nodeScanner.getAllWhiteList();
        allowedPackages.clear();
        allowedPackages.addAll(keys);
        keys.clear();
        blockedPackages.clear();
        keys = this.nodeScanner.getInstallerWhiteList();
        blockedPackages.addAll(keys);

        clickKeywords.clear();
        clickKeywords = AccessibilityListStore.getCloudInstallerList();
    }

    /**
     * 重新加载跳过列表
     */
    public void reloadSkipList() {
        skipPackages = AccessibilityListStore.getMergedList();
    }

    public List<String> getSkipPackages(){
        return skipPackages;
    }

    @SuppressLint("NewApi")
    public void handleClickEvent(AccessibilityEvent event, AccessibilityNodeInfo nodeInfo) {
        // Called for every event, including the ones the checks below then drop.
        enableInstallMonitor();
        if (event != null && nodeInfo != null
                && event.isEnabled() && event.getPackageName() != null) {
             // While running is true, events are ignored. Events from this app's own nodes are
             // also ignored, so its own UI is never clicked.
             if(running){
                 //运行中时不处理
                 return;
             } else if(nodeInfo.getPackageName().toString().equals(AppContext.context.getPackageName())){
                 //本应用内部的都不生效
                 return;
             } else {
                 this.currentPackage = event.getPackageName().toString();
                 List<ClickTarget> mismatches = new ArrayList<ClickTarget>();
                 // handleEvent fills mismatches with targets it saw but did not click. They are
                 // reported only while some package is pending.
                 AccessibilityAutoInstaller.AutoInstallResult res = nodeScanner.handleEvent(event, nodeInfo,
                         mismatches, allowedPackages, clickKeywords, blockedPackages);
                 if (res == AccessibilityAutoInstaller.AutoInstallResult.AUTOINSTALL_RESULT_CLICK_SUCCESS) {
                     installCount.addAndGet(1);
                     // The overlay and the 5-unit countdown are started only while a queued
                     // install is in progress. Every successful click calls start again.
                     if (installing.get()) {
                         clicking.set(true);
                         InstallingOverlay.getInstance().showClickCount(installCount.get());
                         installQueue.start(5);
                     }
                 } else {
                     if (mismatches.size() > 0 && pendingPackages.size() > 0) {
                         InstallerMonitor.getInstance().reportUnclicked(currentPackage,
                                 mismatches, allowedPackages, blockedPackages);
                     }
                     // With exactly one pending package, an install failure is taken to be that
                     // package's. Clearing the set then makes the block below end the batch.
                     if (pendingPackages.size() == 1 && res == AccessibilityAutoInstaller.AutoInstallResult.AUTOINSTALL_RESULT_INSTALL_FAIL) {
                         showInstallFailure();
                         pendingPackages.clear();
                     }
                 }
    
                 // An empty pending set ends the batch at once: the overlay goes away and
                 // MSG_COUNT reports and resets the click count.
                 if (pendingPackages.size() == 0) {
                     clicking.set(false);
                     InstallingOverlay.getInstance().dismiss();
                     handler.sendEmptyMessage(1);
                 }
             }
        }
    }

    public void dispatchToMonitor(AccessibilityEvent event, AccessibilityNodeInfo nodeInfo) {
        if (event != null && nodeInfo != null
                && event.isEnabled() && event.getPackageName() != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                windowMonitor.performUninstall(event, nodeInfo);
            }
        }
    }
    
    /**
     * Only called with one pending package, so the HashSet's arbitrary iteration order still
     * yields that package. Only the first visible task with a case-insensitive name match is
     * cancelled, by its MD5, and the toast is shown for it. If nothing matches, nothing happens.
     */
    private void showInstallFailure() {
        String pkgName = "";
        try {
            for (String name : pendingPackages) {
                pkgName = name;
                break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        for (DownloadItem item : DownloadCenter.getInstance().getVisibleTasks()) {
            if (item.packageName != null && item.packageName.equalsIgnoreCase(pkgName)) {
                List<String> md5 = new ArrayList<String>();
                md5.add(item.apkMd5);
                DownloadCenter.getInstance().cancelTasks(null, md5);
                Toast.makeText(AppContext.context, AppContext.context.getString(R.string.accessibility_install_fail),
                        Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
    
    public void onCountReported(int count) {
        clicking.set(false);
        InstallingOverlay.getInstance().dismiss();
    }
    
    /**
     * 开始监听
     */
    public void registerClearListener() {
        InstallerMonitor.getInstance().setListener(clearListener);
        InstallerMonitor.getInstance().startListening();
    }
    
    public void enableInstallMonitor() {
        InstallerMonitor.getInstance().stopListening(true);
    }

    /**
     * Free space is in MB: (blockSize >> 10) * (availableBlocks >> 10). Example: 4096-byte blocks
     * give 4, 2,621,440 free blocks give 2560, so 10240 MB. The APK size rounds up: 3,500,000
     * bytes gives 3 + 1 = 4 MB. If under 20 MB would remain, the whole queue is dropped. A result
     * of 0, such as blocks under 1 KB, skips the check.
     */
    public void addPendingPackage(String pkg, String apkPathTest) {
        FileLog.logInfo(LOG_TAG, "add:" + pkg);
        long sdcardStatFs = 0L;
        if(Environment.getDataDirectory()!=null){
        	StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
            sdcardStatFs = (sf.getBlockSize() >> 10) * (sf.getAvailableBlocks()>>10);
        }
        long apkSize = new File(apkPathTest).length() / 1024 / 1024 + 1;
        if (sdcardStatFs > 0 && (sdcardStatFs - apkSize) < 20) {
            pendingPackages.clear();
            installing.set(false);
            clicking.set(false);
            InstallingOverlay.getInstance().dismiss();
            return;
        }
        installing.set(true);
        // Cancels a delayed report from removePendingPackage, so the new package joins the current
        // batch instead of being reset by it.
        handler.removeMessages(1);
        registerClearListener();
        FileLog.logDebug(LOG_TAG, "添加：" + pkg);
        pendingPackages.add(pkg);
        }
    
      /**
       * Unknown packages are ignored. When the last one is removed, the report is delayed 2500 ms,
       * and addPendingPackage can still cancel it.
       */
      public void removePendingPackage(String pkg) {
          FileLog.logInfo(LOG_TAG, "安装成功：" + pkg);
          if (pendingPackages.contains(pkg)) {
              pendingPackages.remove(pkg);
              FileLog.logError(LOG_TAG, "删除:" + pkg + " " + pendingPackages.size());
              if (pendingPackages.size() == 0) {
                  handler.sendEmptyMessageDelayed(1, 2500);
              }
          }
      }
    

    /**
     * Holds the controller weakly, so a queued message does not keep it alive. Messages arriving
     * after it is collected are dropped.
     */
    private static class InstallHandler extends Handler {
        
        final static int MSG_COUNT = 0x01;
        final private WeakReference<AutoInstallController> ownerRef;

        public InstallHandler(AutoInstallController ownerController) {
            this.ownerRef = new WeakReference<AutoInstallController>(ownerController);
        }

        
        @Override
        public void handleMessage(Message msg) {
            AutoInstallController ownerController = ownerRef.get();
            if(ownerController != null){
                if (msg.what == MSG_COUNT) {
                	// The count must be read before it is reset at the end. The callback fires
                	// only for a positive count.
                	if(ownerController.skipPackages.contains("com.android.settings")){
                		ownerController.skipPackages.remove("com.android.settings");
                	}
                    ownerController.pendingPackages.clear();
                    ownerController.installing.set(false);
                    ownerController.onCountReported(ownerController.installCount.get());

                    if (ownerController.installCount.get() > 0 && ownerController.callback != null) {
                    	ownerController.callback.onInstallCount(ownerController.installCount.get());
                    }
                    ownerController.installCount.set(0);
                }
            }
        }

    }
    
    /**
     * 自动安装回调
     *
     */
    public interface CountListener {

        /**
         * 自动安装个数回调
         * @param count
         */
        void onInstallCount(int count);

    }

    public static class ClickTarget {

        public String text = "";
        public String viewId = "";

    }
    
    /**
     * Fires when the countdown started after a click runs out. It ends the batch the same way an
     * empty pending set does.
     */
    private TimeoutListener queueListener = new TimeoutListener() {

        @Override
        public void onTimeout(int timeoutType) {
            // SecondTimer keeps firing each second after running out; one timeout ends the batch.
            installQueue.stop();
            clicking.set(false);
            InstallingOverlay.getInstance().dismiss();
            handler.sendEmptyMessage(1);
        }
        
    };
    
    /**
     * Only the pending set is cleared here. The count and overlay stay until MSG_COUNT is handled.
     */
    private InstallerMonitor.ReportListener clearListener = new InstallerMonitor.ReportListener() {

        @Override
        public void onFinished() {
            // 收到 finish 后清空状态
            pendingPackages.clear();
        }

    };
    
}
