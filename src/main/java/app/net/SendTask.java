package app.net;

import sdk.transfer.callback.Task;
import sdk.transfer.callback.TaskHandle;

/**
 * Carries only a payload for the send loop. release, execute and submit do nothing, and submit
 * returns null.
 */
public class SendTask extends Task
{
	private byte[] payload = null;

	public SendTask(byte payload[])
	{
		this.payload = payload;
	}

	public byte[] getPayload()
	{
		return payload;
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
