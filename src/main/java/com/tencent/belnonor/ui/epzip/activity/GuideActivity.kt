/*
 * Tints the status bar with a fixed color, then shows the page PageFactory.create builds for code
 * 1 full-screen and forwards each lifecycle step, key press, new intent and activity result to one
 * AutoDetectViewModel. Every override calls super before the delegate except onKeyDown, where the
 * delegate goes first and can stop super from running.
 */
package com.tencent.belnonor.ui.epzip.activity

import statusbar.StatusBarHelper
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import factory.PageFactory
import page.AutoDetectViewModel

class GuideActivity : AppCompatActivity() {

    private val lifecycleDelegate = AutoDetectViewModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // parseColor turns the hex string into an ARGB int and throws IllegalArgumentException on
        // a malformed one, which would fail onCreate.
        val color = Color.parseColor("#F7F7F9")
        StatusBarHelper.setupWithColor(color, this, true)
        // A null page skips attach, restore and setContentView alike.
        PageFactory.create(
            1,
            this
        )?.run {
            lifecycleDelegate.attach(this)
            lifecycleDelegate.restore(savedInstanceState)
            // -1, -1 is MATCH_PARENT in both directions, so the page fills the window's content
            // area.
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
