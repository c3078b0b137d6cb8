/*
 * Holds the latest share-activity record pushed from the server and raises red dots when a new one
 * arrives. Under config version "cloud_quavavex_3_0", saveActivity packs the record into one
 * preference string, which getCachedActivity later parses and checks against the current time.
 * Under "cloud_quavavex_1_0" both methods use the in-memory fields instead. Red dots are set only
 * when the token or update stamp differs from the pair last stored and the MD5 of the update stamp
 * differs from the stored digest. saveActivity and getCachedActivity are synchronized on the
 * single instance.
 */
package com.tencent.qqpim.cloud.command;

import android.text.TextUtils;

import com.tencent.qqpim.promotion.model.ActivityInfo;
import com.tencent.qqpim.config.registry.ConfigRegistry;
import com.tencent.qqpim.cloud.reddot.ChangeTracker;
import com.tencent.qqpim.cloud.cmd.dispatch.GalroDorReportUtil;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import app.util.Md5Utils;

/**
 * 管理分享有礼
 */
public class BusinessActivityManager {
	
	private static final String tag = BusinessActivityManager.class.getSimpleName();

	/**
	 * volatile so the double-checked creation in getInstance hands other threads a fully built
	 * object.
	 */
	private volatile static BusinessActivityManager instance = null;
	
	
	/**
	 * In-memory copy used only under "cloud_quavavex_1_0"; these stay null or false until
	 * saveActivity runs under that version.
	 */
	private String activityToken = null;
	private String lastUpdate = null;
	private boolean enabled = false;
	private String title = null;
	private String content = null;
	private String extra = null;
	private String bizId = null;
	
	
	
	private BusinessActivityManager() {
		
	}


	/**
	 * 获取唯一实例
	 * @return
	 */
	public static BusinessActivityManager getInstance(){
		// The first check runs without the lock so later calls stay cheap; the second check inside
		// the lock stops two threads from both creating an instance.
		if (instance == null) {

			synchronized (BusinessActivityManager.class) {
				if (instance == null) {
					instance = new BusinessActivityManager();
				}
			}
		}
		return instance;
	}
	
	
	
