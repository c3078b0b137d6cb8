/*
 * Keeps red-dot and notice flags in SharedPrefsSettings, each under a fixed key, behind a lazily
 * created singleton. Every accessor is synchronized on that one instance, and each getter reads
 * the same key its paired setter writes.
 */
package app.reddot;

import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

/**
 * 需要保存的红点状态
 */
public class RedDotManager {
    private static final String TAG = "b";
    private static volatile RedDotManager instance;

    public static RedDotManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and
        // volatile makes the fully constructed object visible to other threads.
        if (instance == null) {
            synchronized (RedDotManager.class) {
                if (instance == null) {
                    instance = new RedDotManager();
                }
            }
        }
        return instance;
    }

    private RedDotManager() {
        FileLog.logInfo(TAG, "RedDotManager()");
    }

    //设置开户红点
    public synchronized void setOpenAccountRedDot(final boolean newvalue) {
    	// Shares key O_A_R_D with isOpenAccountRedDot.
    	SharedPrefsSettings.getInstance().putBoolean("O_A_R_D", newvalue);
    }

    //判断是否有开户红点
    public synchronized boolean isOpenAccountRedDot() {
         // Defaults to true while O_A_R_D is unset, unlike most flags here, which default to
         // false.
         return SharedPrefsSettings.getInstance().getBoolean("O_A_R_D", true);
    }
    
    //设置首页软件盒子红点
    public synchronized void setMainUiObterelRedDot(final boolean newvalue) {
    	SharedPrefsSettings.getInstance().putBoolean("MAIN_UI_OBTEREL_RED_DOT", newvalue);
    }
    //判断首页软件盒子红点
    public synchronized boolean isMainUiObterelRedDot() {
         return SharedPrefsSettings.getInstance().getBoolean("MAIN_UI_OBTEREL_RED_DOT", false);
    }

    //设置跳转开户小红点
    public synchronized void setJumpRedDot(final long activityBeginTime, final long activityEndTime,
    								final boolean isOpen, final String cornerDescription,
    								final String linkUrl, final long showTime) {
    	String description = cornerDescription;
    	// Null description and URL become empty strings so the stored record always has six
    	// fields.
    	if (null == description) {
    		description = "";
    	}
    	String urlStr = linkUrl;
    	if (null == urlStr) {
    		urlStr = "";
    	}
    	// Joins the six values with @@ in fixed order; begin 100, end 200, open true, null
    	// description, url u and showTime 5 give 100@@200@@true@@@@u@@5.
    	SharedPrefsSettings.getInstance().putString("J_A_R_D", activityBeginTime + "@@" + activityEndTime + "@@" + isOpen + "@@" + description + "@@" + urlStr + "@@" + showTime);
    }
    
    //设置搜索是否要红点显示
    public synchronized void setSearchRedDot(final boolean isRedDot) {
    	SharedPrefsSettings.getInstance().putBoolean("SE_RE_D", isRedDot);
    }

    //设置是否查看了新版本更新
    public synchronized void setAlreadyKnowNewUpdate(final boolean isRead) {
    	SharedPrefsSettings.getInstance().putBoolean("ALREADY_KNOW_NEW_UPDATE", isRead);
    }

    public synchronized boolean isAlreadyKnowNewUpdate() {
         // Defaults to false while ALREADY_KNOW_NEW_UPDATE is unset.
         return SharedPrefsSettings.getInstance().getBoolean("ALREADY_KNOW_NEW_UPDATE", false);
    }

    
    //设置首页左上角红点
    public synchronized void setMainLeftRedDot(final boolean isRedDot) {
    	SharedPrefsSettings.getInstance().putBoolean("MA_L_R_D", isRedDot);
    }
    //应用是否要显示左上角红点
    public synchronized boolean isMainLeftRedDot() {
    	return SharedPrefsSettings.getInstance().getBoolean("MA_L_R_D", false);
    }
    
    //设置首页右上角红点
    public synchronized void setMainRightRedDot(final boolean isRedDot) {
    	SharedPrefsSettings.getInstance().putBoolean("M_R_R_D", isRedDot);
    }
    //是否要显示右上角红点
    public synchronized boolean isMainRightRedDot() {
    	return SharedPrefsSettings.getInstance().getBoolean("M_R_R_D", false);
    }
    
    //设置主页的聊天呼吸红点
    public synchronized void setMainChatRedDot(final boolean isRedDot) {
    	SharedPrefsSettings.getInstance().putBoolean("M_C_R_D", isRedDot);
    }
    //判断是否需要显示聊天呼吸灯
    public synchronized boolean isMainChatRedDot() {
    	// ContactCleanupRedDot combines this flag with isMainPluginRedDot to decide its result.
    	return SharedPrefsSettings.getInstance().getBoolean("M_C_R_D", false);
    }
    
    //设置主页的功能tab红点
    public synchronized void setMainPluginRedDot(final boolean isRedDot) {
    	SharedPrefsSettings.getInstance().putBoolean("M_P_R_D", isRedDot);
    }
    //判断是否需要显示功能tab红点
    public synchronized boolean isMainPluginRedDot() {
    	// Read in both branches of ContactCleanupRedDot.hasRedDot and of handleAllFinish; false
    	// until set.
    	return SharedPrefsSettings.getInstance().getBoolean("M_P_R_D", false);
    }
    
    public synchronized void setUniPteRedDot(final boolean isRedDot) {
    	SharedPrefsSettings.getInstance().putBoolean("UNI_PTE_RE_D", isRedDot);
    }

	/**
	 * 首页轮播是否显示红点，默认为true
	 */
	public synchronized boolean isBannerDisplayRedDot() {
		// Like O_A_R_D, this flag reads true until first written.
		return SharedPrefsSettings.getInstance().getBoolean("B_D_R_D", true);
	}
	/**
	 * 设置首页轮播是否显示红点
	 * @param isRedDot
	 */
	public synchronized void setBannerDisplayRedDot(final boolean isRedDot) {
		SharedPrefsSettings.getInstance().putBoolean("B_D_R_D", isRedDot);
	}
}
