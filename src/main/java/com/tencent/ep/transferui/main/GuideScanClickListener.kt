/*
 * Handles the guide card's "scan" tap. It sends the try-now report and a funnel report with
 * dimension feature, then forwards the view to a scanner listener built with source guide_scan.
 */
package com.tencent.ep.transferui.main

import android.view.View
import com.tencent.ep.transfer.report.TransferReport

/**
 * 引导卡片"扫一扫"点击监听器。
 *
 * 上报漏斗打点 (dimension=feature) 后，以 funnelSource=guide_scan
 * 交给 [GuideScannerClickFactory] 生成的监听器处理。
 */
internal class GuideScanClickListener(private val scannerClickListener: GuideScannerClickFactory) : View.OnClickListener {
    override fun onClick(v: View) {
        // 📊 漏斗打点：tf_try_now_click 不带附加参数，tf_funnel_click_new 携带 dimension。
        TransferReport.report("tf_try_now_click")
        TransferReport.report("tf_funnel_click_new", java.util.Collections.singletonMap("dimension", "feature"))
        // The source string is handed on to openScannerActivity, so it tells this entry apart from
        // add_device.
        scannerClickListener.invoke("guide_scan")
            .onClick(v)
    }
}
