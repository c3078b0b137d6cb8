/*
 * Finishes a subscription after the response arrives, as a chain of callbacks.
 * performReportPushInfo checks the account against the request and the stored token, may open the
 * external app and report the openId. Only when that succeeds does performPushWXMPOneTimeMsg send
 * the one-time message. Each step reduces its outcome to resultSuccess, resultPending or
 * resultFailed. The chain ends in a WxGuideNotifier.notifyGuideComplete call: code 1 for pending,
 * 3 for a failure, and 0 when the push succeeds.
 */
package talvilor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.lorranix.LorraNixAccount;
import app.lorranix.LorraNixRequest;
import app.lorranix.LorraNixResponse;
import com.tencent.wscl.wslib.platform.Logger;

public class WxLorraNixRespHelper
{
	/**
	 * Internal codes for the report and push steps. They are separate from the LorraNixResponse
	 * codes 0, 1 and 3 passed to WxGuideNotifier.
	 */
	public static int resultSuccess = 0;
	public static int resultPending = 1;
	public static int resultFailed = 2;
	
	public interface ReportResultCallback
	{
		void onResult(int errCode);
	}
	
	public interface PushResultCallback
	{
		void onResult(int errCode);
	}
	
	public static void handleWxLorraNixResp(final Context context,
            final LorraNixAccount account,
            final LorraNixRequest request,
            String appId,
            String reserved,
            String templateId)
	{
		// first report the push info, then push the one-time message
		performReportPushInfo(context, account, request,  appId, reserved, new ReportResultCallback()
		{
			@Override
			public void onResult(int errCode)
			{
				Logger.i("WxLorraNixRespHelper", "performReportPushInfo, onComplete, errCode:" + errCode);
				
				// Pending is not treated as failure: it reports code 1 and skips the push, because
				// the account did not carry a confirmed openId.
				if(errCode == resultPending)
				{
					//等待用户在微信上确认订阅
					WxGuideNotifier.getInstance().notifyGuideComplete(request, new LorraNixResponse(1, account == null ? null : account.appId));
					return;
				}
				
				if(errCode == resultFailed)
				{
					WxGuideNotifier.getInstance().notifyGuideComplete(request, new LorraNixResponse(3, account == null ? null : account.appId));
					return;
				}
				
				//上报成功，发送一对一消息
				performPushWXMPOneTimeMsg(account, request, appId, templateId, new PushResultCallback()
				{
					@Override
					public void onResult(int errCode)
					{
						onWXMPOneTimeMsgPushComplete(errCode, request, account);
					}
				});
			}
		});
	}
	
	/**
	 * Gives its result through the callback. The call is synchronous for every validation failure
	 * and for the pending case, and asynchronous only when reportPushInfo is called.
	 */
	private static void performReportPushInfo(Context context,
            LorraNixAccount account,
            LorraNixRequest request,
            String appId,
            String reserved,
            final ReportResultCallback callback)
	{
		Logger.i("WxLorraNixRespHelper", "performReportPushInfo");
		Logger.i("WxLorraNixRespHelper", "resp:" + account);
		Logger.i("WxLorraNixRespHelper", "request:" + request);
		Logger.i("WxLorraNixRespHelper", "appId:" + appId);
		Logger.i("WxLorraNixRespHelper", "reserved:" + reserved);
		
		if(account == null || request == null
				|| TextUtils.isEmpty(appId)
				|| TextUtils.isEmpty(reserved))
		{
			callback.onResult(resultFailed);
			return;
		}
		
		Logger.i("WxLorraNixRespHelper", "resp.errCode:" + account.type);
		Logger.i("WxLorraNixRespHelper", "resp.reserved:" + account.extra);
		Logger.i("WxLorraNixRespHelper", "resp.action:" + account.url);
		Logger.i("WxLorraNixRespHelper", "resp.openId:" + account.appId);
		
		if(account.type != 0)
		{
			callback.onResult(resultFailed);
			return;
		}
		
		// The token in account.extra must equal the one generated when the task was submitted. A
		// mismatch, including a null extra, fails the step.
		if(!reserved.equals(account.extra))
		{
			callback.onResult(resultFailed);
			return;
		}
		
		// Example: url "confirm" with appId "o1" opens the app and reports "o1" as the openId. Url
		// "cancel", or an empty appId, gives resultPending with no network call.
		if("confirm".equals(account.url) && !TextUtils.isEmpty(account.appId))
		{
			//打开微信
			openWeChat(context);
			
			// account.appId is sent as the openId, and the configured appId is sent as the appId.
			SharkApi.reportPushInfo(account.appId, appId, new SharkApi.Callback()
			{
				@Override
				public void onResult(boolean success, Object data)
				{
					if(callback == null)
					{
						return;
					}
					
					if(success)
					{
						callback.onResult(resultSuccess);
					}
					else
					{
						callback.onResult(resultFailed);
					}
				}
			});
		}
		else
		{
			//等待用户通过微信订阅
			callback.onResult(resultPending);
		}
	}
	
