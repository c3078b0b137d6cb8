package com.tencent.belnonor.jumpcontroller;

import app.AppContext;
import app.sync2.ResultCard;
import app.util.Md5Utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.common.galrodor.business.generalnotification.GeneralNotification;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Only static methods; it keeps no state of its own.
 */
public final class JumpRouter
{
	/**
	 * Returns true only when JumpEntryController.handleHyperlink2 does. A null URI from
	 * buildActivityUri reports exit, opens the default activity and returns false, and any
	 * exception is printed and also gives false.
	 */
	public static boolean jumpToModel(String modelName, String modelId, String action, String jumpFrom)
	{
		try
		{
			Uri uri = JumpUriBuilder.buildActivityUri(modelName, modelId, action);
			if (null == uri)
			{
				JumpStatReporter.reportExit();
				JumpEntryController.jumpToDefaultActivity();
				return false;
			}
			else
			{
				return JumpEntryController.handleHyperlink2(modelName, uri, jumpFrom);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	/**
	 * Joins the model parameters and jumps to the model.
	 * @param modelName
	 * @param modelParams
	 * @param action
	 * @param jumpFrom
	 */
	public static void jumpWithParams(String modelName, Map<String, String> modelParams, String action, String jumpFrom)
	{
		if (TextUtils.isEmpty(modelName))
		{
			JumpStatReporter.reportExit();
			JumpStatReporter.reportEntry();
			return;
		}
		
		String params = null;
		// A null or empty map leaves params null. Otherwise the string joined by
		// joinSemicolonParams is passed as jumpToModel's modelId. The boolean that jumpToModel
		// returns is dropped, so callers of this method cannot tell whether the jump happened.
		if (modelParams != null && modelParams.size() > 0)
		{
			params = JumpUriBuilder.joinSemicolonParams(modelParams);
		}
		
		jumpToModel(modelName, params, action, jumpFrom);
	}
	
	public static void jumpToDownloadCenter(String modelName,
			Map<String, String> downloadParams, String jumpFrom) {
		// Here modelName is the download URL itself, not a model short name. A null map or an
		// empty name logs an error and returns without any JumpStatReporter call.
		if ((downloadParams == null) || TextUtils.isEmpty(modelName)) {
			FileLog.logError("JumpActivityEntry",
					"JumpActivityEntry jumpToDownloadCenter downloadParams == null");
			return;
		}

		try {
			DownloadItem downloadItem = new DownloadItem();
			// Keys absent from the map leave the matching field null. Note that versionName fills
			// pageTitle.
			downloadItem.iconUrl = downloadParams.get("logoUrl");
			downloadItem.pageTitle = downloadParams.get("versionName");
			downloadItem.appName = downloadParams.get("appName");
			downloadItem.downloadUrl = modelName;

			// An exact match against GeneralNotification's canonical name selects the notification
			// scene and recover mode. Any other jumpFrom, null included, gets OTHER and MAINUI.
			if (GeneralNotification.class.getCanonicalName().equals(jumpFrom)) {
				downloadItem.scene = DownloadScene.GENERAL_NOTIFICATION;
				downloadItem.recoverMode = ObterelEntryScene.GENERAL_NOTIFICATION;
			} else {
				downloadItem.scene = DownloadScene.OTHER;
				downloadItem.recoverMode = ObterelEntryScene.MAINUI;
			}

			// 不自动下载
			downloadItem.paused = true;

			List<DownloadItem> downloadItemList = new ArrayList<DownloadItem>();
			downloadItemList.add(downloadItem);
			// The single item is queued through retryAddDownloadTasks in a paused state. Any
			// Throwable, not only an Exception, is printed and swallowed.
			DownloadCenter.getInstance().retryAddDownloadTasks(downloadItemList);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static void jumpWithShare(ResultCard resultCard, String jumpFrom)
	{
		FileLog.logInfo("JumpActivityEntry", "jumpWeburlWithShare()");
		if (null == resultCard)
		{
			JumpStatReporter.reportExit();
			JumpStatReporter.reportEntry();
			return;
		}
		
		StringBuilder uriStrBuilder = new StringBuilder();
		uriStrBuilder.append("belnonor").append("://")
			.append("urlShare")
			.append("?").append("p").append("=");
		
		StringBuilder params = new StringBuilder();
		params.append("title").append("=").append(resultCard.styledText)
			.append("&")
			.append("url").append("=").append(resultCard.info);
		if (resultCard.listener != null) {
			params.append("&")
					.append("share_title").append("=")
					.append(resultCard.listener.shareTitle)
					.append("&").append("share_descriptor").append("=")
					.append(resultCard.listener.shareDesc)
					.append("&").append("icon_url").append("=")
					.append(resultCard.listener.shareIcon)
					.append("&").append("share_url").append("=")
					.append(resultCard.listener.shareUrl);
		}
		
		// getBytes() uses the platform default charset. The encrypted bytes are then written as
		// hex, so the p value holds only hex digits.
		byte[] bytes = EncryptTool.encryptBytesWithDefaultKey(params.toString().getBytes());
		if (null == bytes)
		{
			JumpStatReporter.reportExit();
			JumpStatReporter.reportEntry();
			return;
		}
		
		String str = Md5Utils.toHex(bytes);
		uriStrBuilder.append(str);
		String uriStr = uriStrBuilder.toString();
		FileLog.logInfo("JumpActivityEntry", "args = " + uriStr);
		Uri uri = Uri.parse(uriStr);
		if (null == uri)
		{
			JumpStatReporter.reportExit();
			JumpStatReporter.reportEntry();
			return;
		}
		
		JumpEntryController.handleUri(uri, jumpFrom);
	}
	
	public static void jumpToUrl(String url, String jumpFrom)
	{
		Uri uri = buildUrlUri(url);
		if (null == uri)
		{
			JumpStatReporter.reportExit();
			JumpStatReporter.reportEntry();
			return;
		}
		
		JumpEntryController.handleUri(uri, jumpFrom);
	}
	public static void jumpToWxUrl(String url, String jumpFrom) {
		// Unlike jumpToUrl, a null or empty URL returns here without any JumpStatReporter call.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		
		Uri uri = buildWxUrlUri(url);
		if (null == uri) {
			JumpStatReporter.reportExit();
			JumpStatReporter.reportEntry();
			return;
		}
		
		JumpEntryController.handleUri(uri, jumpFrom);
	}
	
	public static void jumpToSecureUrl(String url, String jumpFrom)
	{
		Uri uri = buildSecureUrlUri(url);
		if (null == uri)
		{
			JumpStatReporter.reportExit();
			JumpStatReporter.reportEntry();
			return;
		}
		JumpEntryController.handleUri(uri, jumpFrom);
	}
	
	public static void jumpToActivity(String activityName, Uri argsUri, String action, String jumpFrom)
	{
		if (TextUtils.isEmpty(activityName))
		{
			JumpStatReporter.reportExit();
			JumpStatReporter.reportEntry();
			return;
		}
		
		try
		{
			// 将短名转为全名
			String fullName = JumpUriBuilder.getFullActivityName(activityName);
			if (fullName == null)
			{
				JumpStatReporter.reportExit();
				JumpStatReporter.reportEntry();
				return;
			}
			
			StringBuilder schemeStrBuilder = new StringBuilder();
			// Builds a query-style string such as activityname=<full
			// name>&uri_param=<argsUri>&action=<action>, which buildSchemeUri then turns into the
			// target URI.
			schemeStrBuilder.append("activityname").append("=").append(fullName);
			
			// 把被启动的Activity的参数Uri作为参数传给目标Activity
			if (argsUri != null)
			{
				String argsStr = "uri_param=" + argsUri.toString();
				schemeStrBuilder.append("&").append(argsStr);
			}
			// 我们的模块如果有比较特色的入口，用指定的action来启动模块
			if (!TextUtils.isEmpty(action))
			{
				schemeStrBuilder.append("&").append("action").append("=").append(action);
			}
			// 用默认的action来启动模块
			else
			{
				// No separator is added before this string, so whatever buildActionParam returns
				// follows the previous field directly. A null result leaves the action out.
				String actionStr = JumpUriBuilder.buildActionParam(activityName);
				if (actionStr != null)
				{
					schemeStrBuilder.append(actionStr);
				}
			}
			
			// Of this method's three early exits, only this one also falls back to the default
			// activity; the empty-name and unknown-name exits only report.
			Uri targetUri = JumpUriBuilder.buildSchemeUri(schemeStrBuilder.toString());
			if (null == targetUri)
			{
				JumpStatReporter.reportExit();
				JumpStatReporter.reportEntry();
				JumpEntryController.jumpToDefaultActivity();
				return;
			}
			
			JumpEntryController.handleUri(targetUri, jumpFrom);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public static void jumpToShare(boolean isTimeLine, String title, String desc, String imageData, String customUrl, String jumpFrom)
	{
		FileLog.logInfo("JumpActivityEntry", "isTimeLine = " + isTimeLine);
		FileLog.logInfo("JumpActivityEntry", "title = " + title);
		FileLog.logInfo("JumpActivityEntry", "desc = " + desc);
		FileLog.logInfo("JumpActivityEntry", "imageData = " + imageData);
		FileLog.logInfo("JumpActivityEntry", "url = " + customUrl);
		StringBuilder uriStrBuilder = new StringBuilder();
		uriStrBuilder.append("belnonor").append("://")
				.append("share")
				.append("?").append("p").append("=");
		
		StringBuilder params = new StringBuilder();
		params.append("friend_map").append("@@")
				.append(title)
				.append("@@")
				.append(desc)
				.append("@@")
				.append(imageData);
		
		if (isTimeLine)
		{
			params.append("@@").append("1");
		}
		else
		{
			params.append("@@").append("0");
		}
		params.append("@@").append(customUrl);
		// The whole joined string goes through encodeParam before it is placed after p=. This
		// method has no JumpStatReporter path.
		uriStrBuilder.append(JumpUriBuilder.encodeParam(params.toString()));
		String uriStr = uriStrBuilder.toString();
		Uri uri = Uri.parse(uriStr);
		JumpEntryController.handleUri(uri, jumpFrom);
	}
	
	/**
	 * A null input or a null result from encodeParam gives null; otherwise the encoded URL becomes
	 * the p parameter under host url. buildWxUrlUri, buildSecureUrlUri and buildDownloadUrlUri
	 * follow the same steps with the hosts wxWap, url_secure and downloadUrl.
	 */
	public static Uri buildUrlUri(String url)
	{
		if (url == null)
		{
			return null;
		}
		
		String encryptStr = JumpUriBuilder.encodeParam(url);
		if (encryptStr == null)
		{
			return null;
		}
		else
		{
			return Uri.parse("belnonor://url?p=" + encryptStr);
		}
	}
	private static Uri buildWxUrlUri(String url) {
		if (url == null) {
			return null;
		}
		String encryptStr = JumpUriBuilder.encodeParam(url);
		if (encryptStr == null) {
			return null;
		} else {
			String uriString = "belnonor://wxWap?p=" + encryptStr;
			FileLog.logInfo("JumpActivityEntry", "composeUriOfWxUrl() uriString = " + uriString);
			return Uri.parse(uriString);
		}
	}
	
	private static Uri buildSecureUrlUri(String url)
	{
		if (url == null)
		{
			return null;
		}
		
		String encryptStr = JumpUriBuilder.encodeParam(url);
		if (encryptStr == null)
		{
			return null;
		}
		else
		{
			return Uri.parse("belnonor://url_secure?p=" + encryptStr);
		}
	}
	
	private static Uri buildDownloadUrlUri(String url)
	{
		if (url == null)
		{
			return null;
		}
		
		String encryptStr = JumpUriBuilder.encodeParam(url);
		if (encryptStr == null)
		{
			return null;
		}
		else
		{
			return Uri.parse("belnonor://downloadUrl?p=" + encryptStr);
		}
	}
	
	/**
	 * Returns null when no URI can be built, so callers must check. The intent opens
	 * BelnoNorEntryActivity with ACTION_VIEW, using AppContext.context.
	 */
	public static Intent createUrlIntent(String url)
	{
		Intent intent = new Intent();
		Uri uri = buildUrlUri(url);
		if (null == uri)
		{
			// The Intent builders report only exit on failure, while the jump methods report both
			// exit and entry.
			JumpStatReporter.reportExit();
			return null;
		}
		
		intent.setClass(AppContext.context, BelnoNorEntryActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		return intent;
	}

	/**
	 * 创建一个能够跳转QQPim模块的Intent
	 * @param modelName 模块名称
	 * @param args 传递给模块的字符串形式的参数，没有的话可以为空
	 */
	public static Intent createModelIntent(String modelName, String args)
	{
		// Only null is rejected here; an empty name is passed on, and buildActivityUri's result
		// decides. No action is passed, so args is the only extra input.
		if (modelName == null)
		{
			JumpStatReporter.reportExit();
			return null;
		}
		
		Intent intent = new Intent();
		FileLog.logDebug("JumpActivityEntry", "modelName = " + modelName);
		Uri uri = JumpUriBuilder.buildActivityUri(modelName, args, null);
		if (null == uri)
		{
			JumpStatReporter.reportExit();
			return null;
		}
		
		intent.setClass(AppContext.context, BelnoNorEntryActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		return intent;
	}
	
	/**
	 * Works like createUrlIntent, but buildDownloadUrlUri makes the URI, so its host is
	 * downloadUrl.
	 */
	public static Intent createDownloadUrlIntent(String url)
	{
		Intent intent = new Intent();
		Uri uri = buildDownloadUrlUri(url);
		if (null == uri)
		{
			JumpStatReporter.reportExit();
			return null;
		}
		
		intent.setClass(AppContext.context, BelnoNorEntryActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		return intent;
	}
}
