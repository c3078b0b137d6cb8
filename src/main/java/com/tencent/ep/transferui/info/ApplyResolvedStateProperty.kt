/*
 * Exposes the activity's tvConnectedName field as a bound, mutable property reference. get and set
 * cast the stored receiver back to DeviceInfoActivity, and name, owner and signature describe the
 * field to reflection.
 */
package com.tencent.ep.transferui.info

import android.widget.TextView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ApplyResolvedStateProperty(activity: DeviceInfoActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? = (receiver as DeviceInfoActivity).tvConnectedName
    /**
     * A null value, or one that is not a TextView, fails the cast and throws.
     */
    override fun set(value: Any?) { (receiver as DeviceInfoActivity).tvConnectedName = value as TextView }
    override val name: String get() = "tvConnectedName"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(DeviceInfoActivity::class.java)
    override fun getSignature(): String = "getTvConnectedName()Landroid/widget/TextView;"
}
