package com.tencent.qqpim.bll.recycle;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

/**
 * Notifies caller of recycle bin operation result
 *
 */
public interface RecycleCallback {
	/**
	 * Called from background threads in RecycleLogic, never from the caller's thread.
	 */
	public void onResult(PMessage result);
}
