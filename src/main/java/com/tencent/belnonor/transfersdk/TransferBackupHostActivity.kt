/*
 * Hosts the backup fragment in a window drawn under a transparent status bar, and closes itself
 * when asked to from elsewhere. onCreate first installs the host bridge on the application, then
 * sets up the status bar, then places DataBackupFragment in a plain FrameLayout. Each onResume
 * asks BackupCompleteActivity, reached by reflection, whether a close was requested, and finishes
 * if the answer is true.
 */
package com.tencent.belnonor.transfersdk

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

/**
 * 通用备份宿主页面：
 * 1) 承载 DataBackupFragment
 * 2) onResume 时查询 BackupCompleteActivity 的"关闭宿主页"请求并执行 finish()
 */
class TransferBackupHostActivity : AppCompatActivity() {

    /**
     * The container reuses the framework's content id as its own view id.
     */
    private val containerId = android.R.id.content

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TransferHostBridgeImpl.install(application)
        setupImmersiveStatusBar()

        val container = FrameLayout(this).apply {
            id = containerId
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        setContentView(container)

        // The fragment is added only on first creation; after recreation the FragmentManager
        // restores it, and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(containerId, DataBackupFragment())
                .commitAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        // This check runs on every resume, so a request made while this screen was covered is
        // acted on when the user returns.
        if (consumeFinishTransferHostRequestCompat()) {
            finish()
        }
    }

    private fun consumeFinishTransferHostRequestCompat(): Boolean {
        return try {
            // The class is found by name. A missing class, a missing method or any error during
            // the call yields false, which keeps the screen open.
            val clazz = Class.forName(
                "com.tencent.ep.transferui.info.BackupCompleteActivity"
            )
            val method = clazz.getMethod("consumeFinishTransferHostRequest")
            // The static method is invoked with a null receiver, and a result that is not a
            // Boolean counts as false.
            method.invoke(null) as? Boolean ?: false
        } catch (_: Throwable) {
            false
        }
    }

    private fun setupImmersiveStatusBar() {
        // From API 21, the window draws its own transparent status bar, and the layout extends
        // underneath it.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            @Suppress("DEPRECATION")
            window.statusBarColor = Color.TRANSPARENT
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                )
        }
        // From API 23, the light-status-bar flag is added on top of the flags set above, rather
        // than replacing them.
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