	/**
	 * 记录活动相关信息
	 * @param activityToken
	 * @param lastUpdate
	 * @param enabled
	 * @param title
	 * @param content
	 * @param extra
	 * @param bizId
	 * @param startTime
	 * @param endTime
	 */
	public synchronized void saveActivity(String activityToken, String lastUpdate, boolean enabled,
			String title, String content, String extra, String bizId, long startTime, long endTime) {
		
		// Only "cloud_quavavex_3_0" persists the activity and "cloud_quavavex_1_0" keeps it in memory only.
		// Any other version stores nothing, but the red-dot check below still runs.
		String cmdVersion = ConfigRegistry.getGlobalConfig().getGalroDorConfig().version;
		
		if(cmdVersion.equalsIgnoreCase("cloud_quavavex_3_0")){
			cacheActivity(activityToken, lastUpdate, enabled, title, content, extra, bizId, startTime, endTime);
		}else if(cmdVersion.equalsIgnoreCase("cloud_quavavex_1_0")){
			this.activityToken = activityToken;
			this.lastUpdate = lastUpdate;
			this.enabled = enabled;
			this.title = title;
			this.content = content;
			this.extra = extra;
			this.bizId = bizId;
		}
		
		// 添加红点
		if (PlatformInfo.isEnabled()) {
			// Both values must be non-empty; the pair stored under O_A_S_T and O_A_S_LU is the
			// last activity that raised a red dot.
			if (!TextUtils.isEmpty(activityToken) && !TextUtils.isEmpty(lastUpdate)) {
				Logger.i(tag, "need display business-activity");
				// A change in either the token or the update stamp counts as a new activity.
				if(!PreferenceStore.getInstance().getString("O_A_S_T", "").equals(activityToken) ||
						!PreferenceStore.getInstance().getString("O_A_S_LU", "").equals(lastUpdate)) {
					// isContentChanged returns true when the MD5 of lastUpdate equals the stored
					// digest, so dots are set only for an unseen digest; the call also stores that
					// new digest.
					if(!isContentChanged(lastUpdate)){
						Logger.i(tag, "get new business-activity from server, setting red-dot");
						ChangeTracker.getInstance().setMainRedDot(true);
						ChangeTracker.getInstance().setEntryRedDot(true);
		                 ChangeTracker.getInstance().setActivityRedDot(true);
						// Storing the pair after setting the dots means the same push arriving
						// again leaves the dots alone.
						PreferenceStore.getInstance().putString("O_A_S_T", activityToken);
						PreferenceStore.getInstance().putString("O_A_S_LU", lastUpdate);
					}
				}
			}
		}
	}
	
	
	/**
	 * 缓存活动
	 * @param activityToken   活动标志
	 * @param lastUpdate	        最后修改时间
	 * @param enabled   是否可用
	 * @param title	        活动标题
	 * @param content	        活动内容
	 * @param extra
	 * @param bizId
	 * @param startTime			分享有礼活动开始时间
	 * @param endTime			分享有礼活动结束时间
	 */
	private synchronized void cacheActivity(String activityToken, String lastUpdate, boolean enabled,
			String title, String content, String extra, String bizId, long startTime, long endTime){
		
		// Fields are joined with "@@" in a fixed order that getCachedActivity reads back by index,
		// so both must change together; a null argument is written as the text "null". Example:
		// t1, u1, true, a, b, c, d, 100, 200 gives t1@@u1@@true@@a@@b@@c@@d@@100@@200.
		StringBuilder sb = new StringBuilder();
		sb.append(activityToken).append("@@");
		sb.append(lastUpdate).append("@@");
		sb.append(enabled).append("@@");
		sb.append(title).append("@@");
		sb.append(content).append("@@");
		sb.append(extra).append("@@");
	    sb.append(bizId).append("@@");
		sb.append(startTime).append("@@");
		sb.append(endTime);
		
		PreferenceStore.getInstance().putString("W_S_A_P", sb.toString());
	}
	
	
	public synchronized ActivityInfo getCachedActivity(){
		
		ActivityInfo info = null;
		
		String cmdVersion = ConfigRegistry.getGlobalConfig().getGalroDorConfig().version;
	
		if(cmdVersion.equalsIgnoreCase("cloud_quavavex_3_0")){
			
			String cachedInfo = PreferenceStore.getInstance().getString("W_S_A_P", "");
			
			if(!TextUtils.isEmpty(cachedInfo)){
				
				// A record with fewer than nine fields makes an index past the end throw, and
				// non-numeric times throw too; the catch turns both into a null result and report
				// 347 with code 2.
				String[] items = cachedInfo.split("@@");
				
				if(items != null && items.length > 0){
					try{
						
						info = new ActivityInfo();
						info.activityToken = items[0];
						info.lastUpdate = items[1];
						info.enabled = Boolean.valueOf(items[2]);
						info.title = items[3];
						info.content = items[4];
						info.extra = items[5];
						info.bizId = items[6];
						info.startTime = Long.valueOf(items[7]);
						info.endTime = Long.valueOf(items[8]);

						// Times are in seconds. Example with start 1000 and end 2000: now 1500
						// returns the info, now 1000 returns null, now 2000 clears the cache and
						// returns null.
						long now = System.currentTimeMillis() / 1000;
						
						// An activity that has not started yet is kept in the cache but not returned.
						if(now <= info.startTime){
							info = null;
						}else if(now >= info.endTime){
							GalroDorReportUtil.reportFromCache(347, 4);
							info = null;
							Logger.i(tag, "share activity expired, clear cache !");
							// An empty string makes later calls skip parsing until saveActivity
							// stores a new record.
							PreferenceStore.getInstance().putString("W_S_A_P", "");
						}else{
							GalroDorReportUtil.reportFromCache(347, 1);
						}
					}catch(Exception ex){
						ex.printStackTrace();
						info = null;
						GalroDorReportUtil.reportFromCache(347, 2);
					}
				}
			}
			
		}else if(cmdVersion.equalsIgnoreCase("cloud_quavavex_1_0")){
			
			// Here a record is returned even before saveActivity has run, holding nulls and
			// enabled false, and no time check is made.
			info = new ActivityInfo();
			info.activityToken = activityToken;
			info.lastUpdate = lastUpdate;
			info.enabled = enabled;
			info.title = this.title;
			info.content = content;
			info.extra = extra;
			info.bizId = bizId;
		}
		
		return info;
	}

	
	
	
	/**
	 * Returns true only when the MD5 of a non-empty lastUpdate matches the digest stored under
	 * "OP_AC_M"; a different digest is stored and false returned, and an empty value, a null
	 * digest or an exception also give false.
	 */
	private boolean isContentChanged(String lastUpdate) {
		boolean result = false;
		try {
			if (!TextUtils.isEmpty(lastUpdate)) {
				String digest = Md5Utils.md5Hex(lastUpdate);
				if (digest != null) {
					String prevDigest = PreferenceStore.getInstance().getString("OP_AC_M", "");
					if (digest.equals(prevDigest)) {
						result = true;
					} else {
						PreferenceStore.getInstance().putString("OP_AC_M", digest);
					}
				}
			}
		} catch (Exception e) {
			
		}

		return result;
	}
}
