/*
 * Builds a new TccDataSyncEngine on each call, bound to the given context and message handler.
 */
package com.tencent.belnonor.sdk.sync.datasync.tcc;

import android.content.Context;

public class TccDataSyncEngineFactory {

	public static TccDataEngine create(Context context, MessageHandler handler) {
		return new TccDataSyncEngine(context, handler);
	}

}
