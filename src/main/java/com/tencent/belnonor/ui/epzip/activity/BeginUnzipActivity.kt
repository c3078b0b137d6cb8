/*
 * Shows the page PageFactory.create builds for code 4 as the whole content view and relays every
 * lifecycle callback, key press, new intent and activity result to one AutoDetectViewModel. Each
 * override calls super first and the delegate second, except onKeyDown, where the delegate's
 * answer decides whether super runs.
 */
package com.tencent.belnonor.ui.epzip.activity

import statusbar.StatusBarHelper
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import factory.PageFactory
import page.AutoDetectViewModel

class BeginUnzipActivity : AppCompatActivity() {
    private val lifecycleDelegate = AutoDetectViewModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setup(this)
        // If create returns null, the run block is skipped: no page is attached or shown, yet
        // every later callback still reaches the delegate.
        PageFactory.create(
            4,
            this
        )?.run {
            // Inside run, this is the created page, not the activity; it is attached first, then
            // given the saved bundle, which is null on a first launch.
            lifecycleDelegate.attach(this)
            lifecycleDelegate.restore(savedInstanceState)
            // Width and height of -1 mean MATCH_PARENT.
            setContentView(this, FrameLayout.LayoutParams(-1, -1))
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
        lifecycleDelegate.handleNewIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lifecycleDelegate.handleActivityResult(requestCode, resultCode, data)
    }
}
