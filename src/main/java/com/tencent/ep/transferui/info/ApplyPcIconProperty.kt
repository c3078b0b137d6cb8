/*
 * Exposes the activity's ivPcIcon field as a bound, mutable property reference. get and set cast
 * the stored receiver back to DeviceInfoActivity, and name, owner and signature describe the field
 * to reflection.
 */
package com.tencent.ep.transferui.info

import android.widget.ImageView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ApplyPcIconProperty(activity: DeviceInfoActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? = (receiver as DeviceInfoActivity).ivPcIcon
    /**
     * A null value, or one that is not an ImageView, fails the cast and throws.
     */
    override fun set(value: Any?) { (receiver as DeviceInfoActivity).ivPcIcon = value as ImageView }
    override val name: String get() = "ivPcIcon"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(DeviceInfoActivity::class.java)
    override fun getSignature(): String = "getIvPcIcon()Landroid/widget/ImageView;"
}
