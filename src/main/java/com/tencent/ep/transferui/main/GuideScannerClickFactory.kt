/*
 * Builds click listeners that open the scanner tagged with a funnel source. Before opening it,
 * three checks run in order: an interceptor, an SDK-initialised check and a server-connection
 * check. Any of them can stop the tap.
 */
package com.tencent.ep.transferui.main

import android.view.View
import android.widget.Toast
import com.tencent.ep.transferui.RemoteTransferImpl

/**
 * "扫一扫"点击监听工厂。
 *
 * 生成的监听器依次：交给 onClickIntercept 拦截；检查 SDK 是否已初始化；
 * 检查服务器是否已连接；最后打开扫码页。
 */
internal class GuideScannerClickFactory(private val dbv: DataBackupView) : (String) -> View.OnClickListener {
    // funnelSource 用于区分触发入口 (guide_scan / add_device)。
    override fun invoke(funnelSource: String): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View) {
                // ★ 拦截检查：开发者可拦截"扫码备份电脑"
                val interceptor = dbv.onClickIntercept
                // An interceptor that returns true consumes the tap, so no toast is shown and the
                // scanner does not open.
                if (interceptor != null && interceptor!!.invoke(DataBackupView.Action.BACKUP_TO_PC, v)) {
                    return
                }

                if (!RemoteTransferImpl.isInit()) {
                    Toast.makeText(dbv.resContext, "请先初始化 SDK", Toast.LENGTH_SHORT).show()
                    return
                }
                val me = RemoteTransferImpl.me
                // A missing instance is treated like a disconnected server and gets the same
                // toast.
                if (me == null || !me.isServerConnected()) {
                    Toast.makeText(dbv.resContext, "正在连接服务器，请稍等", Toast.LENGTH_SHORT).show()
                    return
                }
                dbv.openScannerActivity(funnelSource)
            }
        }
    }
}
