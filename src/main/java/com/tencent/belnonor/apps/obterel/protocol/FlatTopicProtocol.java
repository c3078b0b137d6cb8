/*
 * Requests a recover topic from the server and turns it into at most one FlatTopicInfo holding the
 * apps not yet installed on the device and a sample of the friends linked to them.
 * queryRecoverList sends a ClientInfo header built from the current account. RecoverQueryCallback
 * maps the reply to a response code plus a result object and passes both to the caller's
 * ObterelRecoverCallback. fillTopics does the conversion, using toFlatApp for each app and
 * pickFriends to trim the friend list.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.ClientInfo;
import BELNONOR.FlatAppItem;
import BELNONOR.FlatTopicResp;
import BELNONOR.FriendItem;

import android.text.TextUtils;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.AppContext;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.pridano.SoftwareUtils;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.FlatAppInfo;
import com.tencent.belnonor.apps.recommend.object.FlatTopicInfo;
import com.tencent.belnonor.apps.recommend.object.FriendInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 获取recommend server的平行专题的协议
 */
public class FlatTopicProtocol extends ObterelConverter {

	/**
	 * 平行专题请求回调
	 * 
	 */
	static class RecoverQueryCallback implements ResponseCallback {

		/**
		 * May be null, in which case the reply is dropped.
		 */
		ObterelProtocolManager.ObterelRecoverCallback callback;

