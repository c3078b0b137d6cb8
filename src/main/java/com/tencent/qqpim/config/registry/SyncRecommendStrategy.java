/*
 * Decides which sync-recommendation entries the UI gets, and keeps a persisted recommendation
 * flag. execute sets the flag to true, then runs the strategy that ConfigFactory returns for 1600,
 * if there is one. getSyncRecommendConfig loads an ActivityConfig through ConfigLoader. It
 * replaces the entries with a built-in default list when nothing was loaded, when validation
 * fails, or when the locale is not simplified Chinese. Validation also drops entries outside their
 * page time window. The flag accessors share a lock on SyncRecommendConfigStore.class around
 * PreferenceStore.
 */
package com.tencent.qqpim.config.registry;

import android.text.TextUtils;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelRecoverFragmentActivity;
import com.tencent.qqpim.config.parse.ConfigLoader;
import com.tencent.qqpim.a.d.e.activity.ActivityConfig;
import com.tencent.qqpim.a.d.e.activity.ActivityEntry;
import com.tencent.qqpim.config.store.SyncRecommendConfigStore;
import com.tencent.belnonor.jumpcontroller.JumpUriBuilder;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import app.ui.util.MiuiJumpUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SyncRecommendStrategy implements ConfigStrategy {
    private static final String TAG = SyncRecommendStrategy.class.getSimpleName();
    
    /**
     * The three backup hosts all name OtherDataSyncActivity, so the default entries tell them
     * apart only by their DATA_TYPE parameter.
     */
    public static final String SMS_BACKUP_ACTIVITY = OtherDataSyncActivity.class.getCanonicalName();

	public static final String SOFTWARE_BACKUP_ACTIVITY = OtherDataSyncActivity.class.getCanonicalName();

	public static final String CALLLOG_BACKUP_ACTIVITY = OtherDataSyncActivity.class.getCanonicalName();

    public static final String OBTEREL_ACTIVITY = ObterelRecoverFragmentActivity.class.getCanonicalName();


    /**
     * 处理同步推荐活动页策略函数
     */
	@Override
	public void execute() {
        Logger.i(TAG, "execConfigFileStrategy()");

        // 1，设置Sync推荐的标志
        setSyncRecommendFlag(true);

        // 2，处理主界面推荐配置策略
        ConfigStrategy configStrategy = ConfigFactory.create(1600);

        if (configStrategy != null) {
            Logger.i(TAG, "\u5904\u7406MainRecommendConfigFileStrategy\u7684execConfigFileStrategy\u51fd\u6570");
            configStrategy.execute();
        }

    }

 
    /**
     * 得到同步推荐配置参数
     * @return 同步推荐配置参数对象
     */
    public ActivityConfig getSyncRecommendConfig() {
        Logger.i(TAG, "getSyncRecommendConfigFromDoctorConfigFile()");

        ActivityConfig syncRecommendParam = ConfigLoader.loadSyncRecommendConfig(ContextHolder.context);

        if (syncRecommendParam == null) { // 说明没数据
            Logger.i(TAG, "syncRecommendParam=null");

            syncRecommendParam = new ActivityConfig();
            syncRecommendParam.entries = createDefaultRecommendItems();

        } else {
            Logger.i(TAG, "syncRecommendParam!=null");
            
            // A failed check swaps in the default entries but keeps the rest of the loaded config.
            // On success the list has already lost its expired entries.
            if(!validateRecommendConfig(syncRecommendParam)) {
            	syncRecommendParam.entries = createDefaultRecommendItems();       	
            }
            
            // This check runs after validation, so outside the simplified Chinese locale the
            // defaults always replace the entries, even a valid, freshly pruned list.
            if(!Locale.SIMPLIFIED_CHINESE.equals(PlatformInfo.getLocale())) {
            	syncRecommendParam.entries = createDefaultRecommendItems();
            }
            
        }
        
        return syncRecommendParam;
    }
    
    /**
     * Returns false at the first entry that has neither a non-empty host nor a page, whose host
     * has no full activity name, or whose activity class cannot be loaded. An entry with only a
     * page passes. Expired entries are pruned only when every entry passes.
     */
    private boolean validateRecommendConfig(final ActivityConfig config) {
    	Class<?> clazz = null;
    	
		List<ActivityEntry> entryList = config.entries;

		for (ActivityEntry entry : entryList) {
			if (TextUtils.isEmpty(entry.host) && entry.page == null) {
				return false;
			}

			try {
				if (entry.host != null) {
					String fullName = JumpUriBuilder.getFullActivityName(entry.host);
					if (fullName == null) {
						return false;
					}

					// Class.forName only proves that the activity class exists; the loaded class
					// is used for nothing but the log line.
					clazz = Class.forName(fullName);
					Logger.i(TAG, "isActivityFullNameLegal() clazz=" + clazz);
				}

			} catch (final ClassNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		//移除不在有效期内的entries
		removeExpiredItems(config);
		
		return true;
    }
    
    /**
     * Keeps an entry only when startTime <= now <= endTime, and keeps entries that are null or
     * have no page. For example, with startTime 1000 and endTime 2000, now 1500 keeps the entry
     * and now 2500 removes it.
     */
    private void removeExpiredItems(final ActivityConfig config) {
    	List<ActivityEntry> entryList = config.entries;
    	long now = System.currentTimeMillis();
    	// i advances only when an entry is kept, because a removal shifts the next entry down into
    	// index i.
    	for(int i = 0; i < entryList.size();) {
    		ActivityEntry entry = entryList.get(i);
    		if(entry != null && entry.page != null) {
    			if(now < entry.page.startTime || now > entry.page.endTime) {
        			entryList.remove(entry);
        		} else {
        			i++;
        		}
    		} else {
    			i++;
    		}
    		
    	}
    }
    
    
    /**
     * Builds new entries on every call, all disabled and without a page. The order is obterel,
     * SMS, software only on MIUI, then call log. The software entry is always built but is added
     * only on MIUI.
     */
    private List<ActivityEntry> createDefaultRecommendItems() {
    	List<ActivityEntry> items = new ArrayList<ActivityEntry>();
    	
    	
    	final ActivityEntry smsTransEntry = new ActivityEntry();
    	smsTransEntry.enabled = false;
    	smsTransEntry.type = R.drawable.set_icon_mail_sms;
    	smsTransEntry.entryIcon = null;
    	smsTransEntry.entryName = ContextHolder.context.getString(R.string.sync_recommend_jump_to_sms_backup);
    	smsTransEntry.host = SMS_BACKUP_ACTIVITY;
    	// This null is overwritten by setSmsParams below, which fills both the string form and the
    	// map form.
    	smsTransEntry.activityParams = null; 	
    	smsTransEntry.page = null;
    	this.setSmsParams(smsTransEntry);

    	
    	final ActivityEntry softwareTransEntry = new ActivityEntry();
    	softwareTransEntry.enabled = false;
    	softwareTransEntry.type = R.drawable.set_icon_app;
    	softwareTransEntry.entryIcon = null;
    	softwareTransEntry.entryName = ContextHolder.context.getString(R.string.sync_recommend_jump_to_software_backup);
    	softwareTransEntry.host = SOFTWARE_BACKUP_ACTIVITY;
    	softwareTransEntry.activityParams = null;
    	softwareTransEntry.page = null;
    	this.setSoftwareParams(softwareTransEntry);
    	 
    	
    	final ActivityEntry callLogTransEntry = new ActivityEntry();
    	callLogTransEntry.enabled = false;
    	callLogTransEntry.type = R.drawable.set_icon_callrecords;
    	callLogTransEntry.entryIcon = null;
    	callLogTransEntry.entryName = ContextHolder.context.getString(R.string.sync_recommend_jump_to_calllog_backup);
    	callLogTransEntry.host = CALLLOG_BACKUP_ACTIVITY;
    	callLogTransEntry.activityParams = null; 	
    	callLogTransEntry.page = null;
    	this.setCallLogParams(callLogTransEntry);

    	
    	final ActivityEntry obteRelEntry = new ActivityEntry();
    	obteRelEntry.enabled = false;
    	obteRelEntry.type = R.drawable.set_icon_app;
    	obteRelEntry.entryIcon = null;
    	obteRelEntry.entryName = ContextHolder.context.getString(R.string.sync_recommend_jump_to_obterel);
    	obteRelEntry.host = OBTEREL_ACTIVITY;
    	obteRelEntry.activityParams = null; 	
    	obteRelEntry.page = null;
    	this.setSyncResultParams(obteRelEntry);

  	
    	items.add(obteRelEntry);
    	items.add(smsTransEntry);
    	if(MiuiJumpUtil.isMiuiVersion()) {
    	    items.add(softwareTransEntry);
    	}
    	items.add(callLogTransEntry);


    	return items;
    }
    
    /**
     * activityParam holds the same pairs as the activityParams map, written as KEY=value and
     * joined by semicolons.
     */
    private void setSmsParams(ActivityEntry entry) {
    	entry.activityParam = "DATA_TYPE=activity_type_sms;FROM=MAINUI";
    	entry.activityParams = new HashMap<String, String>();
    	entry.activityParams.put("DATA_TYPE", "activity_type_sms");
    	entry.activityParams.put("FROM", "MAINUI");
    }
    
    private void setSoftwareParams(ActivityEntry entry) {
    	entry.activityParam = "DATA_TYPE=activity_type_software;FROM=MAINUI";
    	entry.activityParams = new HashMap<String, String>();
    	entry.activityParams.put("DATA_TYPE", "activity_type_software");
    	entry.activityParams.put("FROM", "MAINUI");
    }
    
    private void setCallLogParams(ActivityEntry entry) {
    	entry.activityParam = "DATA_TYPE=activity_type_calllog;FROM=MAINUI";
    	entry.activityParams = new HashMap<String, String>();
    	entry.activityParams.put("DATA_TYPE", "activity_type_calllog");
    	entry.activityParams.put("FROM", "MAINUI");
    }

    /**
     * Unlike the backup entries, this sets only FROM, using the integer of
     * ObterelEntryScene.SYNC_RESULT in both the string and the map.
     */
    private void setSyncResultParams(ActivityEntry entry){
        entry.activityParam = "FROM=" + ObterelEntryScene.SYNC_RESULT.toInt();
        entry.activityParams = new HashMap<String, String>();
        entry.activityParams.put("FROM", String.valueOf(ObterelEntryScene.SYNC_RESULT.toInt()));
    }
    
    /**
     * 设置同步推荐标志 线程安全
     * @param flag 同步推荐标志
     */
    public void setSyncRecommendFlag(final boolean flag) {
        // The lock is the SyncRecommendConfigStore class object, so these writes are serialized
        // with getSyncRecommendFlag and with any other code that locks that class.
        synchronized (SyncRecommendConfigStore.class) {
        	PreferenceStore.getInstance().putBoolean("S_R_C_F_N_S", flag);
        }
    }


    /**
     * 得到同步推荐标志 线程安全
     * @return 同步推荐标志
     */
    public boolean getSyncRecommendFlag() {
        synchronized (SyncRecommendConfigStore.class) {
        	
        	// Returns false when the key has never been written.
        	return PreferenceStore.getInstance().getBoolean("S_R_C_F_N_S", false);
        	 
        }
    }


}
