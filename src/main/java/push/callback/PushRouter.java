/*
 * Turns push triggers into content delivery and status reports. handlePush takes one of three
 * paths: a manual network fetch, a fetch forced when a response is required, or delivery from
 * cache. Each path ends in notifyResult, which tells local listeners and broadcasts the outcome to
 * every channel through TriggerResultHandler. For a positive uid it also broadcasts errors and
 * forced fetches through ErrorReportHandler. Delivered contents reach the dispatcher service
 * through contentCallback, registered in init, which must run before addListener because it
 * creates the listener list.
 */
package push.callback;

import protocol.NotifyFetchRequest;
import protocol.ProfileItem;
import protocol.PushCondition;

import app.push.PushInfoConverter;
import app.push.PushRuleUtils;
import app.push.client.PushStatCallback;
import app.push.client.PushTokenListener;
import app.push.intent.PushIntentReceiver;
import app.push.service.PushServiceRegistry;
import app.pushremote.ErrorReportHandler;
import app.pushstatus.PushDispatcher;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.PushCore;
import com.tencent.qqpimsecure.pushcore.common.PushFilter;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelManager;

import push.core.FetchCallback;
import push.core.NotifyDataCache;
import push.core.NotifyDataFetcher;
import push.core.PullDataManager;
import push.core.PushManager;
import push.report.ReportManager;

import com.qq.taf.jce.JceInputStream;

