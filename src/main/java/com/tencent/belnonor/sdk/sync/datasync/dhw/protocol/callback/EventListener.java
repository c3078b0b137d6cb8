/*
 * Callback that receives an event id, three integers and an object, and reports a level.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback;

public interface EventListener {
	public void onEvent(int eventId, int arg1, int arg2, int arg3, Object info);

    public int getLevel();
}
