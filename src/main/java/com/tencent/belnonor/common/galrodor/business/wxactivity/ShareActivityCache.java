/*
 * Keeps the latest share activity from a push and serves it to readers. It chooses the store by a
 * version name read from the config strategy on every call, so changing that name between a store
 * and a read hides what was stored. Storing also drives red dots: a changed activity id, link or
 * extra info, together with a link whose MD5 differs from the last one seen, turns on three red
 * dots and records the values for the next comparison. Every method touching the held state is
 * synchronized on the single instance.
 */
package com.tencent.belnonor.common.galrodor.business.wxactivity;

import app.config.strategy.ConfigStrategyFactory;
import app.reddot.RedDotManager;
import app.util.Md5Utils;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import galrodor.engine.GalroDorReport;

import prefs.SharedPrefsSettings;

/**
 * Singleton holding the latest share activity. Config name cloud_quavavex_3_0 persists it to prefs
 * under "W_S_A_P". cloud_quavavex_1_0 keeps it only in these fields, and they are lost when the process
 * ends. Any other name stores nothing, but the red-dot check still runs.
 */
public class ShareActivityCache {
	private static final String TAG = "b";
	
	/**
	 * These fields hold the activity only in cloud_quavavex_1_0 mode; the window and the extra
	 * key, value and time are not kept.
	 */
	private String activityId = null;
	private String linkUrl = null;
	private boolean showFlag = false;
	private String title = null;
	private String subTitle = null;
	private String buttonText = null;
	private String picUrl = null;
	private String extraInfo = null;

	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile ShareActivityCache INSTANCE = null;
	private ShareActivityCache() {}
	
	public static ShareActivityCache getInstance() {
		if(INSTANCE==null){
            synchronized (ShareActivityCache.class) {
            	if(INSTANCE==null)
            		INSTANCE = new ShareActivityCache();
            }
        }
        return INSTANCE;		
	}
	
	/**
	 * 功能描述：如果是CLOUD_CMD_3_0，则将信息存储至缓存；如果是CLOUD_CMD_1_0，则将信息暂存至成员变量中；
	 * 活动有变化时设置红点
	 * 返回结果：无
	 */
    synchronized void storeShareActivityParams(String activityId, 
    		String linkUrl, boolean showFlag,
    		String title, String subTitle, String buttonText, String picUrl,
    		long startTime, long endTime, 
    		String extraKey, String extraValue,long extraTime,
    		String extraInfo) {
    	// Read on each call, so the mode follows the current config.
    	String galroDor = ConfigStrategyFactory.getStrategy100017().getGlobalParams().galroDorVersion;
    	if (galroDor.equalsIgnoreCase("cloud_quavavex_3_0")) {
    		FileLog.logInfo(TAG, "CLOUD_CMD_3_0 storeShareActivityParams");
    		storeParamsCache(activityId, linkUrl, showFlag, title, subTitle, buttonText, picUrl,
    				startTime, endTime, extraKey, extraValue, extraTime, extraInfo);
    	} else if (galroDor.equalsIgnoreCase("cloud_quavavex_1_0")) {
    		FileLog.logInfo(TAG, "CLOUD_CMD_1_0");
    		this.activityId = activityId;
    		this.linkUrl = linkUrl;
    		this.showFlag = showFlag;
    		this.title = title;
    		this.subTitle = subTitle;
    		this.buttonText = buttonText;
    		this.picUrl = picUrl;
   			this.extraInfo = extraInfo;
    	}
    	// This check runs in every mode, even when nothing was stored.
    	if (!TextUtils.isEmpty(activityId) && !TextUtils.isEmpty(linkUrl)) {
    		// 只有更新此活动才进行红点状态改变
    		FileLog.logInfo(TAG, "need display business-activity");
    		// Stored values start as empty strings, so the first activity with a non-empty id and
    		// link passes this test.
    		if (!SharedPrefsSettings.getInstance().getString("O_A_S_T", "").equals(activityId) || 
    				!SharedPrefsSettings.getInstance().getString("O_A_S_LU", "").equals(linkUrl) || 
    				!SharedPrefsSettings.getInstance().getString("O_A_S_I", "").equals(extraInfo)) {
    			// MD5检验
	    		if (!isLinkUnchanged(linkUrl)) {
	    			FileLog.logInfo(TAG, "get new business-activity from server, setting red-dot");
	    			// 有新活动时，改变红点状态
	            	RedDotManager.getInstance().setOpenAccountRedDot(true);
	            	// The jump red dot gets the window and the extra key, value and time, which
	            	// the 1_0 fields do not keep.
	            	RedDotManager.getInstance().setJumpRedDot(startTime, endTime, true, extraKey, extraValue,extraTime);
					RedDotManager.getInstance().setMainLeftRedDot(true);
	    			// 将此次发现的新活动信息存起来
	    			SharedPrefsSettings.getInstance().putString("O_A_S_T", activityId);
	    			SharedPrefsSettings.getInstance().putString("O_A_S_LU", linkUrl);
					SharedPrefsSettings.getInstance().putString("O_A_S_I", extraInfo);
	    		}
    		}
    	}
    }
	
