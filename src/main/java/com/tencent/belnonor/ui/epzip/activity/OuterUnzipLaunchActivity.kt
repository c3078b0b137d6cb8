/*
 * Serves as the entry point for files handed over by other apps through VIEW, SEND or
 * SEND_MULTIPLE intents. onCreate stops early until the privacy agreement is accepted. Acceptance
 * comes back through onActivityResult, which then runs the same intent handling and page setup
 * that onCreate skipped. handleIncomingIntent takes one URI string, swaps the activity's intent
 * for one built by UnzipIntentBuilder and reports the file's suffix, so getIntent() afterwards
 * returns the rebuilt intent. Every lifecycle call is forwarded to one AutoDetectViewModel,
 * whether or not a page is attached yet.
 */
package com.tencent.belnonor.ui.epzip.activity

import statusbar.StatusBarHelper
import app.report2.SoftUseUploadController
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.FrameLayout
import com.tencent.belnonor.common.webview.PrivacyDialogActivity
import factory.PageFactory
import page.AutoDetectViewModel
import unzip.UnzipIntentBuilder

class OuterUnzipLaunchActivity : Activity() {
    /**
     * Holds onCreate's bundle so that showUnzipView, which may only run later from
     * onActivityResult, can still restore from it.
     */
    private var savedState: Bundle? = null
    private val lifecycleDelegate = AutoDetectViewModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedState = savedInstanceState
        StatusBarHelper.setup(this)
        if (isFinishing) {
            return
        }
        // On this early return no page is attached, so the delegate's start and resume calls in
        // the meantime run without one.
        if (!PrivacyDialogActivity.hasAllowed()) {
            // 未同意协议，先跳协议页，协议通过再继续
            PrivacyDialogActivity.jumpToMeWithResultFromUnzip(this)
            return
        }
        handleIncomingIntent(intent)
        showUnzipView()
    }

    private fun showUnzipView() {
        PageFactory.create(
            5,
            this
        )?.run {
            lifecycleDelegate.attach(this)
            lifecycleDelegate.restore(savedState)
            setContentView(this, FrameLayout.LayoutParams(-1, -1))
        }
    }

    private fun handleIncomingIntent(intent: Intent?) {
        intent ?: return
        try {
            // Each branch falls back to an empty string, which the isEmpty check below turns into
            // a silent return that leaves the intent untouched.
            val filePath = when (intent.action) {
                Intent.ACTION_VIEW -> intent.data?.toString() ?: ""
                Intent.ACTION_SEND -> {
                    intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.toString() ?: ""
                }
                Intent.ACTION_SEND_MULTIPLE -> {
                    // Only the first URI is kept; an empty list makes it[0] throw, and the catch
                    // then turns that into finish().
                    intent.getParcelableArrayListExtra<Uri>(
                        Intent.EXTRA_STREAM
                    )?.let { it[0].toString() } ?: ""
                }
                else -> ""
            }
            if (TextUtils.isEmpty(filePath)) {
                return
            }
            val zipIntent = UnzipIntentBuilder.build(this, filePath, UnzipIntentBuilder.Source.OtherApp)
            setIntent(zipIntent)
            // The first dot of the last path segment splits it: "/sdcard/a.tar.gz" gives "tar.gz";
            // no dot, or one at index 0 of that segment, gives "".
            val fileName = filePath.substring(startIndex = filePath.lastIndexOf('/') + 1)
            val idx = fileName.indexOf('.')
            var suffix = ""
            if (idx > 0) {
                suffix = fileName.substring(startIndex = idx + 1)
            }
            SoftUseUploadController.reportStringParams(
                39286,
                false,
                suffix
            )
        } catch (e: Throwable) {
            // Any throw in the block above is printed and the activity is finished; the caller
            // still goes on to showUnzipView.
            e.printStackTrace()
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        lifecycleDelegate.start()
    }

    override fun onResume() {
        super.onResume()
        lifecycleDelegate.resume()
    }

    override fun onPause() {
        super.onPause()
        lifecycleDelegate.pause()
    }

    override fun onStop() {
        super.onStop()
        lifecycleDelegate.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleDelegate.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (lifecycleDelegate.handleKeyDown(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (PrivacyDialogActivity.hasAllowed()) {
            handleIncomingIntent(intent)
        }
        // super.onNewIntent does not replace getIntent(), so the delegate gets the rebuilt intent
        // only if handleIncomingIntent reached setIntent, and otherwise the activity's previous
        // intent.
        lifecycleDelegate.handleNewIntent(getIntent())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifecycleDelegate.handleActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PrivacyDialogActivity.UNZIP_REQUEST_CODE -> {
                // 必须同意之后才可继续
                if (resultCode != PrivacyDialogActivity.RESULT_CODE || !PrivacyDialogActivity.hasAllowed()) {
                    finish()
                } else {
                    // Here intent is the launch intent, still unprocessed because onCreate
                    // returned before handling it.
                    handleIncomingIntent(intent)
                    showUnzipView()
                    // start() is run again because the earlier onStart reached the delegate before
                    // any page was attached.
                    lifecycleDelegate.start()
                }
            }
        }
    }
}
