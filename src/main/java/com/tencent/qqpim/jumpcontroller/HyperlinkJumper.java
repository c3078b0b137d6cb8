/*
 * Turns an incoming link URI into an in-app action. handleUri looks up the host in JumpFuncModel,
 * parses the query into a key/value map and passes that map to one handler per jump type. A
 * handler may open a web view, start an activity from decoded parameters, start a download or
 * share a web page. Most handlers read a "p" value that is hex text of Base64 of UTF-8 text and
 * decode it in that order before using it. A handler that returns false or throws makes handleUri
 * open the home activity instead, and PackContactStats counters are bumped at entry and on failure
 * paths.
 */
package com.tencent.qqpim.jumpcontroller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.common.webview.TrustedHostChecker;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import app.util.AppInfo;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.ui.components.UpdateNotification;
import app.util.Md5Utils;
import app.ui.util.MiuiJumpUtil;
import com.tencent.belnonor.ui.util.WeChatShareUtil;
import com.tencent.qqpim.ui.wapview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.webview.SecureWebViewActivity;
import com.tencent.wscl.wslib.platform.Base64Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class HyperlinkJumper {
	private static final String TAG = HyperlinkJumper.class.getSimpleName();
	
	/**
	 * Returns false only when uri is null; otherwise the result is true, either from a handler
	 * that succeeded or from the home-screen fallback.
	 */
	public static boolean handleUri(Uri uri) {
		boolean bJumpSucc = false;
		PackContactStats.reportUsage1();
		if (null != uri) {
			// 毫无疑问，解析URI必然先找到host类型，然后再看是否带有参数
			//例如qqpim://weixin/share?p=XXXXX@358ddwfik;
			String uriHost = uri.getHost();
			// Without a host there is nothing to match against a jump type, so the home screen is
			// shown directly.
			if (TextUtils.isEmpty(uriHost)) {
				PackContactStats.reportUsage5();
				jumpToDefaultActivity();
				bJumpSucc = true;
			} else {
				// A null result means the host text is not one of the jump targets JumpFuncModel
				// knows.
				JumpType type = JumpFuncModel.getJumpType(uriHost);
				if (type == null) {
					PackContactStats.reportUsage5();
					jumpToDefaultActivity();
					bJumpSucc = true;
				} else {
					Logger.d(TAG, "handleHyperlink() host = " + uriHost);
					Map<String, String> keyValue = parseUriParams(uri);
					Logger.d(TAG, "jumpToActivityFromHyperlink() keyValue = "+ keyValue);
					// Handlers can throw on malformed input such as text that does not decode.
					// Both catch blocks only count and log and leave bJumpSucc false, so the
					// fallback below still runs.
					try {
					switch (type)
					{
					case share:
						bJumpSucc = handleShareMessage(keyValue);
						break;
					case weburl:
						bJumpSucc = openEncodedWebUrl(keyValue);
						break;
					case activity:
						bJumpSucc = jumpToActivityFromParams(keyValue);
						break;
					case doctor:
						bJumpSucc = jumpToActivityByName(keyValue, DoctorDetectNewActivity.class.getName());
						break;
					case urlShare:
						bJumpSucc = openWebViewWithParams(keyValue);
					    break;
					case url:
						bJumpSucc = openWebViewUrl(keyValue);
						break;
					case downloadUrl:
						bJumpSucc = startUrlDownload(keyValue);
					    break;
					case url_secure:
						bJumpSucc = openSecureWebView(keyValue);
						break;
					}
			
					}catch (Exception e) {
						PackContactStats.reportUsage5();
						e.printStackTrace();
					}catch (Throwable e) {
						PackContactStats.reportUsage5();
						e.printStackTrace();
					}
					// Covers every handler that returned false or threw: the user lands on the
					// home screen and the caller still sees success.
					if (!bJumpSucc) {
						PackContactStats.reportUsage5();
						jumpToDefaultActivity();
						bJumpSucc = true;
					}
					
				}
			}
		} else {
			PackContactStats.reportUsage5();
		}
		return bJumpSucc;
	}
	/* 
	 * 打开安全网页
	 */
	public static boolean openSecureWebView(Map<String, String> keyValue)
	{
		PackContactStats.reportUsage1();
		if (null == keyValue) {
			PackContactStats.reportUsage5();
			return false;
		}
		boolean bJumpSucc = false;
		String url =  keyValue.get("p");
		if (!TextUtils.isEmpty(url)) {
			// The order matters: "p" is hex text whose bytes are Base64 text whose decoded bytes
			// are the UTF-8 URL, so each step undoes one layer.
			byte[] encryBts = Md5Utils.fromHex(url);
			byte[] base64 = Base64Util.decode(encryBts);
			try{
				url =  new String(base64, "UTF-8");
			}catch(UnsupportedEncodingException e){
				PackContactStats.reportUsage5();
				e.printStackTrace();
			}
			Logger.i(TAG, "urlString:" + url);
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			Bundle bundle = new Bundle();
			bundle.putString( "EXTRA_URL",  url);
			Intent intent = new Intent(ContextHolder.context, SecureWebViewActivity.class);
			intent.putExtras(bundle);
			// Android requires FLAG_ACTIVITY_NEW_TASK when starting from a context that is not an
			// Activity. CLEAR_TOP removes activities above an existing instance of the target.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ContextHolder.context.startActivity(intent);
			bJumpSucc = true;
		}
		else {
			PackContactStats.reportUsage5();
		}
		return bJumpSucc;
	}
	
	/* 
	 * 打开工具网页
	 */
	private static boolean openWebViewWithParams(Map<String, String> keyValue)
	{
		// Decodes "p" like openWebViewUrl, then parses the decoded text itself as ampersand
		// parameters, each of which becomes a string extra for BelnoNorWebViewActivity. Returns
		// false when the map or "p" is missing or when parsing yields null.
		PackContactStats.reportUsage4();
		
		if (null == keyValue) {
			PackContactStats.reportUsage5();
			return false;
		}
		boolean bJumpSucc = false;
		String url =  keyValue.get("p");
		
		if (!TextUtils.isEmpty(url)) {
			byte[] encryBts = Md5Utils.fromHex(url);
			byte[] base64 = Base64Util.decode(encryBts);
			try{
				url =  new String(base64, "UTF-8");
			}catch(UnsupportedEncodingException e){
				PackContactStats.reportUsage5();
				e.printStackTrace();
			}
			Map<String, String> ampParams = JumpUriUtil.parseAmpParams(url);
			if (ampParams == null) {
				PackContactStats.reportUsage5();
				return false;
			}
			Bundle bundle = new Bundle();
			 for (Map.Entry<String, String> entry : ampParams.entrySet()) {
		            if (entry == null) {
		                continue;
		            }
		            String curKey = entry.getKey();
		            String curValue = entry.getValue();
		            // Pairs with a null key or value are dropped, so only complete pairs reach the
		            // bundle.
		            if (curKey == null || curValue == null) {
		                continue;
		            }
		            bundle.putString(curKey, curValue);
			 }
			 // These two flags are set after the loop, so they override any "show_more" or
			 // "jsenabled" carried in the decoded parameters.
			 bundle.putBoolean("show_more",  true);
			 bundle.putBoolean("jsenabled",false);
			Intent intent = new Intent(ContextHolder.context, BelnoNorWebViewActivity.class);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ContextHolder.context.startActivity(intent);
			bJumpSucc = true;
			
		}
		else {
			PackContactStats.reportUsage5();
		}
		return bJumpSucc;
	}
	
	
	/**
	 * 根据类名jump到Activity
	 */
	private static boolean jumpToActivityByName(Map<String,String> keyValue, String className) {
		// Resolves the name through loadClassByName, which rejects names outside its allowed set.
		// For a rejected name or a missing class the home activity class is used, so an empty name
		// is the only case refused before the launch.
		PackContactStats.reportUsage1();
		if (TextUtils.isEmpty(className)) {
			PackContactStats.reportUsage5();
			return false;
		}
		Logger.d(TAG, "jumpToActivity()");
		Class<?> clazz = loadClassByName(className);
		if (clazz == null) {
			clazz = MiuiJumpUtil.getHomeActivityClass();
		}
		return jumpToActivity2(keyValue, clazz);
	}
	/**
	 * 根据解析出来的参数来启动对应的Activity
	 */
	private static boolean jumpToActivity2(Map<String, String> keyValue,
			Class<?> clazz) {
		// Builds an explicit intent for clazz and copies the map into it. Returns false when clazz
		// is null or when building or starting the intent throws.
		boolean bJumpSucc = false;
		if (null != clazz) {

			Logger.d(TAG, "jumpToActivity()");
			try {
			Intent intent = new Intent();
			intent.setClass(ContextHolder.context, clazz);
			
			// Every launch through this path carries this fixed marker extra, including
			// home-screen fallbacks with a null map.
			intent.putExtra("jump_from_out_key","jump_from_out_val" );
			if(keyValue != null && keyValue.size() > 0) {
				for (Map.Entry<String, String> entry : keyValue.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					// An entry with an empty key or value is skipped entirely, so "flag=" adds
					// nothing to the intent.
					if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
						continue;
					}
                                      // uri参数时解析成android标准Intent.Data
					if (key.equals("uri_param")) {
						if (value != null) {
							intent.setData(Uri.parse(value));
						}
						continue;
					}
                                     // action参数时解析成android标准Intent.Action
					else if (key.equals("action")) {
						intent.setAction(value);
						continue;
					}
					
					// Values are typed by their content. "true" and "false" become booleans, text
					// accepted by JumpUriUtil.isNumeric becomes an int, and anything else stays a
					// string. For example count=3, on=true and name=a give an int 3, a boolean
					// true and the string "a". If parseInt throws, the catch below returns false.
					if (value.equals("true")) {
						intent.putExtra(key, true);
					} else if (value.equals("false")) {
						intent.putExtra(key, false);
					} else if (JumpUriUtil.isNumeric(value)) {
						intent.putExtra(key, Integer.parseInt(value));
					} else {
						intent.putExtra(key, value);
					}
				}
			}
			// setFlags first replaces any flags, then NEW_TASK is added. NEW_TASK is needed
			// because starting from a non-Activity context requires it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ContextHolder.context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			bJumpSucc = true;
		
		}
		return bJumpSucc;
	}
	/**
	 * 打开网页
	 */
	private static boolean openWebViewUrl(Map<String, String> keyValue)
	{
		// Decodes "p" as hex, Base64 and UTF-8, then opens BelnoNorWebViewActivity at that URL
		// with "jsenabled" true and "show_more" false. Returns false for a null map or an empty
		// "p".
		PackContactStats.reportUsage1();
		if (null == keyValue) {
			PackContactStats.reportUsage5();
			return false;
		}
		boolean bJumpSucc = false;
		String url =  keyValue.get("p");
		if (!TextUtils.isEmpty(url)) {
			byte[] encryBts = Md5Utils.fromHex(url);
			byte[] base64 = Base64Util.decode(encryBts);
			try{
				url =  new String(base64, "UTF-8");
			}catch(UnsupportedEncodingException e){
				PackContactStats.reportUsage5();
				e.printStackTrace();
			}
			Logger.i(TAG, "urlString:" + url);
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			Bundle bundle = new Bundle();
			bundle.putString( "url",  url);
			bundle.putBoolean("show_more",  false);
			bundle.putBoolean("jsenabled",true);
			Intent intent = new Intent(ContextHolder.context, BelnoNorWebViewActivity.class);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ContextHolder.context.startActivity(intent);
			bJumpSucc = true;
			
		}
		else {
			PackContactStats.reportUsage5();
		}
		return bJumpSucc;
	}
	
	/**
	 * 下载应用
	 */
	private static boolean startUrlDownload(Map<String, String> keyValue) {
		// Decodes "p" into a download URL and passes it to UpdateNotification. Returns false for a
		// null or empty map or an empty "p".
		boolean bJumpSucc = false;
		if(keyValue != null && keyValue.size() > 0) {
			String url =  keyValue.get("p");
			if (!TextUtils.isEmpty(url)) {
				byte[] encryBts = Md5Utils.fromHex(url);
				byte[] base64 = Base64Util.decode(encryBts);
				try{
					url =  new String(base64, "UTF-8");
				}catch(UnsupportedEncodingException e){
					PackContactStats.reportUsage5();
					e.printStackTrace();
				}
				Logger.i(TAG, "urlString:" + url);
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				// If a download is already running, no second one starts, yet the method still
				// returns true, so handleUri does not fall back to the home screen.
				if(!UpdateNotification.downloading.get()){
					UpdateNotification notification = new UpdateNotification();
					notification.showDownloadNotification(url, true);
				}
				bJumpSucc = true;
			}
			else {
				PackContactStats.reportUsage5();
			}
		}
		else {
			PackContactStats.reportUsage5();
		}
		return bJumpSucc;
	}
	
	
	/**
	 * 跳转首页，用于默认兜底操作
	 */
	public static void jumpToDefaultActivity() {
		// Reuses the class-name path with a null map, so the home activity gets only the fixed
		// marker extra. If loadClassByName rejects this name, jumpToActivityByName falls back to
		// the same home class anyway.
		Class<?> targetClass = MiuiJumpUtil.getHomeActivityClass();
		String targetActivityName  = targetClass.getName();
		jumpToActivityByName(null, targetActivityName);
	}

	/**
	 * 启动Activity
	 */
	private static boolean jumpToActivityFromParams(Map<String, String> keyValue) throws Exception, Throwable
	{
		// Expects "p" to decode to ampersand parameters that name an activity and its extras. An
		// empty "p" or empty decoded text opens the home screen and returns true; an
		// UnsupportedEncodingException opens it and returns false.
		PackContactStats.reportUsage4();
		String param = keyValue.get("p");
		if (!TextUtils.isEmpty(param)) {
			byte[] encryBts = Md5Utils.fromHex(param);
			byte[] base64 = Base64Util.decode(encryBts);
			try{
				param =  new String(base64, "UTF-8");
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				PackContactStats.reportUsage5();
				jumpToDefaultActivity();
				return false;
			}
		} else {
			PackContactStats.reportUsage5();
			jumpToDefaultActivity();
			return true;
		}
		if (TextUtils.isEmpty(param)) {
			PackContactStats.reportUsage5();
			jumpToDefaultActivity();
			return true;
		}
		Logger.i(TAG, "param = " + param);
		Map<String, String> ampHyperlinkParams = JumpUriUtil.parseAmpParams(param);
		// With no parsed parameters the home activity is started, its launch result is ignored and
		// true is reported.
		if (ampHyperlinkParams == null || ampHyperlinkParams.size() == 0) {
                     // 默认跳转到首页
			String targetActivityName = MiuiJumpUtil.getHomeActivityClass().getCanonicalName(); 
			   jumpToActivityByName(ampHyperlinkParams, targetActivityName);
			   return true;
		}
		// 处理activity执行流
		String targetActivityName = MiuiJumpUtil.getHomeActivityClass().getCanonicalName(); //首页
		// "activityname" picks the target. A short name accepted by
		// JumpUriUtil.hasFullActivityName is expanded, and a name already among JumpFuncModel's
		// activity names is kept. Any other name becomes null, which makes jumpToActivityByName
		// return false so handleUri shows the home screen; an empty value gives the same result.
		if (ampHyperlinkParams.get("activityname") != null) {
			targetActivityName = ampHyperlinkParams.get("activityname");
			if (!TextUtils.isEmpty(targetActivityName)) {
				if (JumpUriUtil.hasFullActivityName(targetActivityName)) {
					targetActivityName = JumpUriUtil.getFullActivityName(targetActivityName);
				} else if (!JumpFuncModel.getActivityNames().containsValue(targetActivityName)) {
					targetActivityName = null;
				}
			}
			// Removes the routing key so jumpToActivity2 does not copy it into the intent as an
			// extra.
			ampHyperlinkParams.remove("activityname");
		}
		return jumpToActivityByName(ampHyperlinkParams, targetActivityName);
	}
	
	/**
	 * Uses only the keys of params. Incoming values are ignored: each recognised key (platform,
	 * loginkey, type, m, imei, ver, sid, matched case-insensitively) is refilled from device or
	 * account data, and unknown keys are dropped. Every pair starts with "&", so the parsed keys
	 * platform and ver give "&platform=android&ver=" followed by the app version, in the map's
	 * iteration order. Returns "" when nothing parses or no key is recognised.
	 */
	public static String buildQueryParams(String params) {
	    String builderParams = "";
	    String returnVal = "";
        Map<String, String> ampParams = JumpUriUtil.parseAmpParams(params);
        if (ampParams == null || ampParams.size() == 0) {
            return returnVal;
        }
        for (Map.Entry<String, String> entry : ampParams.entrySet()) {
            String key = entry.getKey();
            Logger.e(TAG, "key = "+key);
            if (!TextUtils.isEmpty(key)) {
                if(key.equalsIgnoreCase("platform")) {
                    builderParams += "&"+key +"="+"android";
                }
                else if(key.equalsIgnoreCase("loginkey")) {
                    String loginkey =  AccountInfoFactory.getAccountInfo().getLoginKey(); 
                    Logger.e(TAG, "loginkey empty:"+TextUtils.isEmpty(loginkey));
                    if(!TextUtils .isEmpty(loginkey)) {
                        builderParams += "&"+key +"="+loginkey;
                    }
                    else {
                        builderParams += "&"+key +"="+"";
                    }
                }
                else if(key.equalsIgnoreCase("type")) {
                    // Account type 1 maps to "uin" and type 2 to "mobile". Any other type still
                    // emits the key, with an empty value.
                    if(AccountInfoFactory.getAccountInfo().getAccountType() == 1) {
                        builderParams += "&"+key +"="+"uin";
                    }
                    else if( AccountInfoFactory.getAccountInfo().getAccountType() == 2) {
                        builderParams += "&"+key +"="+"mobile";
                    }
                    else {
                        builderParams += "&"+key +"="+"";
                    }
                }
                else if(key.equalsIgnoreCase("m")){
                    // The account number is sent only for account types 1 and 2; other types get
                    // an empty "m".
                    if(AccountInfoFactory.getAccountInfo().getAccountType() == 2||AccountInfoFactory.getAccountInfo().getAccountType() == 1) {
                        String no =  AccountInfoFactory.getAccountInfo().getAccount(); 
                        Logger.e(TAG, "no:"+no);
                        if(!TextUtils .isEmpty(no)) {
                            builderParams += "&"+key +"="+no;
                        }
                        else {
                            builderParams += "&"+key +"="+"";
                        }
                    }
                    else {
                        builderParams += "&"+key +"="+"";
                    }
                }
                else if(key.equalsIgnoreCase("imei")){
                       String imei =  ImeiUtil.getImei();
                     if(!TextUtils .isEmpty(imei)) {
                        builderParams += "&"+key +"="+imei;
                    }
                    else {
                        builderParams += "&"+key +"="+"";
                    }
                }
                else if(key.equalsIgnoreCase("ver")){
                    String ver =  AppInfo.getFullVersion(ContextHolder.context);
                    if(!TextUtils .isEmpty(ver)) {
                       builderParams += "&"+key +"="+ver;
                   }
                   else {
                       builderParams += "&"+key +"="+"";
                   }
               }
                else if(key.equalsIgnoreCase("sid")) {
                    // Both branches append the key with an empty value, so "sid" is always sent
                    // empty.
                    if(!TextUtils.isEmpty("")) {
                        builderParams += "&"+key +"="+"";
                    }
                    else {
                        builderParams += "&"+key +"="+"";
                    }
                }
            }
            
        }
        

        returnVal = builderParams;
        return returnVal;
        
    }
	
	/**
	 * Opens the "url" parameter in BelnoNorWebViewActivity after rewriting its query. The part
	 * after "?" is decoded from hex and Base64, its keys are refilled by buildQueryParams, and the
	 * result is re-encoded as Base64 then hex under a single "p". A URL with no host, or one that
	 * fails TrustedHostChecker, is not opened, yet true is returned, so handleUri shows no home
	 * screen.
	 */
	private static boolean openEncodedWebUrl(Map<String, String> keyValue) throws Exception {
		PackContactStats.reportUsage3();
		String param = keyValue.get("url");
		if (TextUtils.isEmpty(param)) {
			PackContactStats.reportUsage5();
			return false;
		}
		Logger.i(TAG, "param:" + param);
		// The value arrives percent-encoded, so it is decoded before the host check and the "?"
		// split; URLDecoder also turns "+" into a space.
		param = URLDecoder.decode(param, "UTF-8");
		Uri uri = Uri.parse(param);
		if (uri.getHost() == null || !TrustedHostChecker.isTrustedHost(param)) {
			return  true;
		}
		String url = param;
		String query = "";
		int index1 = param.indexOf("?");
		if (index1 != -1 && index1 != param.length() - 1) {
			url = param.substring(0, index1);
			String q = param.substring(index1 + 1);
			byte[] encryBts = Md5Utils.fromHex(q);
			byte[] base64 = Base64Util.decode(encryBts);
			try{
				q =  new String(base64, "UTF-8");
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			query = buildQueryParams(q);
		}
        Logger.i(TAG, "url = " + url);
        Logger.i(TAG, "query length:" + query.length());
		if (!TextUtils.isEmpty(query)) {
			try {
				// Drops the leading "&" that buildQueryParams puts before the first pair, so
				// "&platform=android" is encoded as "platform=android".
				query = query.substring(1);
				Logger.e(TAG, "query length:" + query.length());
	            byte[] encryBts = Base64Util.encode(query.getBytes("UTF-8"));
	            query = Md5Utils.toHex(encryBts);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Avoids a doubled "?" when the URL kept its trailing one from the split above.
		if (url.charAt(url.length()-1) == '?') {
			url = url + "p="+query;
		} else {
			url = url + "?p="+query;
		}
		Logger.i(TAG, "url:" + url);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("show_more", false);
		bundle.putBoolean("jsenabled",true);
        Intent intent = new Intent(ContextHolder.context, BelnoNorWebViewActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ContextHolder.context.startActivity(intent);
		return true;
	}
	
	/**
	 * 分享到微信
	 */
	private static boolean handleShareMessage(Map<String, String> keyValue) throws Exception, Throwable
	{
		// Decodes "p" like the other handlers and splits it on "@@" into exactly six fields:
		// activity index, title, description, image URL, a flag where "1" means share to a friend,
		// and the page URL, e.g. "a@@t@@d@@i@@1@@u". Any other count returns false without
		// sharing. String.split drops trailing empty strings, so an empty last field gives fewer
		// than six parts and is rejected.
		PackContactStats.reportUsage2();
		boolean bJumpSucc = false;
		String param = keyValue.get("p");
		if (TextUtils.isEmpty(param)) {
			PackContactStats.reportUsage5();
			return false;
		}
		byte[] encryBts = Md5Utils.fromHex(param);
		byte[] base64 = Base64Util.decode(encryBts);
		try{
			param =  new String(base64, "UTF-8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		Logger.d(TAG, param);
		String[] share_param_array = param.split("@@");
		if(share_param_array != null && share_param_array.length == 6) {
			String activty_index = share_param_array[0];
			String title = share_param_array[1];
			String desc = share_param_array[2];
			String imgUrl = share_param_array[3];
			boolean isShareToFriend  = false;
			if(share_param_array[4].equals("1")) {
				isShareToFriend = true;
			}
			String url = share_param_array[5];
			Logger.d(TAG, activty_index);
			Logger.d(TAG, title);
			Logger.d(TAG, desc);
			Logger.d(TAG, imgUrl);
			Logger.d(TAG, "isShareToFriend"+ isShareToFriend);
			Logger.d(TAG, url);
			// JumpFuncModel gives a pair of stat ids for the activity index. first is counted for
			// friend shares and second otherwise; a null pair skips counting but the share still
			// goes ahead.
			IntPair perfIndexPair = JumpFuncModel.getJumpParams(activty_index);
            if(perfIndexPair != null) {
                if(isShareToFriend) {
                    PerfStatsDelegate.recordCount(perfIndexPair.first);
                }
                else {
                    PerfStatsDelegate.recordCount(perfIndexPair.second);
                }                
            }
			WeChatShareUtil.shareWebpage(isShareToFriend, title, desc, imgUrl, url, activty_index);
			bJumpSucc = true;

		}
		return bJumpSucc;
	}
	
	/**
	 * 解析Uri中携带的参数
	 */
	private static Map<String, String> parseUriParams(Uri uri) {
		// Uri.getQuery returns the already-decoded query. With no query the empty map is returned;
		// otherwise the result is whatever JumpUriUtil.parseAmpParams yields for that text.
		Map<String, String> keyValue = new HashMap<String, String>();
		String queryString = uri.getQuery();
		if (!TextUtils.isEmpty(queryString)) {
			Logger.d(TAG, "parseUri() query != null");
			keyValue = JumpUriUtil.parseAmpParams(queryString);
		} else {
			Logger.d(TAG, "parseUri() query = null");
		}
		Logger.d(TAG, "parseUri() keyValue = " + keyValue);
		return keyValue;
	}
	
	/**
     * 加载Class对象
     * 
     * @param className 要加载的类名
     * @return Class对象
     */
	private static Class<?> loadClassByName(String className) {
		// Loads a class only when its name contains the app's own package prefix or equals
		// DoctorDetectNewActivity's name. Any other name, or a class that fails to load, yields
		// null, which jumpToActivityByName replaces with the home activity.
		Class<?> clazz = null;
		if (!TextUtils.isEmpty(className) && (className.contains("com.tencent.qqpim")
				|| DoctorDetectNewActivity.class.getName().equals(className))) {
			try {
				clazz = Class.forName(className);
			} catch (ClassNotFoundException e) {
				Logger.e(TAG, "getClassObject() ClassNotFoundException");
				e.printStackTrace();
			}
		}
		return clazz;
	}
	
	   /**
     * 跳到通讯大师
     */
    public static void jumpToQQSecure(Context context) {
        // Starts another installed app through its launch intent. Does nothing when context is
        // null or the package has no launch intent, for instance when it is not installed.
        Logger.i(TAG, "jumpToQQSecuePrivateSms()");
        if (null == context) {
            return;
        }

        // 启动QQ通讯大师首页
        String packageName = "com.tencent.qqpimsecure";
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (null == intent) {
            return;
        }

        // 将启动入口标识qqpim写入Intent
        intent.putExtra("platform_Id", "belnonor");
        intent.putExtra("dest_view", 0x870021);
        intent.putExtra("91ZKFQ", true);
        intent.putExtra("AqSwLA", true);
        // setFlags replaces the flags the launch intent came with, so only NEW_TASK and
        // MULTIPLE_TASK remain.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }

}
