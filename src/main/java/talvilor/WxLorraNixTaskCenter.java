/*
 * Holds the one pending task between a request and its response, in memory as currentTask and
 * persisted through OmTaskStore on the DataRefreshEvent worker. submitTask creates a task with a
 * new token, saves it, then calls back on the main thread. fetchTask returns and clears the
 * in-memory task, or reads and clears the stored one when there is none. A new submit replaces any
 * earlier task.
 */
package talvilor;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Random;

import app.lorranix.LorraNixRequest;
import service.ServiceLocator;
import services.DataRefreshEvent;
import com.tencent.wscl.wslib.platform.Logger;

public class WxLorraNixTaskCenter
{
	public interface SubmitCallback
	{
		void onTaskSubmitted(WxLorraNixTask task);
	}
	
	public interface FetchCallback
	{
		void onTaskFetched(WxLorraNixTask task);
	}
	
	/**
	 * Set by submitTask and cleared by fetchTask. A process restart loses it, and fetchTask then
	 * falls back to the stored copy.
	 */
	WxLorraNixTask currentTask;
	Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public void submitTask(LorraNixRequest request, final SubmitCallback callback)
	{
		if(request == null)
		{
			if(callback != null)
			{
				callback.onTaskSubmitted(null);
			}
			return;
		}
		
		// random token that the response has to echo back
		StringBuilder builder = new StringBuilder();
		Random random = new SecureRandom();
		int count = 20;
		String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		// Builds 20 characters, each drawn uniformly from the 62-character alphabet. The range
		// check always holds, since nextInt(62) returns 0 to 61.
		for(int i=0; i<count; i++)
		{
			int number = random.nextInt(62);
			if(number >= 0 && number < 62)
			{
				builder.append(str.charAt(number));
			}
		}
		
		final String reserved = builder.toString();
		
		final WxLorraNixTask task = new WxLorraNixTask(request, reserved, System.currentTimeMillis());
		// currentTask is set before the save is queued, so a fetchTask that runs before the
		// callback already sees the new task.
		currentTask = task;
		final String taskJson = WxLorraNixTask.toJson(currentTask);
		Logger.i("WxLorraNixTaskCenter", taskJson);
		
		ServiceLocator.get(DataRefreshEvent.class).post(new Runnable()
		{
			@Override
			public void run()
			{
				OmTaskStore.saveOmTask(taskJson);
				
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(callback != null)
						{
							// This hands over the task created by this submit call.
							callback.onTaskSubmitted(task);
						}
					}
				});
			}
		}, "put-task");
	}
	
	public void fetchTask(final FetchCallback callback)
	{
		if(currentTask != null)
		{
			if(callback != null)
			{
				// The in-memory path calls back synchronously on the caller's thread; the stored
				// path posts its result to the main thread.
				callback.onTaskFetched(currentTask);
			}
			currentTask = null;
			
			ServiceLocator.get(DataRefreshEvent.class).post(new Runnable()
			{
				@Override
				public void run()
				{
					OmTaskStore.clearOmTask();
				}
			}, "remove-task");
			
			return;
		}
		
		ServiceLocator.get(DataRefreshEvent.class).post(new Runnable()
		{
			@Override
			public void run()
			{
				String taskJson = OmTaskStore.getOmTask();
				// The stored entry is cleared right after reading, so a second fetch finds
				// nothing. A missing or unparsable entry gives a null task.
				OmTaskStore.clearOmTask();
				final WxLorraNixTask task = WxLorraNixTask.fromJson(taskJson);
				
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(callback != null)
						{
							callback.onTaskFetched(task);
						}
					}
				});
			}
		}, "get-task");
	}
}
