/*
 * Handles the device list's "add device" tap. It sends two funnel reports, then builds a scanner
 * listener with source add_device and passes it the same view.
 */
package com.tencent.ep.transferui.main

import android.view.View
import com.tencent.ep.transfer.report.TransferReport

/**
 * 设备列表"添加设备"点击监听器。
 *
 * 上报漏斗打点 (dimension=device_list) 后，以 funnelSource=add_device
 * 交给 [GuideScannerClickFactory] 生成的监听器处理。
 */
internal class GuideAddDeviceClickListener(private val scannerClickListener: GuideScannerClickFactory) : View.OnClickListener {
    override fun onClick(v: View) {
        // 📊 漏斗打点（device_list）。
        TransferReport.report("tf_try_now_click")
        TransferReport.report("tf_funnel_click_new", java.util.Collections.singletonMap("dimension", "device_list"))
        // The reports are sent before the built listener runs its checks, so the tap is counted
        // even when the scan is blocked.
        scannerClickListener.invoke("add_device")
            .onClick(v)
    }
}
