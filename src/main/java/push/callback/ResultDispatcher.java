/*
 * Holds this process's status callbacks and hands each result arriving through
 * TriggerResultHandler to all of them in registration order. init must run before adding, removing
 * or dispatching, since it creates the list.
 */
package push.callback;

import app.push.client.PushStatCallback;
import app.push.client.PushStateListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class ResultDispatcher implements PushStateListener
{
	@Override
	public void addListener(PushStatCallback listener)
	{
		// A listener already in the list is not added a second time.
		if (listeners.contains(listener)) {
			return;
		}
		
		listeners.add(listener);
	}

	@Override
	public void removeListener(PushStatCallback listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Copy-on-write, so dispatchResult iterates a snapshot while listeners change.
	 */
	private CopyOnWriteArrayList<PushStatCallback> listeners;

	@Override
	public void init()
	{
		listeners = new CopyOnWriteArrayList<PushStatCallback>();
	}

	void dispatchResult(final int code, final int triggerId, final int dataType)
	{
		for (final PushStatCallback l : listeners)
		{
			l.onStat(code, triggerId, dataType);
		}
	}

}
