/*
 * Shows a full-screen dialog that cannot be cancelled, with an endlessly spinning image and an
 * optional message. The spin starts from init through startAmin, and the overridden dismiss()
 * clears it once the window is gone.
 */
package com.tencent.ep.zip.impl.page.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.tencent.belnonor.R

class LoadingDialog(context: Context) : Dialog(context) {

    private var mIvLoading: ImageView? = null
    private var mTvContent: TextView? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.CENTER)
        // The back key and touches outside do not close it; only dismiss() does.
        setCancelable(false)
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_loading_dialog, null)
        setContentView(view)
        mIvLoading = view.findViewById(R.id.iv_loading)
        mTvContent = view.findViewById(R.id.tv_content)
        startAmin()
    }

    override fun dismiss() {
        super.dismiss()
        // Stops the INFINITE rotation so it does not keep running on the image.
        mIvLoading?.clearAnimation()
    }

    fun setContent(content: String) {
        mTvContent?.text = content
    }

    private fun startAmin() {
        // Posted to the image's queue so the animation starts once the view is attached, after
        // show().
        mIvLoading?.post {
            val animation = RotateAnimation(
                0F,
                360F,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5F,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5F
            )
            // One full 0 to 360 degree turn about the image centre (0.5 of its own size) every
            // 2000 ms, linear and restarting forever, so the image has turned 180 degrees after
            // one second.
            animation.duration = 2000
            animation.repeatMode = RotateAnimation.RESTART
            animation.repeatCount = RotateAnimation.INFINITE
            animation.interpolator = LinearInterpolator()
            mIvLoading?.startAnimation(animation)
        }
    }
}
