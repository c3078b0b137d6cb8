/*
 * Wraps three backend calls on SharkService2. Each method builds a JCE request, pairs it with an
 * empty response template of the expected type, and sends both with a fixed cmd value and the
 * argument 8. SharkCallback.onFinish maps the reply to a boolean Callback: a nonzero retCode, a
 * reply of the wrong type or a nonzero error field gives false, otherwise true. Only
 * checkWXMPSubscribe returns data, the reply's enabled field; the others pass null. With a null
 * callback the reply is only logged.
 */
package talvilor;

import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

import service.ServiceLocator;
import shark.SharkCallback;
import shark.SharkService2;
import com.tencent.wscl.wslib.platform.Logger;

public class SharkApi
{
	/**
	 * Runs on whatever thread SharkCallback.onFinish uses; that thread is not chosen here, which
	 * is why its name is logged.
	 */
	public interface Callback
	{
		void onResult(boolean success, Object data);
	}
	
	public static void reportPushInfo(String openId, String appId, final Callback callback)
	{
		Logger.i("SharkApi", "reportPushInfo");
		Logger.i("SharkApi", "openId:" + openId);
		Logger.i("SharkApi", "appId:" + appId);
		
		final int cmd = 4640;
		// The fields do not match their contents by name: code is fixed at 1, detail carries appId
		// and message carries openId.
		ResultStruct scReportInfoReq = new ResultStruct();
		scReportInfoReq.code = 1;
		scReportInfoReq.detail = appId;
		scReportInfoReq.message = openId;
		
		CodeStruct scReportInfoResp = new CodeStruct();
		SharkService2 sharkService2 = ServiceLocator.get(SharkService2.class);
		// CodeStruct is the response template. The reply counts as success only if rsp is
		// that type and its value is 0.
		sharkService2.sendRequest(cmd, scReportInfoReq, scReportInfoResp, 8, new SharkCallback()
		{
			@Override
			public void onFinish(int seq, int cmd, int retCode, int dataRetCode, PrileLia rsp)
			{
				Logger.i("SharkApi", "cmd " + cmd + " onFinish, retCode:" + retCode + ", dataRetCode:" + dataRetCode);
				Logger.i("SharkApi", "thread name:" + Thread.currentThread().getName());
				
				// The null check on callback comes after the logging, so a reply is logged even
				// with no listener. dataRetCode is logged but never affects the result.
				if(callback == null)
				{
					return;
				}
				
				if(retCode != 0)
				{
					callback.onResult(false, null);
					return;
				}
				
				// A null rsp also fails instanceof, so a missing body reports false instead of
				// throwing on the cast.
				if(!(rsp instanceof CodeStruct))
				{
					callback.onResult(false, null);
					return;
				}
				
				CodeStruct _scReportInfoResp = (CodeStruct)rsp;
				Logger.i("SharkApi", "scReportInfoResp.errcode:" + _scReportInfoResp.value);
				
				// Example: retCode 0 with value 0 gives onResult(true, null); retCode 0 with value
				// 5 gives onResult(false, null).
				if(_scReportInfoResp.value == 0)
				{
					callback.onResult(true, null);
				}
				else
				{
					callback.onResult(false, null);
				}
			}
		});
	}
	
