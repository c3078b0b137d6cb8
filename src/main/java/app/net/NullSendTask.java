package app.net;

import com.tencent.belnonor.sdk.libs.netengine.NetRequest;

import sdk.transfer.callback.Task;
import sdk.transfer.callback.TaskHandle;
import sdk.transfer.callback.TaskListener;

/**
 * Ignores both constructor arguments. Every method is empty and submit returns null.
 */
public class NullSendTask extends Task
{
	public NullSendTask(TaskListener callback, NetRequest request)
	{
	}
	
	@Override
	public void release()
	{
		
	}

	@Override
	public void execute()
	{
		
	}

	@Override
	public TaskHandle submit(Task nextTask)
	{
		return null;
	}

}
