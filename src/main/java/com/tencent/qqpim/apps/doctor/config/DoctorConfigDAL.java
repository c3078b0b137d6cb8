/*
 * Holds the doctor feature's remote settings in one lazily built singleton and answers each query
 * with either the configured value or a built-in default. Construction calls initConfigParam,
 * which pulls DoctorConfigData and a DesktopAnimConfig from ConfigRegistry. Each of the six
 * config-data getters applies the same rule. With no config data, it returns the default. With a
 * start and end time both above zero, it returns the configured value only strictly inside that
 * window. With either bound at zero or below, it always returns the configured value. The desktop
 * animation getters pass straight through to DesktopAnimConfig.
 */
package com.tencent.qqpim.apps.doctor.config;

import android.graphics.Bitmap;

import com.tencent.qqpim.R;
import com.tencent.qqpim.config.local.DoctorConfigData;
import com.tencent.qqpim.config.registry.ConfigRegistry;
import com.tencent.qqpim.config.registry.DesktopAnimConfig;
import com.tencent.qqpim.config.registry.DoctorConfig;
import com.tencent.qqpim.deviceinfo.NetworkUtils;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

public class DoctorConfigDAL {

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile DoctorConfigDAL sInstance = null;
    /**
     * Null until the registry supplies a config; every config-data getter tests it first and falls
     * back to its default.
     */
    private DoctorConfigData mConfigData = null;
    private DesktopAnimConfig mConfigHelper = null;

    /**
     * Private, so getInstance is the only way to build the object, and the config is loaded at
     * that moment.
     */
    private DoctorConfigDAL() {
        initConfigParam();
    }

