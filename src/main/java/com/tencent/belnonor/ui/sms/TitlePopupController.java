/*
 * Handles the title bar "more" menu. Each tap on an entry records a stat and opens the matching
 * screen; the ad entry first builds a web URL with an encoded query. showPopup creates the menu
 * with a shared click listener, and every click dismisses the current popup afterwards.
 */
package com.tencent.belnonor.ui.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.qqpim.cloud.command.BusinessActivityManager;
import com.tencent.belnonor.promotion.model.ActivityInfo;
import com.tencent.qqpim.jumpcontroller.HyperlinkJumper;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.ui.MoreDataSyncActivity;
import com.tencent.belnonor.ui.SettingActivity;
import com.tencent.qqpim.ui.SettingToolsActivity;
import com.tencent.qqpim.ui.components.MoreMenuPopup;
import com.tencent.belnonor.ui.util.ByteStringEncoder;
import com.tencent.qqpim.ui.util.FeedbackUtil;
import com.tencent.qqpim.ui.wapview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import java.io.UnsupportedEncodingException;

public class TitlePopupController {

	private final Context context;
	/**
	 * Holds the popup created by the most recent showPopup call. The click listener dismisses it,
	 * so showPopup must run before any click reaches the listener.
	 */
	private MoreMenuPopup popupWindow;

	public TitlePopupController(Context context) {
		this.context = context;
	}

	public void showPopup(boolean bShowDoctor) {
		// Each call builds a new popup and replaces the reference, so only the latest popup is
		// dismissed by clicks.
		popupWindow = new MoreMenuPopup(context, clickListener, bShowDoctor);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new Intent is made for each click, so no class or extras carry over from an
			// earlier tap.
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.pop_doctor_detect_relative: {
				PerfStatsDelegate.recordCount(30561);

				PerfStatsDelegate.recordCount(30656);
				it.setClass(context, DoctorDetectNewActivity.class);	/* 健康体检页面 */
				context.startActivity(it);
			}
				break;		
			case R.id.pop_ad_activity_relative: {
				PerfStatsDelegate.recordCount(30279);
				// Copies a stored preference value to a second key, only when the first key has a
				// value, before the web page opens.
				String adValue = PreferenceStore.getInstance().getString("IM_AD_AGE_JSLSDF_SF", null);
				if(adValue != null) {
					PreferenceStore.getInstance().putString("IM_AD_AGE_JSS_SDFD_DF", adValue);
				}
				// With no cached activity, the ad entry opens nothing, and the popup is still
				// dismissed.
				ActivityInfo activityInfo = BusinessActivityManager.getInstance().getCachedActivity();
				if(activityInfo != null) {
					// This break leaves the switch, not the method, so popupWindow.dismiss still
					// runs after the toast; toast duration 0 is Toast.LENGTH_SHORT.
					if(!NetworkUtil.isNetworkAvailable(context)) {
						Toast.makeText(context, R.string.synccontact_network_tips, 0).show();
						break;
					}
					String jumpUrl = buildUrlWithParams(activityInfo.url);
					Bundle bundle = new Bundle();
					bundle.putString("title", activityInfo.title);
					bundle.putString("url", jumpUrl);
					bundle.putBoolean("show_more", activityInfo.showMore);
					bundle.putBoolean("jsenabled", true);
					bundle.putString("share_title", activityInfo.shareTitle);
					bundle.putString("share_descriptor", activityInfo.shareDescriptor);
					bundle.putString("icon_url", activityInfo.iconUrl);
					bundle.putString("share_url", activityInfo.shareUrl);
					BelnoNorWebViewActivity.start(context, bundle);
				}
				break;		
			}
			case R.id.pop_acc_set_relative:
				PerfStatsDelegate.recordCount(30275);
				it.setClass(context, SettingActivity.class);	/* 通用设置 */
				context.startActivity(it);
				break;
			case R.id.pop_contact_manage_relative:
				PerfStatsDelegate.recordCount(30274);
				it.setClass(context, SettingToolsActivity.class);	/* 通讯录管理 */
				context.startActivity(it);
				break;
			case R.id.pop_feedback_relative:
				PerfStatsDelegate.recordCount(30276);
				FeedbackUtil.openFeedbackActivity(context);
				break;
			case R.id.pop_more_sync_relative:
				PerfStatsDelegate.recordCount(30282);
				Logger.e("TitlePopupCtrl", "我靠，跳转到更多界面了");
				it.setClass(context, MoreDataSyncActivity.class);
				context.startActivity(it);
				break;
			}
			// Runs for every id, including ids no case matches.
			popupWindow.dismiss();
		}
	};
	
	private String buildUrlWithParams(String url) {
		if(!TextUtils.isEmpty(url)) {
				int index = url.indexOf("?");
				String jumpUrl = url;
				String params = "";
				if(index != -1 && index != jumpUrl.length()-1) {
					jumpUrl = jumpUrl.substring(0, index);
					params = HyperlinkJumper.buildQueryParams(
							url.substring(index + 1));
				}
				if(!TextUtils.isEmpty(params)) {
					try {
						params = params.substring(1);
						Logger.e("TitlePopupCtrl", "query:" + params);
						// If UTF-8 encoding throws, params keeps the trimmed but unencoded text.
						params = ByteStringEncoder.encode(Base64Util.encode(
								params.getBytes("UTF-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// A URL with no '?' gets "?p=" added, so p is always the parameter added.
				if(jumpUrl.charAt(jumpUrl.length() -1 ) == '?') {
					jumpUrl = jumpUrl + "p=" + params;
				} else {
					jumpUrl = jumpUrl + "?p=" +  params;
				}
				return jumpUrl;
			}
		return url;
	}

}
