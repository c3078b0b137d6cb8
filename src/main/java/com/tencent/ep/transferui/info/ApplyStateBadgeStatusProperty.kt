/*
 * Exposes the activity's badgeStatus field as a bound, mutable property reference. get and set
 * cast the stored receiver back to DeviceInfoActivity, and name, owner and signature describe the
 * field to reflection.
 */
package com.tencent.ep.transferui.info

import android.widget.LinearLayout
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ApplyStateBadgeStatusProperty(activity: DeviceInfoActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? = (receiver as DeviceInfoActivity).badgeStatus
    /**
     * A null value, or one that is not a LinearLayout, fails the cast and throws.
     */
    override fun set(value: Any?) { (receiver as DeviceInfoActivity).badgeStatus = value as LinearLayout }
    override val name: String get() = "badgeStatus"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(DeviceInfoActivity::class.java)
    override fun getSignature(): String = "getBadgeStatus()Landroid/widget/LinearLayout;"
}
