/*
 * Presents a RemoteTransferImpl's transferManager as a mutable property reference bound to that
 * instance, so get returns the current field and set replaces it.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferManager
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class DeviceReachabilityTransferManagerRef(impl: RemoteTransferImpl) : MutablePropertyReference0(impl) {
    override fun get(): Any? {
        return (receiver as RemoteTransferImpl).transferManager
    }

    override val name: String
        get() = "transferManager"

    override fun getOwner(): KDeclarationContainer {
        return RemoteTransferImpl::class
    }

    override fun getSignature(): String = "getTransferManager()Lcom/tencent/ep/transfer/TransferManager;"

    /**
     * The cast only accepts null or a TransferManager; anything else throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as RemoteTransferImpl).transferManager = value as TransferManager?
    }

}
