/*
 * Swallows move gestures on the view it is attached to, while every other touch action passes on
 * to the view.
 */
package com.tencent.ep.transferui.main

import android.view.MotionEvent
import android.view.View

/**
 * DataBackupView applyScrollBehavior() 使用的触摸监听器：拦截 MOVE 事件
 */
object DataBackupViewScrollTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Returning true marks only ACTION_MOVE as handled.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
    }
}