	/**
	 * Requires a non-empty openId and templateId but passes appId through unchecked. jumpUrl,
	 * title, content and content color all come from the original request.
	 */
	static void performPushWXMPOneTimeMsg(LorraNixAccount account,
            LorraNixRequest request,
            String appId,
            String templateId,
            final PushResultCallback callback)
	{
		Logger.i("WxLorraNixRespHelper", "performPushWXMPOneTimeMsg");
		Logger.i("WxLorraNixRespHelper", "resp:" + account);
		Logger.i("WxLorraNixRespHelper", "request:" + request);
		Logger.i("WxLorraNixRespHelper", "appId:" + appId);
		Logger.i("WxLorraNixRespHelper", "templateId:" + templateId);
		
		// This check comes first because openId and the message fields are read from account and
		// request just below.
		if(account == null || request == null)
		{
			callback.onResult(resultFailed);
			return;
		}
		
		String openId = account.appId;
		Logger.i("WxLorraNixRespHelper", "openId:" + openId);
		
		String jumpUrl = request.getJumpUrl();
		String scene = String.valueOf(request.getScene());
		String title = request.getTitle();
		String content = request.getContent();
		String contentColor = request.getContentCode();
		
		if(TextUtils.isEmpty(openId)
				|| TextUtils.isEmpty(templateId))
		{
			callback.onResult(resultFailed);
			return;
		}
		
		SharkApi.pushWXMPOneTimeMsg(openId, appId, templateId, jumpUrl, scene, title, content, contentColor, new SharkApi.Callback()
		{
			@Override
			public void onResult(boolean success, Object data)
			{
				Logger.i("WxLorraNixRespHelper", "performPushWXMPOneTimeMsg onComplete, success:" + success);
				
				if(callback == null)
				{
					return;
				}
				
				if(success)
				{
					callback.onResult(resultSuccess);
				}
				else
				{
					callback.onResult(resultFailed);
				}
			}
		});
	}
	
	/**
	 * Maps the push result to the final code: 0 for resultSuccess and 3 for anything else.
	 * account.appId, which is the openId here, is sent as the response payload.
	 */
	static void onWXMPOneTimeMsgPushComplete(int errCode, LorraNixRequest request, LorraNixAccount account)
	{
		Logger.i("WxLorraNixRespHelper", "onWXMPOneTimeMsgPushComplete");
		
		if(errCode == resultSuccess)
		{
			WxGuideNotifier.getInstance().notifyGuideComplete(request, new LorraNixResponse(0, account == null ? null : account.appId));
		}
		else
		{
			WxGuideNotifier.getInstance().notifyGuideComplete(request, new LorraNixResponse(3, account == null ? null : account.appId));
		}
	}
	
	/**
	 * Failures are only logged and do not stop the report. For example, getLaunchIntentForPackage
	 * returns null when the package is not installed, and addFlags then throws.
	 */
	private static void openWeChat(Context context)
	{
		if(context == null)
		{
			return;
		}
		
		try
		{
			Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
			// NEW_TASK is needed when context is not an Activity, such as an application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch(Throwable e)
		{
			Logger.e("WxLorraNixRespHelper", e);
		}
	}
}
