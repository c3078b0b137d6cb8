/*
 * Title bar view that inflates its own layout into itself, keeps the title text view and forwards
 * taps on the back button to a listener that can be set or replaced later. The inflation runs as a
 * property initializer, so it has finished before any constructor body looks up the child views.
 */
package com.tencent.ep.zip.impl.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.belnonor.R

class TitleBar : ConstraintLayout {

    /**
     * With attachToRoot true, inflate returns the parent, so this field refers to the TitleBar
     * itself.
     */
    private val rootView = LayoutInflater.from(context)
        .inflate(R.layout.title_bar, this, true)

    private var titleView: TextView? = null

    private var backClickListener: View.OnClickListener? = null

    constructor(context: Context) : super(context) {
        rootView?.run {
            titleView = findViewById(R.id.title_text)

            findViewById<ImageView>(R.id.back_button).apply {
                setOnClickListener { dispatchBackClick(it) }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        rootView?.run {
            titleView = findViewById(R.id.title_text)

            findViewById<ImageView>(R.id.back_button).apply {
                setOnClickListener { dispatchBackClick(it) }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        rootView?.run {
            titleView = findViewById(R.id.title_text)

            findViewById<ImageView>(R.id.back_button).apply {
                setOnClickListener { dispatchBackClick(it) }
            }
        }
    }

    /**
     * Goes through the field, so a listener set after construction still applies; with no listener
     * the click is ignored.
     */
    private fun dispatchBackClick(view: View) {
        backClickListener?.onClick(view)
    }

    fun setMBackClickListener(listener: View.OnClickListener?) {
        backClickListener = listener
    }

    fun setTitle(title: String) {
        titleView?.text = title
    }

}
