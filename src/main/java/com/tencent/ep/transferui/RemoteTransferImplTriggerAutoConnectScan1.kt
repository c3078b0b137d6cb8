/*
 * Binds a mutable property reference to one RemoteTransferImpl so get and set read and write its
 * transferManager, while name, owner and the JVM getter signature describe that property to Kotlin
 * reflection.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferManager
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// triggerAutoConnectScan 中对 RemoteTransferImpl.transferManager 的可变属性引用
private class RemoteTransferImplTriggerAutoConnectScan1(
    private val impl: RemoteTransferImpl
) : MutablePropertyReference0(
    impl
) {
    override fun get(): Any? = impl.transferManager

    override fun set(value: Any?) {
        // A null or non-TransferManager value makes this cast throw.
        impl.transferManager = value as TransferManager
    }

    override val name: String
        get() = "transferManager"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(RemoteTransferImpl::class.java)

    override fun getSignature(): String = "getTransferManager()Lcom/tencent/ep/transfer/TransferManager;"
}
