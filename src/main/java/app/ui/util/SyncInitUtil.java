/*
 * Decides whether the initial contact sync or the reflow flow should run, and launches the
 * sync-init activity with counts that steer its mode. State lives in SharedPrefsSettings flags:
 * setNeedRunInitSync and the mark methods write the keys that isNeedRunInitSync and
 * isNeedRunReflow read back. The start methods funnel into dispatchSyncInit, which picks a type
 * from the local and server contact counts, sometimes after a background contact query, and passes
 * it with the guide and sales flags as intent extras.
 */
package app.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.galrodor.business.syncinitswitch.SwitchCmdStore;
import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.syncinit.SyncinitActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import account.AccountApiProvider;
import account.login2.ContactRecordCounter;
import executor.BackgroundExecutor;
import app.device.ConfigFacade;
import app.newuser.DailyUsageIdentifier;
import app.pelnevio.PelneVioUtil;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import cache.json.JsonListCache;
import contact.vcard.ContactHelper;
import dao.DaoFactory;
import prefs.SharedPrefsSettings;
import ui.DebugFlags;

import java.util.List;

public class SyncInitUtil {
    
    public static void markFastSyncTested(boolean bool) {
        // Only writes the flag; no method here reads it.
        SharedPrefsSettings.getInstance().putBoolean("A_TEST_HAS_RUN_FAST_SYNC_4_3", bool);
    }
    
    /**
     * @param ifsetflag if true, flags are set on the intent
     * @param flags intent flags
     */
    public static void startActivityWithFlags(Context context, boolean ifsetflag, int flags) {
	if (context == null) {
		return;
	}
	// Opens the home activity class given by MiuiJumpUtil, not the sync-init screen.
	Intent intent = new Intent(context, MiuiJumpUtil.getHomeActivityClass());
	if (ifsetflag) {
		// setFlags replaces any flags already on the intent rather than adding to them, so flags
		// must carry every flag wanted.
		intent.setFlags(flags);
	}
	context.startActivity(intent);
}    

    
    /**
     * 检查是否已登录帐号
     */
    public static boolean isAccountReady() {
    	return AccountApiProvider.getAccount().isLogined();
    }

    
	/**
	 * 是否需要运行初始同步
	 */
    public static synchronized boolean isNeedRunInitSync() {
       // The debug override needs both the global debug switch and this specific flag, and it wins
       // over every stored flag below.
       if(ConfigFacade.isDebugSwitch() && DebugFlags.isEnabled(DebugFlags.KEY_DEBUG_SYNC_INIT)) {
            FileLog.logInfo("SyncInitUtil", "isNeedRunInitSync true(debug mode)");
            return true;
        }
	    // Account ids stored under this key; the current account being absent is one condition for
	    // a forced sync.
	    List<String> firstId = JsonListCache.loadList("KEY_FIRST_TIME_RUN", String.class);
	    String mAccountId = AccountApiProvider.getAccount().getAccount();
        // Once an update is seen the flag is stored as true and nothing here resets it, so later
        // launches keep treating the install as updated.
        if (DailyUsageIdentifier.getInstance().isUpdate()) {//第一次检查到升级，设置为已升级
        	SharedPrefsSettings.getInstance().putBoolean("MARK_IS_UPDATE_APP", true);
        }
        boolean isUpdateApp = SharedPrefsSettings.getInstance().getBoolean("MARK_IS_UPDATE_APP", false);
        // For example a new account with the feature switch on and no update returns true here;
        // after any update this path is skipped and the stored flags decide.
        if (!firstId.contains(mAccountId) && FeatureSwitch.enabled && !isUpdateApp) {
            return true;
        }
        if(MiuiJumpUtil.isMiuiVersion()) {
            // Defaults to true when never written, so a fresh install needs a sync until
            // setNeedRunInitSync(false) is called.
            boolean needRunInitSync = SharedPrefsSettings.getInstance().getBoolean("I_N_S_I_D", true);
            // When isMiuiVersion holds, a record of an earlier sync init also blocks it, even
            // while the stored flag still asks for a sync.
            boolean hasRunSyncinit = MiuiJumpUtil.readHasRunSyncinit();
            if(needRunInitSync && !hasRunSyncinit) {
                FileLog.logInfo("SyncInitUtil", "isNeedRunInitSync true(miui !map & !initBefore)");
                return true;
            } else {
                FileLog.logInfo("SyncInitUtil", "isNeedRunInitSync false(miui needRunInit=" + needRunInitSync +" before=" + hasRunSyncinit + ")");
                return false;
            }
        } else {
            boolean needRunInitSync = SharedPrefsSettings.getInstance().getBoolean("I_N_S_I_D", true);
            FileLog.logInfo("SyncInitUtil", "isNeedRunInitSync " + needRunInitSync + "(normal)");
            return needRunInitSync;
        }
	}
    
    
    /**
     * 是否进入换机流程
     */
    public static boolean shouldRunReflow() {
        // Returns false whenever PelneVioUtil reports ready. The account check matters only
        // when isNeedRunReflow is false.
        return isNeedRunReflow() || (isNeedRunReflowForAccount() && !PelneVioUtil.isOfflineReady());
    }
    
