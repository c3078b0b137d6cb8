/*
 * Draws a row of numbered circles joined by flexible connector views to show progress through
 * guide steps. Every update clears the inflated indicator layout and rebuilds the whole row.
 * setIndicator fixes the number of steps and lights every circle up to and including the current
 * one. setCurrentPosition reuses the stored count, so setIndicator must be called first, or the
 * row stays empty.
 */
package com.tencent.ep.zip.impl.page.guide.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.belnonor.R
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil

class GuideIndicatorContainer : FrameLayout {
    private var indicatorLayout: LinearLayout? = null
    /**
     * Holds the number of circles last drawn; setCurrentPosition reads it back.
     */
    private var indicatorCount = 0

    constructor(context: Context) : super(context) {
        val rootView = LayoutInflater.from(getContext()).inflate(R.layout.epzip_guide_indicator_container, this, true)
        indicatorLayout = rootView?.findViewById(R.id.indicator_layout)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        val rootView = LayoutInflater.from(getContext()).inflate(R.layout.epzip_guide_indicator_container, this, true)
        indicatorLayout = rootView?.findViewById(R.id.indicator_layout)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val rootView = LayoutInflater.from(getContext()).inflate(R.layout.epzip_guide_indicator_container, this, true)
        indicatorLayout = rootView?.findViewById(R.id.indicator_layout)
    }

    fun setIndicator(count: Int, currentPosition: Int) {
        indicatorCount = count
        // Gives the index of the last lit circle, clamped at both ends: a negative position counts
        // as 0, and a position past the end lights every circle. For count 3 and position 1 it is
        // min(2, 1) = 1, so circles 1 and 2 are lit and circle 3 is not. For count 0 it is -1, and
        // the loop below draws nothing.
        val canLightCount = minOf(count - 1, maxOf(0, currentPosition))
        indicatorLayout?.let {
            // 动态构建指示器，点点点...
            it.removeAllViews()
            var i = 0
            val length = indicatorCount
            while (i < length) {
                val index = i + 1
                // Each circle is a 24dp square text view labelled with its one-based number.
                val size = DisplayUtil.dpToPx(context, 24F)
                val textView = TextView(getContext())
                val layoutParams = LinearLayout.LayoutParams(size, size)
                textView.layoutParams = layoutParams
                textView.gravity = Gravity.CENTER
                textView.setTextColor(Color.parseColor("#ffffff"))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
                textView.setTypeface(null, Typeface.BOLD)
                val index0 = if (i <= canLightCount) {
                    R.drawable.epzip_indicator_selected_bg
                } else {
                    R.drawable.epzip_indicator_normal_bg
                }
                textView.setBackgroundResource(index0)
                textView.text = "$index"
                it.addView(textView)
                // A connector follows every circle except the last. With zero width and weight 1,
                // the connectors share the leftover width equally, which spreads the circles
                // across the row.
                if (i != indicatorCount - 1) {
                    val lineView = View(getContext())
                    val linearParams = LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT)
                    linearParams.weight = 1F
                    lineView.layoutParams = linearParams
                    it.addView(lineView)
                }
                i = index
            }
        }
    }

    /**
     * Moving to a step rebuilds the full row rather than recoloring the existing circles.
     */
    fun setCurrentPosition(currentPosition: Int) {
        setIndicator(indicatorCount, currentPosition)
    }
}
