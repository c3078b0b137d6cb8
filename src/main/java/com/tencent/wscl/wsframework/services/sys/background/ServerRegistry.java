/*
 * Static table from server id to ServerProvider, shared by all subclasses; registering an id again
 * replaces its provider, and lookup returns null for an unknown id.
 */
package com.tencent.wscl.wsframework.services.sys.background;

import android.util.SparseArray;

public abstract class ServerRegistry {

	protected final static SparseArray<ServerProvider> providers = new SparseArray<ServerProvider>();

	protected void register(int serverId, ServerProvider provider) {
		providers.put(serverId, provider);
	}

	public static ServerProvider lookup(int serverId) {
		return providers.get(serverId);
	}
}
