/*
 * Matches each listener whose exact runtime class name equals newClassName; subclasses do not
 * match.
 */
package com.tencent.ep.transferui

internal class RemovedListenerPredicate(private val newClassName: String) : (RemoteTransferEventListener) -> Boolean {

    override fun invoke(it: RemoteTransferEventListener): Boolean {
        return it.javaClass.name == newClassName
    }

}