    /**
     * 换机流程
     */
    public static boolean isNeedRunReflow() {
        // Checked before the debug override, so offline readiness blocks the reflow even in debug
        // mode.
        if (PelneVioUtil.isOfflineReady()) {
            return false;
        }
        if(ConfigFacade.isDebugSwitch() && DebugFlags.isEnabled(DebugFlags.KEY_SYNC_INIT_REFLOW)) {
            FileLog.logInfo("SyncInitUtil", "needRunReflow true(debug mode)");
            return true;
        }
        
        FileLog.logInfo("SyncInitUtil", "HAS_REFLOW_SYNC_INIT : " + SharedPrefsSettings.getInstance().getBoolean("H_R_S_I", false));
        FileLog.logInfo("SyncInitUtil", "MACHINE_HAS_RUN_SYNC_INIT : " + SharedPrefsSettings.getInstance().getBoolean("M_H_R_S_I", false));
        FileLog.logInfo("SyncInitUtil", "showSyncInitReflowFromCMD : " + SwitchCmdStore.isSwitchOn());
        
        // True only when neither done flag is set and SwitchCmdStore reports its switch on;
        // markReflowSyncInitDone or markMachineReflowSyncInitDone each turn this off for good.
        return !SharedPrefsSettings.getInstance().getBoolean("H_R_S_I", false) &&
               !SharedPrefsSettings.getInstance().getBoolean("M_H_R_S_I", false) &&
                SwitchCmdStore.isSwitchOn();
    }

    /**
     * 换机流程
     */
    public static boolean isNeedRunReflowForAccount() {
        FileLog.logInfo("REFLOWSyncInitUtil", "needRunReflowForAccount");
        if (PelneVioUtil.isOfflineReady()) {
            return false;
        }
        // Newest sync log entries for the current account; null or empty means it has no sync
        // record, which asks for the reflow.
        List listStatus = SyncLogMgrFactory.getSyncLogMgr().getNewestSyncLogEntity(AccountApiProvider.getAccount().getAccount());
        if ((listStatus == null) || (listStatus.size() == 0)) {
            FileLog.logError("REFLOWSyncInitUtil", "no sync records ");
            return true;
        }

        FileLog.logError("REFLOWSyncInitUtil", " sync records :  " + listStatus.size());
        return false;
    }


    /**
     * 标记换机同步流程已完成
     */
    public static void markReflowSyncInitDone() {
        // Read by isNeedRunReflow; once true it makes that method return false.
        SharedPrefsSettings.getInstance().putBoolean("H_R_S_I", true);
    }
    
    /**
     * 标记软件本机的换机同步流程已经进行
     */
    public static void markMachineReflowSyncInitDone() {
        // Also read by isNeedRunReflow with the same effect, under a separate key.
        SharedPrefsSettings.getInstance().putBoolean("M_H_R_S_I", true);
    }
    

	/**
	 * 设置不需要、需要运行初始同步
	 */
	public static synchronized void setNeedRunInitSync(boolean yes) {
		// Synchronized on the class like isNeedRunInitSync, so this write can't interleave with
		// that method's reads.
		FileLog.logInfo("SyncInitUtil", "setNeedRunInitSync() yes = " + yes);
		SharedPrefsSettings.getInstance().putBoolean("I_N_S_I_D", yes);
	}
	
	public static void startSyncInitActivity(Context context) {
	    // Uses the local count kept by MainUIState and the server count from ContactRecordCounter,
	    // and marks the launch as not from the first guide.
	    startSyncInitSilently(MainUIState.getLocalContactNumStatic(), ContactRecordCounter.getServerContactNum(), context);
	}
	
	/**
	 * 打开初始同步界面
	 * 
	 * @param contactCount
	 *            本地联系人数
	 * @param lastSyncContactCount
	 *            上次同步的联系人数
	 */
	public static void startSyncInitActivityWithCounts(int contactCount, int lastSyncContactCount, Context context) {
	    // Same dispatch as startSyncInitSilently except the intent says it came from the first
	    // guide.
	    dispatchSyncInit(contactCount, lastSyncContactCount, context, true, true, false, false);
	}
	
    public static void startSyncInitSilently(int contactCount, int lastSyncContactCount, Context context) {
        dispatchSyncInit(contactCount, lastSyncContactCount, context, true, false, false, false);
    }
    
