/*
 * Shows a guide screen from which the user can copy the URL shown in tvUrl or send it on, and
 * reports the screen's display and each copy or share click through TransferReport. start opens
 * the screen from any Context, and onCreate connects the buttons. Both actions read the URL text
 * at the moment of the click. Sharing first goes to one fixed WeChat activity, falls back to the
 * system chooser if that fails, and shows a failure toast if both fail.
 */
package com.tencent.ep.scanner

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.util.setupStatusBarColor
import com.tencent.belnonor.R

class InstallGuideActivity : Activity() {

    companion object {
        private const val WECHAT_PACKAGE_NAME = "com.tencent.mm"
        private const val WECHAT_SHARE_CHAT_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI"

        fun start(context: Context) {
            val intent = Intent(context, InstallGuideActivity::class.java)
            // A Context that is not an Activity has no task to start into, so NEW_TASK is needed
            // in that case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBarColor(Color.WHITE)
        setContentView(R.layout.activity_install_guide)

        TransferReport.report("tf_guide_install_pc_show")

        val btnBack = findViewById<ImageButton>(R.id.btnBack)
        val btnCopyLink = findViewById<LinearLayout>(R.id.btnCopyLink)
        val btnShare = findViewById<LinearLayout>(R.id.btnShare)
        val btnBackToScan = findViewById<LinearLayout>(R.id.btnBackToScan)
        val tvUrl = findViewById<TextView>(R.id.tvUrl)

        btnBack.setOnClickListener { finish() }

        btnCopyLink.setOnClickListener {
            TransferReport.report("tf_guide_install_pc_copy_link_click")
            copyToClipboard(tvUrl.text.toString())
        }

        btnShare.setOnClickListener {
            TransferReport.report("tf_guide_install_pc_share_filehelper_click")
            shareUrl(tvUrl.text.toString())
        }

        // This button and the back button both just finish, which returns to the screen that
        // launched this one.
        btnBackToScan.setOnClickListener {
            finish()
        }
    }

    private fun copyToClipboard(url: String) {
        // Any failure, whether from the cast or from the clipboard call, is swallowed, and no
        // toast is shown in that case.
        try {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("url", url)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, R.string.install_guide_copied, Toast.LENGTH_SHORT).show()
        } catch (_: Throwable) {
        }
    }

    private fun shareUrl(url: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, url)
        }

        // Try WeChat direct share first
        try {
            // Copies shareIntent and pins it to the WeChat share activity. If that app is missing
            // or the activity can't start, startActivity throws and the chooser path below runs.
            val wechatIntent = Intent(shareIntent).apply {
                component = ComponentName(WECHAT_PACKAGE_NAME, WECHAT_SHARE_CHAT_ACTIVITY)
            }
            startActivity(wechatIntent)
        } catch (_: Throwable) {
            // Fallback to system share dialog
            try {
                // The chooser uses the unpinned shareIntent, so any app that accepts a text/plain
                // SEND can receive the URL.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.install_guide_share_title)))
            } catch (_: Throwable) {
                Toast.makeText(this, R.string.install_guide_share_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