	public static void pushWXMPOneTimeMsg(String openId, String appId, String templateId, String jumpUrl,
            String scene, String title, String content, String contentColor, final Callback callback)
	{
		Logger.i("SharkApi", "pushWXMPOneTimeMsg");
		Logger.i("SharkApi", "openId:" + openId);
		Logger.i("SharkApi", "appId:" + appId);
		Logger.i("SharkApi", "templateId:" + templateId);
		Logger.i("SharkApi", "jumpUrl:" + jumpUrl);
		Logger.i("SharkApi", "scene:" + scene);
		Logger.i("SharkApi", "title:" + title);
		Logger.i("SharkApi", "content:" + content);
		Logger.i("SharkApi", "contentColor:" + contentColor);
		
		final int cmd = 4641;
		// Only these fields are set. reqType stays 0, reserved stays "", and extra and action keep
		// their defaults; a null argument is left out of the encoded message by writeTo.
		WxLorraNixRequest wxLorraNixReq = new WxLorraNixRequest();
		wxLorraNixReq.openId = openId;
		wxLorraNixReq.appId = appId;
		wxLorraNixReq.templateId = templateId;
		wxLorraNixReq.jumpUrl = jumpUrl;
		wxLorraNixReq.scene = scene;
		wxLorraNixReq.title = title;
		
		// items holds exactly one StyleStruct, built from the key "content", the content text and
		// its color.
		wxLorraNixReq.items = new ArrayList<StyleStruct>();
		wxLorraNixReq.items.add(new StyleStruct("content", content, contentColor));
		
		ReplyStruct wxLorraNixResp = new ReplyStruct();
		SharkService2 sharkService2 = ServiceLocator.get(SharkService2.class);
		sharkService2.sendRequest(cmd, wxLorraNixReq, wxLorraNixResp, 8, new SharkCallback()
		{
			@Override
			public void onFinish(int seq, int cmd, int retCode, int dataRetCode, PrileLia rsp)
			{
				Logger.i("SharkApi", "cmd " + cmd + " onFinish, retCode:" + retCode + ", dataRetCode:" + dataRetCode);
				Logger.i("SharkApi", "thread name:" + Thread.currentThread().getName());
				
				if(callback == null)
				{
					return;
				}
				
				if(retCode != 0)
				{
					callback.onResult(false, null);
					return;
				}
				
				if(!(rsp instanceof ReplyStruct))
				{
					callback.onResult(false, null);
					return;
				}
				
				ReplyStruct _wxLorraNixResp = (ReplyStruct)rsp;
				Logger.i("SharkApi", "scReportInfoResp.errcode:" + _wxLorraNixResp.result);
				
				if(_wxLorraNixResp.result == 0)
				{
					callback.onResult(true, null);
				}
				else
				{
					callback.onResult(false, null);
				}
			}
		});
	}
	
	public static void checkWXMPSubscribe(int requestIdType, String requestId, String appName, String targetAppId, final Callback callback)
	{
		Logger.i("SharkApi", "checkWXMPSubscribe");
		Logger.i("SharkApi", "requestIdType:" + requestIdType);
		Logger.i("SharkApi", "requestId:" + requestId);
		Logger.i("SharkApi", "appName:" + appName);
		Logger.i("SharkApi", "targetAppId:" + targetAppId);
		
		final int cmd = 4643;
		CheckSubscribeRequest checkSubscribeReq = new CheckSubscribeRequest();
		checkSubscribeReq.requestIdType = requestIdType;
		checkSubscribeReq.requestId = requestId;
		checkSubscribeReq.appName = appName;
		checkSubscribeReq.targetAppId = targetAppId;
		
		// FlagStruct is the expected reply type. Its errCode decides success, and its enabled
		// field becomes the data.
		FlagStruct checkSubscribeResp = new FlagStruct();
		SharkService2 sharkService2 = ServiceLocator.get(SharkService2.class);
		sharkService2.sendRequest(cmd, checkSubscribeReq, checkSubscribeResp, 8, new SharkCallback()
		{
			@Override
			public void onFinish(int seq, int cmd, int retCode, int dataRetCode, PrileLia rsp)
			{
				Logger.i("SharkApi", "cmd " + cmd + " onFinish, retCode:" + retCode + ", dataRetCode:" + dataRetCode);
				Logger.i("SharkApi", "thread name:" + Thread.currentThread().getName());
				
				if(callback == null)
				{
					return;
				}
				
				if(retCode != 0)
				{
					callback.onResult(false, null);
					return;
				}
				
				if(!(rsp instanceof FlagStruct))
				{
					callback.onResult(false, null);
					return;
				}
				
				FlagStruct _checkSubscribeResp = (FlagStruct)rsp;
				Logger.i("SharkApi", "scReportInfoResp.errcode:" + _checkSubscribeResp.errCode);
				
				if(_checkSubscribeResp.errCode == 0)
				{
					// enabled is passed as data only on success, typed as Object, so the caller
					// must cast it; every failure path passes null.
					callback.onResult(true, _checkSubscribeResp.enabled);
				}
				else
				{
					callback.onResult(false, null);
				}
			}
		});
	}
}