import network.NetworkChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PushRouter implements PushTokenListener
{
	/**
	 * Copy-on-write, so notifyResult can iterate while listeners are added or removed.
	 */
	private CopyOnWriteArrayList<PushStatCallback> listeners;
	
	/**
	 * Last enabled state applied on the work handler; only an actual change registers or
	 * unregisters the fetcher.
	 */
	private boolean foreground = false;
	/**
	 * uid of the latest handlePush; contentCallback forwards it, so overlapping triggers share the
	 * most recent value.
	 */
	private long uid = 0;
	
	@Override
	public void addListener(PushStatCallback l)
	{
		if (l == null || listeners.contains(l)) {
			return;
		}
		listeners.add(l);
	}

	@Override
	public void removeListener(PushStatCallback l)
	{
		if (l != null) {
			listeners.remove(l);
		}
	}

	/**
	 * Receives content lists from the core PushManager and from deliverContent, and forwards them
	 * with the stored uid to the dispatcher service under 10003.
	 */
	private PushManager.MessageListener contentCallback = new PushManager.MessageListener()
	{

		@Override
		public void onMessages(int triggerId, List<ContentInfoForPush> notifyBeanList, int pushId)
		{
			if (notifyBeanList != null)
			{
				for (ContentInfoForPush push : notifyBeanList)
				{
					if (push != null)
					{
						ContentInfoForPush.ContentInfo ci = push.contentInfo;
					}
				}
			}

			// A null list is still forwarded as is.
			PushDispatcher pm = (PushDispatcher) PushServiceRegistry
					.getInstance().getService(10003);
			pm.dispatchPush(triggerId, notifyBeanList, pushId, uid);
		}

	};

	@Override
	public void onEnabled(final boolean enabled)
	{
		// The state change runs on the push work handler, so register, unregister and the
		// foreground field are touched on that thread. For example, true while foreground is false
		// registers the fetcher, and a repeated true does nothing.
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				if (foreground && !enabled) {
					NotifyDataFetcher.getInstance().unregister();
				} else if (!foreground && enabled) {
					NotifyDataFetcher.getInstance().register();
				}
				
				foreground = enabled;
				
			}
		};
		PushCore.getWorkHandler().post(r);
	}
	
	public void handlePush(final int triggerId, final String triggerRule, final Map<Integer, String> result,
			boolean manualTrigger, boolean userTrigger, boolean mustResponse, final long uid)
	{
		// Stored before any branch, so contentCallback forwards this trigger's uid.
		this.uid = uid;
		
		// A fetch needs a manual trigger and an available network; anything else takes the cache
		// branch.
		boolean interactive = manualTrigger && NetworkChecker.isNetworkAvailable(PushCore.getContext());
		// Manual fetch without a required response; its outcomes are reported with data type 1.
		if (interactive && !mustResponse)
		{
			// Only one fetch runs at a time; while the pull manager is busy the request is
			// answered with code 17 and no fetch starts.
			if (!PullDataManager.getInstance().running.get())
			{
				PushManager.getInstance().fetchNotifyData(triggerId, triggerRule, result, 
						new FetchCallback()
				{
					@Override
					public void onFetchResult(int requestType, int code1, ArrayList<ProfileItem> list,
							PushCondition condition, int triggerId1)
					{
						// For a code other than 0 and 8, a user trigger with a non-null cache
						// entry for the returned trigger id falls back to delivering cached
						// contents, using the intent receiver's name as the trigger rule.
						// Otherwise the code is reported unchanged.
						if (code1 != 0 && code1 != 8)
						{
							if (userTrigger && NotifyDataCache.getInstance().getValidItems(triggerId1) != null)
							{
								PushIntentReceiver receiver = (PushIntentReceiver) PushServiceRegistry.getInstance().getService(10001);
								deliverContent(result, receiver.getName(), triggerId1, uid);
							}
							else
							{
								notifyResult(code1, triggerId1, 1, uid);
							}
						}
						else
						{
							notifyResult(code1, triggerId1, 1, uid);
						}
					}
				}, false);
			}
			else
			{
				// already fetching
				notifyResult(17, triggerId, 1, uid); 
			}
		}
		else if (interactive)
		{
			// A required response forces a fetch: entry 48 is set to "true", the fetch flag is
			// true, and each outcome is reported with data type 6, which with a positive uid also
			// reaches the error report.
			if (!PullDataManager.getInstance().running.get())
			{
				result.put(48, String.valueOf(true));
				PushManager.getInstance().fetchNotifyData(triggerId, triggerRule, result,
						new FetchCallback()
				{
					@Override
					public void onFetchResult(int requestType, int code1, ArrayList<ProfileItem> list,
							PushCondition pushCondition, int triggerId1)
					{
						notifyResult(code1, triggerId1, 6, uid);
					}
				}, true);
			}
			else
			{
				notifyResult(17, triggerId, 6, uid);
			}
		}
		else
			// deliver from cache
		{
			// Without a fetch, only a user trigger with non-empty cached items delivers content,
			// after entry 48 is set to "false". Otherwise code 3 with data type 2 is reported.
			ArrayList<ProfileItem> items = NotifyDataCache.getInstance().getValidItems(triggerId);

			if (userTrigger && items != null && !items.isEmpty())
			{
				result.put(48, String.valueOf(false));
				deliverContent(result, triggerRule, triggerId, uid);
			}
			else
			{
				notifyResult(3, triggerId, 2, uid);
			}
		}
	}

	/**
	 * Reports status, filters the contents for the trigger, stamps each content that has
	 * contentInfo with the rule and reports it, then sends the list through contentCallback with
	 * trigger type 2.
	 */
	private void deliverContent(Map<Integer, String> result, String realTriggerRule, int triggerId, long uid)
	{
		ReportManager.getInstance().reportStatus(realTriggerRule, 2, triggerId);

		List<ContentInfoForPush> list = new PushFilter(realTriggerRule, result).getContents(triggerId);

		if (list != null && !list.isEmpty())
		{
			for (ContentInfoForPush c : list)
			{
				if (c != null && c.contentInfo != null)
				{
					c.content = realTriggerRule;
					ReportManager.getInstance().reportNotifyAction(17, c.content, c.title, c.contentInfo.title,
							c.data, 2, null);
				}
			}
			contentCallback.onMessages(2, list, triggerId);
		}

		// Code 11 only when the filter returns null; an empty list delivers nothing but still
		// reports 0.
		int proposedError = (list == null) ? 11 : 0;
		notifyResult(proposedError, triggerId, 2, uid);
	}

	/**
	 * Expects JSON whose "appData" string holds Base64 of a JCE NotifyFetchRequest. Only the first
	 * converted item is dispatched, with response type 8, to the service under 10003. Any
	 * exception, such as a missing key or an empty converted list, is caught and only printed.
	 */
	@Override
	public void onToken(String payload)
	{
		if (TextUtils.isEmpty(payload))
		{
			return;
		}

		try
		{
			JSONObject json = new JSONObject(payload);
			String tokenStr = json.getString("appData");
			byte[] data = Base64.decode(tokenStr, Base64.DEFAULT);
			if (data != null && data.length > 0)
			{
				NotifyFetchRequest token = new NotifyFetchRequest();
				JceInputStream in = new JceInputStream(data);
				// Strings inside the payload are decoded as UTF-8.
				in.setServerEncoding("UTF-8");
				token.readFrom(in);
				if (token.items != null && token.items.size() > 0)
				{
					List<ContentInfoForPush> list = PushInfoConverter.convertList(token.items, 5);

					ContentInfoForPush pushForClient = list.get(0);
					if (pushForClient != null && pushForClient.contentInfo != null){
						TextUtils.isEmpty(pushForClient.contentInfo.subtitle);
					}
					PushData pushData = PushRuleUtils.buildPushHandle(pushForClient);
					if (pushData != null) {
						com.tencent.qqpimsecure.pushcore.api.handle.PushManager pm =
								(com.tencent.qqpimsecure.pushcore.api.handle.PushManager) PushServiceRegistry.getInstance().getService(10003);
						pm.dispatch(8, pushData.getBusinessId(), pushData);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void init()
	{
		// The listener list is created after registration, and notifyResult checks it for null, so
		// it skips listeners if it runs before init ends.
		PushManager.getInstance().addListener(contentCallback);
		NotifyDataCache.getInstance().scheduleReload();

		listeners = new CopyOnWriteArrayList<PushStatCallback>();
	}

	/**
	 * Local listeners are called synchronously first; then the same bundle is broadcast to
	 * TriggerResultHandler on every channel.
	 */
	private void notifyResult(int code, int triggerId, int dataType, long uid)
	{
		// notify the direct callbacks
		if (listeners != null && listeners.size() > 0)
		{
			for (PushStatCallback l : listeners)
			{
				l.onStat(code, triggerId, dataType);
			}
		}

		Bundle b = new Bundle();
		b.putInt("key_error_code", code);
		b.putInt("key_trigger_id", triggerId);
		b.putInt("key_data_res_type", dataType);
		ChannelManager.getInstance().broadcastToChannels(TriggerResultHandler.class, b);
		
		// Only a positive uid with a non-zero code or data type 6 adds the uid and goes to
		// ErrorReportHandler. For example, code 0, type 2, uid 5 sends nothing more, while code
		// 17, type 1, uid 5 does.
		if (uid > 0 && (dataType == 6 || code != 0)) {
			b.putLong("key_uid", uid);
			ChannelManager.getInstance().broadcastToChannels(ErrorReportHandler.class, b);
		}
	}
}
