/*
 * Checks an appId/openId pair and, when both are non-empty, forwards them to
 * SharkApi.reportPushInfo and only logs the outcome. Empty input returns with no network call.
 */
package talvilor;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.Logger;

public class BindInfoHelper
{
	public void reportBindInfo(String appId, String openId)
	{
		Logger.i("BindInfoHelper", "reportBindInfo, appId:" + appId + ", openId:" + openId);
		
		if(TextUtils.isEmpty(appId))
		{
			return;
		}
		
		if(TextUtils.isEmpty(openId))
		{
			return;
		}
		
		// reportPushInfo takes openId before appId, the reverse of this method's parameter order.
		SharkApi.reportPushInfo(openId, appId, new SharkApi.Callback()
		{
			@Override
			public void onResult(boolean success, Object data)
			{
				Logger.i("BindInfoHelper", "onComplete, success:" + success);
			}
		});
	}
}