    /**
     * The unsynchronized test skips the lock once the instance exists; the second test inside the
     * lock stops two racing threads from both constructing one.
     */
    public static DoctorConfigDAL getInstance() {
        if (sInstance == null) {
            synchronized (DoctorConfigDAL.class) {
                if (sInstance == null) {
                    sInstance = new DoctorConfigDAL();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化配置参数
     */
    public void initConfigParam() {
        // Public, so it can be called again to reload. If getTempVersion returns null, mConfigData
        // keeps whatever it held before (null on the first call), while mConfigHelper is always
        // replaced by the latest getTempFileName result.
        Logger.i("DoctorConfigDataDAL", "initDoctorConfigParam()");
        DoctorConfig doctorConfig = ConfigRegistry.getTempVersion();
        if (doctorConfig != null) {
            mConfigData = doctorConfig.getDoctorConfigParam2();
        }
        mConfigHelper = ConfigRegistry.getTempFileName();
    }
    
    /**
     * Zero when there is no config data, which the getters treat as no time window.
     */
    private long getStartTime() {
    	return (mConfigData == null ? 0L : mConfigData.startTime);
    }
    
    private long getEndTime() {
    	return (mConfigData == null ? 0L : mConfigData.endTime);
    }

    /**
     * Example: scanIntervalSeconds 10 with both bounds set and now between them gives 10,000 ms.
     * The same config outside the window gives the 5,000 ms default, and so does now exactly equal
     * to a bound, since both comparisons are strict. With start or end at 0 it gives 10,000 ms at
     * any time.
     */
    public long getScanIntervalMillis() {
    	// 默认扫描间隔 5 秒
    	long defaultScanInterval = 1000 * 5L;
        if (mConfigData == null) {
            return defaultScanInterval;
        } else {
            // Multiplying by 1000L does the arithmetic in long, so a large seconds value cannot
            // overflow int.
            long scanInterval = mConfigData.scanIntervalSeconds * 1000L;
            long now = System.currentTimeMillis();
            if (getStartTime() > 0 && getEndTime() > 0) {
                if ((now > getStartTime()) && (now < getEndTime())) {
                    return scanInterval;
                } else {
                	return defaultScanInterval;
                }
            } else {
                return scanInterval;
            }
        }
    }
    
    /**
     * Outside the window the string resource doctor_shortcut_tips is returned; inside it, or with
     * no window, shortcutTips is returned as stored.
     */
    public String getShortcutTips() {
        if (mConfigData == null) {
            return ContextHolder.context.getString(R.string.doctor_shortcut_tips);
        } else {
        	String targetTips = mConfigData.shortcutTips;
            long now = System.currentTimeMillis();
            if (getStartTime() > 0 && getEndTime() > 0) {
                if ((now > getStartTime()) && (now < getEndTime())) {
                    return targetTips;
                } else {
                	return ContextHolder.context.getString(R.string.doctor_shortcut_tips);
                }
            } else {
                return targetTips;
            }
        }
    }
    
    /**
     * Default is 1,200,000 ms (20 minutes); checkIntervalSeconds 600 inside the window, or with no
     * window, gives 600,000 ms.
     */
    public long getCheckIntervalMillis() {
    	// 默认每隔 20 分钟检查一次
    	long defaultCheckInterval = 1000 * 60 * 20L;
        if (mConfigData == null) {
            return defaultCheckInterval;
        } else {
            long targetCheckInterval = mConfigData.checkIntervalSeconds * 1000L;
            long now = System.currentTimeMillis();
            if (getStartTime() > 0 && getEndTime() > 0) {
                if ((now > getStartTime()) && (now < getEndTime())) {
                    return targetCheckInterval;
                } else {
                	return defaultCheckInterval;
                }
            } else {
                return targetCheckInterval;
            }
        }
    }
    
    /**
     * Only the default wording passes through NetworkUtils.replaceRandomPlaceholder; a configured
     * shortcutTips1 is returned unchanged.
     */
    public String getShortcutTips1() {
        if (mConfigData == null) {
            return NetworkUtils.replaceRandomPlaceholder(ContextHolder.context.getString(R.string.doctor_shortcut_tips1_wording));
        } else {
        	String targetTips = mConfigData.shortcutTips1;
            long now = System.currentTimeMillis();
            if (getStartTime() > 0 && getEndTime() > 0) {
                if ((now > getStartTime()) && (now < getEndTime())) {
                    return targetTips;
                } else {
                	return NetworkUtils.replaceRandomPlaceholder(ContextHolder.context.getString(R.string.doctor_shortcut_tips1_wording));
                }
            } else {
                return targetTips;
            }
        }
    }
    
    /**
     * Same window rule as getShortcutTips, falling back to the doctor_shortcut_tips2_wording
     * resource.
     */
    public String getShortcutTips2() {
        if (mConfigData == null) {
            return ContextHolder.context.getString(R.string.doctor_shortcut_tips2_wording);
        } else {
        	String targetTips = mConfigData.shortcutTips2;
            long now = System.currentTimeMillis();
            if (getStartTime() > 0 && getEndTime() > 0) {
                if ((now > getStartTime()) && (now < getEndTime())) {
                    return targetTips;
                } else {
                	return ContextHolder.context.getString(R.string.doctor_shortcut_tips2_wording);
                }
            } else {
                return targetTips;
            }
        }
    }
    
    /**
     * The default's int part 1000*60*60*24 is 86,400,000, which fits in int before *7L widens it
     * to 604,800,000. configDays is only multiplied by 1000, so a stored 604,800 gives the same
     * 604,800,000 ms, which callers dividing by 86,400,000 read as 7 days.
     */
    public long getConfigDaysMillis() {
    	// 默认 7 天
    	long defaultCheckDays = 1000 * 60 * 60 * 24 * 7L;
        if (mConfigData == null) {
            return defaultCheckDays;
        } else {
            long now = System.currentTimeMillis();
            if (this.getStartTime() > 0 && this.getEndTime() > 0) {
                if ((now > this.getStartTime()) && (now < this.getEndTime())) {
                    return mConfigData.configDays * 1000L;
                } else {
                	return defaultCheckDays;
                }
            } else {
                return mConfigData.configDays * 1000L;
            }
        }
    }
    
	// 桌面动画配置
    public long getHelperStartTime() {
    	// Reads from the instance loaded in initConfigParam, while end time and frame count below
    	// go through static DesktopAnimConfig methods.
    	return mConfigHelper.getStartTime();
    }
    public long getHelperEndTime() {
    	return DesktopAnimConfig.getEndTime();
    }
    public long getHelperFrameCount() {
    	return DesktopAnimConfig.getFrameCount();
    }
    /**
     * An empty list is turned into null, so callers need only a null check to know there are no
     * frames.
     */
    public List<Bitmap> getBitmaps() {
    	List<Bitmap> bitmaps = mConfigHelper.loadBitmaps();
    	if (bitmaps != null && bitmaps.size() > 0)
    		return bitmaps;
    	else
    		return null;
    }
    /**
     * Enabled state is whatever isPending reports on the loaded DesktopAnimConfig.
     */
    public boolean isHelperEnabled() {
    	return mConfigHelper.isPending();
    }
}