	/**
	 * 接口功能：将信息存储至缓存中
	 * 功能描述：在storeShareActivityParams接口中被调用
	 * 返回结果：无
	 */	
	private synchronized void storeParamsCache(String activityId,
					String linkUrl, boolean showFlag, String title, String subTitle, String buttonText, String picUrl,
    				long startTime, long endTime, String extraKey, String extraValue,long extraTime, String extraInfo) {
		// activityId@@linkUrl@@showFlag@@title@@subTitle@@buttonText@@picUrl@@startTime@@endTime@@extraKey@@extraValue@@extraTime@@extraInfo
		StringBuilder cacheString = new StringBuilder();
		// getShareActivityCmd reads back indexes 0 to 12 in this order; showFlag is written as
		// true or false and the times as decimal text.
		cacheString.append(activityId).append("@@")
			.append(linkUrl).append("@@")
			.append(showFlag).append("@@")
			.append(title).append("@@")
			.append(subTitle).append("@@")
			.append(buttonText).append("@@")
			.append(picUrl).append("@@")
			.append(startTime).append("@@")
			.append(endTime).append("@@")
			.append(extraKey).append("@@")
			.append(extraValue).append("@@")
			.append(extraTime).append("@@")
			.append(extraInfo);
		FileLog.logInfo(TAG, "store :" + cacheString.toString());
		SharedPrefsSettings.getInstance().putString(
				"W_S_A_P", cacheString.toString());
	}
	
	/**
	 * 接口功能：将活动信息取出
	 * 功能描述：如果是CLOUD_CMD_3_0，则将信息从缓存中读取；如果是CLOUD_CMD_1_0，则将信息从成员变量中读取
	 * 返回结果：活动信息
	 */
	public synchronized ShareActivityGalroDor getShareActivityCmd() {
		String galroDor = ConfigStrategyFactory.getStrategy100017().getGlobalParams().galroDorVersion;
		if (galroDor.equalsIgnoreCase("cloud_quavavex_3_0")) {
			FileLog.logInfo(TAG, "CLOUD_CMD_3_0");
			String entryGroupStr = SharedPrefsSettings.getInstance().getString("W_S_A_P","");
			FileLog.logInfo(TAG, "params :" + entryGroupStr);
			if (TextUtils.isEmpty(entryGroupStr))
			    return null;
			String[] fileds = entryGroupStr.split("@@", -1);
			// Trailing empty fields are kept, so an empty extraInfo still yields index 12.
			if (fileds.length <= 0)
                return null;
			try {
				ShareActivityGalroDor cmd = new ShareActivityGalroDor();
				cmd.activityId = fileds[0];
				cmd.linkUrl = fileds[1];
				cmd.showFlag = Boolean.valueOf(fileds[2]);
				cmd.title = fileds[3];
				cmd.subTitle = fileds[4];
				cmd.buttonText = fileds[5];
				cmd.picUrl = fileds[6];
				// A non-numeric time or fewer than 13 parts throws into the catch below.
				cmd.startTime = Long.valueOf(fileds[7]);
				cmd.endTime = Long.valueOf(fileds[8]);
				cmd.extraKey = fileds[9];
				cmd.extraValue = fileds[10];
				cmd.extraTime = Long.valueOf(fileds[11]);
				cmd.extraInfo = fileds[12];

				long currentUTCSecond = System.currentTimeMillis() / 1000;
				// The window is exclusive at both ends: with start 100 and end 200, the times 100
				// and 200 count as expired. An activity that has not started yet is kept in the
				// cache but not returned.
				if (currentUTCSecond > cmd.startTime && currentUTCSecond < cmd.endTime) {
                    // Reports code 1 on every successful read, not once per activity.
                    GalroDorReport.reportCmdExecResult(347, 1);
					return cmd;
				} else if (currentUTCSecond <= cmd.startTime) {
					return null;
				} else {
					// 超过有效期时，要清空缓存数据
					GalroDorReport.reportCmdExecResult(347, 4);
					FileLog.logInfo(TAG, "share activity expired, clear cache !");
					SharedPrefsSettings.getInstance().putString(
							"W_S_A_P", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A corrupt entry is reported with code 2 but kept, so each later read fails the
				// same way.
				GalroDorReport.reportCmdExecResult(347, 2);
			}
		} else if (galroDor.equalsIgnoreCase("cloud_quavavex_1_0")) {
			// No window check or report is made here; the fields are returned as last stored, and
			// before any store they are null and false.
			ShareActivityGalroDor cmd = new ShareActivityGalroDor();
			cmd.activityId = activityId;
			cmd.linkUrl = linkUrl;
			cmd.showFlag = showFlag;
			cmd.title = title;
			cmd.subTitle = subTitle;
			cmd.buttonText = buttonText;
			cmd.picUrl = picUrl;
			cmd.extraInfo = extraInfo;
			return cmd;
		}
		// Reached for any other version name, after an expired entry is cleared, and after a parse
		// failure.
		return null;
	}

	/**
	 * 接口功能：判断链接是否与上次相同
	 * 功能描述：将链接的MD5与上次存储的值比较，不同时存储新值
	 * 返回结果：boolean
	 */	
	private boolean isLinkUnchanged(String currentLinkUrl) {
		try {
			// MD5 linkUrl 与上次MD5地址做对比
			if (!TextUtils.isEmpty(currentLinkUrl)) {
				// With nothing stored, the hash is compared to an empty string, so the first call
				// stores it and returns false; the same link on the next call returns true.
				String md5LinkUrl = Md5Utils.md5HexUtf8(currentLinkUrl);
				if (null != md5LinkUrl) {
					if (md5LinkUrl.equals(SharedPrefsSettings.getInstance().getString("OP_AC_M", ""))) {
						return true;
					} else {
						SharedPrefsSettings.getInstance().putString("OP_AC_M", md5LinkUrl);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty link, a null hash or an exception all count as changed.
		return false;
	}
}