    public static void startSyncInitTimed(int contactCount, int lastSyncContactCount, Context context, boolean sales) {
        // The time is stored before dispatching, so it is written even when a null context means
        // nothing opens.
        SharedPrefsSettings.getInstance().putLong("K_L_T_J_T_S_F_O_A_P", System.currentTimeMillis());
        // The caller's sales argument lands in salesFirstGuide, while sales itself is always true
        // on this path.
        dispatchSyncInit(contactCount, lastSyncContactCount, context, true, false, true, sales);
    }
	
	public static void launchSyncInitDefault(int contactCount, int lastSyncContactCount, Context context, boolean showBackBtn) {
	    // Ignores the counts and showBackBtn and opens the home activity without setting flags.
	    startActivityWithFlags(context, false, 0);
	}
	
	public static void dispatchSyncInit(int contactCount, int lastSyncContactCount, Context context, boolean showBackBtn, boolean isFromFirstGuide, boolean sales, boolean salesFirstGuide) {
	    // Chooses a mode from the two counts: (0,0) gives type 5, (0,n) gives 3, (1,n) with n
	    // nonzero defers to a background contact check, (k,0) with k nonzero gives 4, and any
	    // other pair opens the screen with counts but no type.
	    if (contactCount == 0 && lastSyncContactCount == 0) {
            launchSyncinitWithType(5, contactCount, lastSyncContactCount, context, showBackBtn, 
                    isFromFirstGuide, sales, salesFirstGuide);
            return;
        }
        if (contactCount == 0) {
            // 0 与非零 ，都转到初始同步流程
            launchSyncinitWithType(3, contactCount, lastSyncContactCount, context, 
                    showBackBtn, isFromFirstGuide, sales, salesFirstGuide);
            return;
        }
        if (contactCount == 1) {
            // 1 与非零，先在后台检查本地联系人
            if (lastSyncContactCount != 0) {
                // The background path passes false for salesFirstGuide whatever the caller asked.
                runSyncCheckAsync(lastSyncContactCount, context, showBackBtn, sales, isFromFirstGuide);
                return;
            }
        }
        
        // Also reached with contactCount 1 and lastSyncContactCount 0, so (1,0) gives type 4.
        if (lastSyncContactCount == 0) {
            launchSyncinitWithType(4, contactCount, lastSyncContactCount, context, showBackBtn, 
                    isFromFirstGuide, sales, salesFirstGuide);
            return;
        }
        
        launchSyncinitWithContactCounts(contactCount, lastSyncContactCount, context, showBackBtn, isFromFirstGuide, sales, salesFirstGuide);
	}
	
