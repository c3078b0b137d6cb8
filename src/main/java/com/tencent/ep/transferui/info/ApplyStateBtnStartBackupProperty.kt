/*
 * Exposes the activity's btnStartBackup field as a bound, mutable property reference. get and set
 * cast the stored receiver back to DeviceInfoActivity, and name, owner and signature describe the
 * field to reflection.
 */
package com.tencent.ep.transferui.info

import android.widget.Button
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ApplyStateBtnStartBackupProperty(activity: DeviceInfoActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? = (receiver as DeviceInfoActivity).btnStartBackup
    /**
     * A null value, or one that is not a Button, fails the cast and throws.
     */
    override fun set(value: Any?) { (receiver as DeviceInfoActivity).btnStartBackup = value as Button }
    override val name: String get() = "btnStartBackup"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(DeviceInfoActivity::class.java)
    override fun getSignature(): String = "getBtnStartBackup()Landroid/widget/Button;"
}
