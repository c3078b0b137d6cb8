/*
 * Maps server ids to factories in one static SparseArray shared by all subclasses; getFactory
 * yields null for an unregistered id.
 */
package com.tencent.wscl.wsframework.services.sys.background;

import android.util.SparseArray;

public abstract class ServerFactoryRegistry {
    protected static final SparseArray<ServerFactory> factories = new SparseArray();

    protected void register(int serverId, ServerFactory factory) {
        // A repeated id replaces the earlier factory.
        factories.put(serverId, factory);
    }

    public static ServerFactory getFactory(int serverId) {
        return factories.get(serverId);
    }
}
