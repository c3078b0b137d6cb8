/*
 * Drives a two-step subscription round trip. handleRequest stores a task through
 * WxLorraNixTaskCenter and, once that task has a non-empty reserved token, has the LorraNixSender
 * send the scene, the template id and the token. handleResponse later fetches the task back and
 * gives it, with the returned account, to WxLorraNixRespHelper. Failures before that async chain
 * starts are reported through WxGuideNotifier with code 3, or with code 2 for a null request.
 */
package talvilor;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import app.lorranix.LorraNixAccount;
import app.lorranix.LorraNixParams;
import app.lorranix.LorraNixRequest;
import app.lorranix.LorraNixResponse;
import app.lorranix.LorraNixSender;
import com.tencent.wscl.wslib.platform.Logger;

public class WxLorraNixHandler
{
	private LorraNixParams config;
	private LorraNixSender sender;
	private WxLorraNixTaskCenter taskCenter;
	
	public WxLorraNixHandler(LorraNixParams config, LorraNixSender sender)
	{
		this.config = config;
		this.sender = sender;
		// Each handler has its own task center, so handleResponse finds the in-memory task only
		// when the same instance submitted it; otherwise the center falls back to the stored copy.
		this.taskCenter = new WxLorraNixTaskCenter();
	}
	
	public void handleRequest(final LorraNixRequest request)
	{
		Logger.i("WxLorraNixHandler", "requestGrantWxLorraNix, request:" + request);
		
		if(request == null)
		{
			WxGuideNotifier.getInstance().notifyGuideComplete(null, new LorraNixResponse(2, null));
			return;
		}
		
		final int scene = request.getScene();
		taskCenter.submitTask(request, new WxLorraNixTaskCenter.SubmitCallback()
		{
			@Override
			public void onTaskSubmitted(WxLorraNixTask task)
			{
				String reserved;
				
				if(task == null)
				{
					reserved = null;
				}
				else
				{
					reserved = task.getReserved();
				}
				
				// An empty token covers both a null task and a task without a token; either way
				// code 3 is reported and no request is sent.
				if(TextUtils.isEmpty(reserved))
				{
					WxGuideNotifier.getInstance().notifyGuideComplete(request, new LorraNixResponse(3, null));
					return;
				}
				
				// config and sender are checked here, not in the constructor, so a handler built
				// with nulls fails each request with code 3 and never calls notifyGuideStart.
				if(config == null || sender == null)
				{
					WxGuideNotifier.getInstance().notifyGuideComplete(request, new LorraNixResponse(3, null));
					return;
				}
				
				//发送请求
				WxGuideNotifier.getInstance().notifyGuideStart(request);
				sender.sendLorraNixReq(scene, config.getTemplateId(), reserved);
			}
		});
	}
	
	public void handleResponse(final Context context, final LorraNixAccount account)
	{
		taskCenter.fetchTask(new WxLorraNixTaskCenter.FetchCallback()
		{
			@Override
			public void onTaskFetched(WxLorraNixTask task)
			{
				int ret = handleResponseTask(context, account, task);
				LorraNixRequest request;
				
				if(task == null)
				{
					request = null;
				}
				else
				{
					request = task.getRequest();
				}
				
				// handleResponseTask returns 0 once the async report chain starts. Only the early
				// failures are notified here, and later outcomes come from WxLorraNixRespHelper.
				if(ret != 0)
				{
					WxGuideNotifier.getInstance().notifyGuideComplete(request, new LorraNixResponse(3, account == null ? null : account.appId));
				}
			}
		});
	}

	/**
	 * Returns 1, 2 or 3 for a null task, a null request or a null config. It returns 0 after it
	 * has started the report chain and sent the statistics report.
	 */
	private int handleResponseTask(Context context, LorraNixAccount account, WxLorraNixTask task)
	{
		if(task == null)
		{
			Logger.i("WxLorraNixHandler", "onResp, task null");
			return 1;
		}
		
		LorraNixRequest request = task.getRequest();
		if(request == null)
		{
			Logger.i("WxLorraNixHandler", "onResp, task request null");
			return 2;
		}
		
		if(config == null)
		{
			Logger.i("WxLorraNixHandler", "onResp, config null");
			return 3;
		}
		
		request = request.copy();
		
		WxLorraNixRespHelper.handleWxLorraNixResp(context, account, request, config.getAppId(), task.getReserved(), config.getTemplateId());
		
		ArrayList<String> params = new ArrayList<String>();
		params.add(config.getAppId());
		params.add(String.valueOf(request.getScene()));
		
		// The statistic id depends only on whether account.url is "confirm". params holds the
		// config appId and then the scene as text, for example [appId, "2"].
		if(account != null && "confirm".equals(account.url))
		{
			//用户确认订阅
			DataReporter.reportString(276818, params);
		}
		else
		{
			//用户取消订阅
			DataReporter.reportString(276819, params);
		}
		
		return 0;
	}
}
