/*
 * Progress bar paired with a percentage label, both updated together through setProgress.
 */
package com.tencent.ep.zip.impl.page.begin.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.tencent.belnonor.R

internal class BeginUnzipProgress : FrameLayout {
    private var progressBar: ProgressBar? = null
    private var percentText: TextView? = null


    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        initViews()
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {

        val view = LayoutInflater.from(context)
            .inflate(R.layout.progress, this, true)

        view?.apply {
            progressBar = findViewById(R.id.progressBar)
            percentText = findViewById(R.id.percent)
        }

        // Only the bar is zeroed here, so the percent label keeps its layout text until the first
        // setProgress call.
        progressBar?.progress = 0
    }

    fun setProgress(progress: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The animated overload exists from API 24 (N) onward; older versions jump straight to
            // the new value.
            progressBar?.setProgress(progress, true)
        } else {
            progressBar?.progress = progress
        }
        // The raw value is shown without formatting, so 45 becomes "45%".
        percentText?.text = "$progress%"
    }
}
