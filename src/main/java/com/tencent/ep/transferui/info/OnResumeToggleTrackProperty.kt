/*
 * Exposes the activity's toggleAutoTransferTrack field as a bound, mutable property reference. get
 * and set cast the stored receiver back to DeviceInfoActivity, and name, owner and signature
 * describe the field to reflection.
 */
package com.tencent.ep.transferui.info

import android.view.View
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OnResumeToggleTrackProperty(activity: DeviceInfoActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as DeviceInfoActivity).toggleAutoTransferTrack
    }

    /**
     * A null value, or one that is not a View, fails the cast and throws.
     */
    override fun set(value: Any?) {
        (receiver as DeviceInfoActivity).toggleAutoTransferTrack = value as View
    }

    override val name: String
        get() {
            return "toggleAutoTransferTrack"
        }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(DeviceInfoActivity::class.java)
    }

    /**
     * JVM descriptor of the getter: it takes no arguments and returns android.view.View.
     */
    override fun getSignature(): String {
        return "getToggleAutoTransferTrack()Landroid/view/View;"
    }
}
