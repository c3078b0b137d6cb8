/*
 * Builds the INetAdapter at runtime by looking up a class name in ClassIndex for the DHW adapter
 * index and instantiating it through ClassBuilder.
 */
package com.tencent.belnonor.sdk.accesslayer.netadapter;

import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.belnonor.sdk.utils.ClassBuilder;

import app.sdk.syncengine.ClassIndex;

/**
 * 网络适配层
 */
public class NetAdapterFactory {

    /**
     * @return 需要的接入层 Interface
     */
    public static final INetAdapter getNetAdapter() {
        // The implementation is chosen by name at runtime, so the cast throws ClassCastException
        // if the returned object is not an INetAdapter.
        return (INetAdapter) ClassBuilder.newInstanceFromString2(
                ClassIndex.getNetAdapterClassName(ClassIndex.NetAdapterIndex.E_CLASS_INDEX_DHWNETADAPTER
                        .toInt()), null, null);
    }
}