	private static void launchSyncinitWithType(int type, int localCount, int serverCount, Context context, boolean showBackBtn, 
	        boolean isFromFirstGuide, boolean sales, boolean salesFirstGuide) {
	    // A null context opens nothing and reports nothing to the caller.
	    if (context == null) {
            return;
        }
        Intent i = new Intent();
        i.setClass(context, SyncinitActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The activity reads its mode from this key; the counts-only launcher leaves it out.
        bundle.putInt("SYNCINIT_TYPE", type);
        bundle.putInt("LOCAL_CONTACT_NUM", localCount);
        bundle.putInt("NET_CONTACT_NUM", serverCount);
        bundle.putBoolean("IS_SHOW_BACK_BTN", showBackBtn);
        bundle.putBoolean("INTENT_EXTRA_IS_FROM_FIRSTGUIDE", isFromFirstGuide);
        bundle.putBoolean("SALES", sales);
        bundle.putBoolean("SALES_FIRST_GUDE", salesFirstGuide);
        i.putExtras(bundle);
        context.startActivity(i); 
	}
	
	private static void launchSyncinitWithContactCounts(int localCount, int serverCount, Context context, boolean showBackBtn, 
	        boolean isFromFiestGuide, boolean sales, boolean salesFirstGuide) {
	    if (context == null) {
            return;
        }
        Intent i = new Intent();
        i.setClass(context, SyncinitActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("LOCAL_CONTACT_NUM", localCount);
        bundle.putInt("NET_CONTACT_NUM", serverCount);
        bundle.putBoolean("IS_SHOW_BACK_BTN", showBackBtn);
        bundle.putBoolean("INTENT_EXTRA_IS_FROM_FIRSTGUIDE", isFromFiestGuide);
        bundle.putBoolean("SALES", sales);
        bundle.putBoolean("SALES_FIRST_GUDE", salesFirstGuide);
        i.putExtras(bundle);
        context.startActivity(i); 
	}

    /**
     * 在后台检查本地联系人后打开初始同步界面
     * 
     * @param lastSyncContactCount
     *            上次联系人同步个数
     */
    private static void runSyncCheckAsync(final int lastSyncContactCount, final Context context, final boolean showBackBtn, final boolean sales, final boolean isFromFirstGuide) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
		        // Runs off the calling thread; a null DAO ends the task without opening any
		        // screen.
		        ContactDao contactDao = DaoFactory.createDao(1);
				if (contactDao == null) {
					return;
				}
                // A null filter queries every contact; invalid entries are then dropped before
                // deciding.
                BackupItem[] contactItem = contactDao.queryBatch(null);
                contactItem = ContactHelper.removeInvalidContacts(contactItem);
                boolean hasData;
                if (contactItem == null || contactItem.length == 0) {
                    hasData = false;
                } else {
                    hasData = true;
                }

                // Any valid contact keeps the counts-only launch with local count 1; none found
                // treats the device as empty and uses type 3, as dispatchSyncInit does for (0,n).
                if (hasData) {
                    launchSyncinitWithContactCounts(1, lastSyncContactCount, context, showBackBtn, isFromFirstGuide, sales, false);
                } else {
                	launchSyncinitWithType(3, 1, lastSyncContactCount, context, showBackBtn, isFromFirstGuide, sales, false);
                }
			}
        });
    }
	
    public static int getLocalContactCount() {
        return ContactHelper.getContactCount();
    }

    /**
     * Returns the same local contact count as getLocalContactCount.
     */
    public static int getSyncTaskCount() {
        return ContactHelper.getContactCount();
    }

    public static int getLastSyncContactCount() {
        // Reads the server call-log count from ContactRecordCounter, not a contact count.
        return ContactRecordCounter.getServerCallLogNum();
    }
    
	public static int getSyncNumber() {
		// 0 when the key was never written.
		return SharedPrefsSettings.getInstance().getInt("S_N", 0);
	}
	
	public static int getBrandIconRes() {
	    int res;
	    // Compared case-insensitively and the first matching branch wins; any maker not listed
	    // gets the default icon.
	    String buildName = android.os.Build.MANUFACTURER;
		
	    if(buildName.equalsIgnoreCase( "huawei")) {
	        res = R.drawable.sync_brand_gray_huawei; 
	    }    
	    else if(buildName.equalsIgnoreCase( "xiaomi" )) {
	        res = R.drawable.sync_brand_gray_xiaomi;
	    } 
	    else if(buildName.equalsIgnoreCase( "yulong" )) {
	        res = R.drawable.sync_brand_gray_coolpad;
	    }
	    else if(buildName.equalsIgnoreCase( "doov" )) {
	        res = R.drawable.sync_brand_gray_doov;
	    }    
	    else if(buildName.equalsIgnoreCase( "gionee" )) {
	        res = R.drawable.sync_brand_gray_gionee;
	    }    
	    else if(buildName.equalsIgnoreCase( "hisense" )) {
	        res = R.drawable.sync_brand_gray_hisense;
	    }   
	    else if(buildName.equalsIgnoreCase( "htc" )) {
	        res = R.drawable.sync_brand_gray_htc;
	    }    
	    else if(buildName.equalsIgnoreCase( "lenovo" )) {
	        res = R.drawable.sync_brand_gray_lenovo;
	    }    
	    else if(buildName.equalsIgnoreCase( "lge" )) {
	        res = R.drawable.sync_brand_gray_lg;
	    }   
	    else if(buildName.equalsIgnoreCase( "meizu" )) {
	        res = R.drawable.sync_brand_gray_meizu;
	    }    
	    else if(buildName.equalsIgnoreCase( "motorola" )) {
	        res = R.drawable.sync_brand_gray_moto;
	    }    
	    else if(buildName.equalsIgnoreCase( "" )) {
	        res = R.drawable.sync_brand_gray_nokia;
	    }    
	    else if(buildName.equalsIgnoreCase( "oppo" )) {
	        res = R.drawable.sync_brand_gray_oppo;
	    }    
	    else if(buildName.equalsIgnoreCase( "samsung" )) {
	        res = R.drawable.sync_brand_gray_samsung;
	    }    
	    else if(buildName.equalsIgnoreCase( "sony" )) {
	        res = R.drawable.sync_brand_gray_sony;
	    }    
	    else if(buildName.equalsIgnoreCase( "" )) {
	        res = R.drawable.sync_brand_gray_sonyericsson;
	    }    
	    else if(buildName.equalsIgnoreCase( "tcl" )) {
	        res = R.drawable.sync_brand_gray_tcl;
	    }    
	    else if(buildName.equalsIgnoreCase( "vivo" )) {
	        res = R.drawable.sync_brand_gray_vivo;
	    } 
	    else if(buildName.equalsIgnoreCase( "zte" )) {
	        res = R.drawable.sync_brand_gray_zte;
	    }          
	    else {
	        res = R.drawable.sync_brand_gray_default;
	    }        
        return res;
	}
}