		public RecoverQueryCallback(
				ObterelProtocolManager.ObterelRecoverCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onFinish(int seqNo, int businessReqType, int errCode,
				int retryCount, PrileLia response) {
			// responseCode starts at -1, so any path that does not set it reports failure.
			ObterelRecoverObjectResult result = new ObterelRecoverObjectResult();
			int responseCode = -1;

			if (errCode == 0 && response != null
					&& response instanceof FlatTopicResp) {
				FlatTopicResp recoverTopic = (FlatTopicResp) response;
				// Examples: 0 with a fill that completes gives 0; 0 where fillTopics throws keeps
				// -1; -1 stays -1; -2 is passed on; any other server code is reported as 0 with an
				// empty result.
				switch (recoverTopic.resultCode) {
				case 0:
					try {
						// keepAll is false here, so at most four friends are kept.
						fillTopics(recoverTopic, result.topItems, false);
						responseCode = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case -1:
					break;
				case -2:
					responseCode = -2;
					break;
				default:
					responseCode = 0;
					break;
				}
			} else {
				responseCode = -1;
			}
			
			// The callback runs on every path, failures included, and always gets a result object,
			// empty when nothing was filled.
			if (this.callback != null) {
				this.callback.onRecover(responseCode, result);
			}
		}

	}
	
	

	/**
	 * 查询工具栏恢复主题数据
	 * @param callback
	 */
	public static void queryRecoverList(ObterelProtocolManager.ObterelRecoverCallback callback) {
		// The header carries only account and login key; when no account is available both keep
		// their defaults.
		ClientInfo req = buildRequestHeader(false);
		SharkNetworkManager.getInstance().sendRequestWithCallback(7050, 0, req, new FlatTopicResp(), new RecoverQueryCallback(callback));
	}
	
	/**
	 * Appends one FlatTopicInfo to list only when at least one uninstalled app and at least one
	 * friend survive the loop; returns 0 in every case that completes.
	 */
	private static int fillTopics(FlatTopicResp tpl, List<BaseItemInfo> list, boolean keepAll) {
		FlatTopicInfo item = new FlatTopicInfo();
		item.title = tpl.topic.title;
		item.description = tpl.topic.description;
		item.topicId = tpl.topic.topicId;
		item.iconUrl = tpl.topic.iconUrl;

		List<FlatAppItem> appList = tpl.apps;
		List<FriendInfo> friendsTotal = new ArrayList<FriendInfo>();
		List<FlatAppInfo> apps = new ArrayList<FlatAppInfo>();

		for (FlatAppItem obj : appList) {
			FlatAppInfo app = toFlatApp(obj);
			// Null conversions and apps whose package is already installed are skipped and do not
			// count toward the cap.
			if (app != null && !SoftwareUtils.isPackageInstalled(AppContext.context, app.getPackageName())) {
				apps.add(app);
				// Only apps with flags 0 or 1 add friends; entries already in friendsTotal by
				// equals are not added again.
				if (app.flags == 0 || app.flags == 1) {
					for (FriendInfo f : app.friends) {
						if (!friendsTotal.contains(f))
							friendsTotal.add(f);
					}
				}

				// Kept apps are capped at 100; keeping the 100th ends the loop.
				if (apps.size() >= 100)
					break; // Does not exceed 100
			}
		}

		// A topic whose apps bring no friends is dropped entirely, even when apps remain.
		if (apps.size() > 0 && friendsTotal.size() > 0) {
			item.addFriends(pickFriends(friendsTotal, keepAll));
			item.apps = apps;

			list.add(item);
		}

		return 0;
	}
	
	/**
	 * Shuffle the friends and pick at most four of them, unless all are to be kept
	 * @param friendsTotal
	 * @param keepAll
	 * @return
	 */
	private static List<FriendInfo> pickFriends(
			List<FriendInfo> friendsTotal, boolean keepAll) {
		// With keepAll, or with a null or empty list, the same list object is returned unchanged.
		if (keepAll || friendsTotal == null || friendsTotal.size() <= 0) {
			return friendsTotal;
		}

		// Shuffles the caller's list in place. Example: six friends, one with uin 0, give the
		// first four valid ones in shuffled order; with only three valid, all three are returned.
		Collections.shuffle(friendsTotal);
		List<FriendInfo> finalList = new ArrayList<FriendInfo>();
		for (FriendInfo friend : friendsTotal) {
			if (!finalList.contains(friend) && friend.uin > 0) {
				finalList.add(friend);
				if (finalList.size() >= 4)
					break;
			}
		}

		return finalList;
	}
	

	/**
	 * Data is converted to FlatApp model object
	 * 
	 * @param item
	 * @return
	 */
	private static FlatAppInfo toFlatApp(FlatAppItem item) {
		// Null input gives null; any other item gives a FlatAppInfo, whose app stays unset when
		// appInfo is null.
		if (item == null)
			return null;

		FlatAppInfo ret = new FlatAppInfo();
		if (item.appInfo != null) {

			RcmAppInfo rcmItem = new RcmAppInfo();

			rcmItem.name = item.appInfo.name;
			rcmItem.iconUrl = item.appInfo.iconUrl;
			rcmItem.appId = item.appInfo.appId;
			rcmItem.certSignature = item.appInfo.certSignature;
			// Average rating: scoreSum 45 over scoreCount 10 gives 4.5; a zero count gives 0
			// instead of dividing by zero.
			rcmItem.score = item.appInfo.scoreCount != 0 ? item.appInfo.scoreSum * 1.0f / item.appInfo.scoreCount : 0f;
			rcmItem.summary = String.valueOf(item.appInfo.summary);
			// Thumbnails are used only when screenshotUrls is null; an empty screenshot list still
			// wins.
			if(item.appInfo.screenshotUrls != null) {
				rcmItem.screenshotUrls = item.appInfo.screenshotUrls;
			} else if (item.appInfo.thumbnailUrls != null) {
				rcmItem.screenshotUrls = item.appInfo.thumbnailUrls;
			}
			rcmItem.fileSize = item.appInfo.fileSize;
			if (item.appInfo.packageInfo != null) {
				rcmItem.versionName = item.appInfo.packageInfo.versionName;
				rcmItem.md5 = String.valueOf(item.appInfo.packageInfo.md5);

				// The package's name fills in only when the app info's name is blank.
				if (StringUtil.isBlank(rcmItem.name))
					rcmItem.name = item.appInfo.packageInfo.name;
				
				rcmItem.packageName = item.appInfo.packageInfo.packageName;
				rcmItem.apkUrl = item.appInfo.packageInfo.apkUrl;

			}
			
			rcmItem.permissions = new ArrayList<String>();
			if(!TextUtils.isEmpty(item.appInfo.permission))
				rcmItem.permissions.add(item.appInfo.permission);
			
			// flags 0 or 1 give 1; any other value, e.g. 3, gives 0 and is then raised to 2, so
			// versionCode is always 1 or 2.
			rcmItem.versionCode = item.flags == 0 || item.flags == 1 ? 1 : 0;
			if(rcmItem.versionCode == 0)
				rcmItem.versionCode = 2;
			
			ret.app = rcmItem;
		}

		// Null friend entries are skipped; with no friends array ret.friends keeps its default.
		if (item.friends != null) {
			List<FriendInfo> friends = new ArrayList<FriendInfo>();
			for (FriendItem f : item.friends) {
				if (f != null) {
					FriendInfo fInfor = new FriendInfo();
					fInfor.name =  f.name;
					fInfor.avatarUrl = f.avatarUrl;
					fInfor.uin = f.uin;
					fInfor.affinity = f.affinity;
					fInfor.signature = f.signature;

					friends.add(fInfor);
				}
			}

			ret.friends = friends;
		}
		
		ret.flags = item.flags;

		return ret;
	}

	
	/**
	 * If the provider returns no account, the request goes out without account or login key.
	 */
	private static ClientInfo buildRequestHeader(boolean requestNecessaryTopic) {
		ClientInfo req = new ClientInfo();
		
		AccountInfoApi accInfo = AccountApiProvider.getAccount();
		if (accInfo != null) {
			req.account = accInfo.getAccount();
			req.loginKey = accInfo.getLoginKey();
		}

		return req;
	}
	
}
