/*
 * Row that shows an archive's name and an action label, and switches between four display states
 * through showState while keeping a progress child in step. The host stores the file name with
 * setInfo, then calls showState to move through idle (1), preparing (2), unzipping (3) and failed
 * (4). Taps on the action label go to the unzip listener in state 1 and to the other-app listener
 * in state 4.
 */
package com.tencent.ep.zip.impl.page.begin.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.belnonor.R

internal class BeginUnzipContent : ConstraintLayout {

    private var nameText: TextView? = null
    private var sizeText: TextView? = null
    private var actionText: TextView? = null
    private var statusIcon: ImageView? = null
    private var progressIcon: ImageView? = null
    private var checkIcon: ImageView? = null
    private var progressView: BeginUnzipProgress? = null

    /**
     * Kept so that states 1 and 4 can restore the name after states 2 and 3 replace it with a
     * status word.
     */
    private var fileName: String = ""

    private var unzipFileClickListener: OnClickListener? = null

    private var useOtherAppOpenListener: OnClickListener? = null

    /**
     * Starts at 1, so before any showState call a tap on the action label reaches the unzip
     * listener.
     */
    private var state: Int = 1

    constructor(
        context: Context
    ) : super(context) {
        initViews(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        initViews(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    fun setMUnzipFileClickListener(listener: OnClickListener?) {
        this.unzipFileClickListener = listener
    }

    fun setMUseOtherAppOpenListener(listener: OnClickListener?) {
        this.useOtherAppOpenListener = listener
    }

    fun setInfo(fileName: String) {
        // Written straight to the label, so calling this during state 2 or 3 replaces the status
        // word until the next showState.
        nameText?.text = fileName
        this.fileName = fileName
    }

    fun setProgress(progress: Int) {
        progressView?.setProgress(progress)
    }

    fun showState(state: Int) {
        this.state = state
        // Everything is hidden first and the status drawable reset, so nothing from the previous
        // state, such as the error icon, carries over; each branch then reveals only its own
        // views. A state number outside 1 to 4 leaves only the name label visible.
        sizeText?.visibility = INVISIBLE
        actionText?.visibility = INVISIBLE
        checkIcon?.visibility = INVISIBLE
        progressView?.visibility = INVISIBLE
        progressIcon?.visibility = INVISIBLE
        statusIcon?.visibility = INVISIBLE
        statusIcon?.setImageResource(R.drawable.idle)
        when (state) {
            // idle
            1 -> {
                sizeText?.visibility = VISIBLE
                actionText?.visibility = VISIBLE
                checkIcon?.visibility = VISIBLE
                statusIcon?.visibility = VISIBLE
                nameText?.text = fileName
                actionText?.text = context.getString(R.string.unzip)
                // Returning to idle clears any progress left over from an earlier run.
                progressView?.setProgress(0)
                statusIcon?.setImageResource(R.drawable.idle)
            }

            // preparing
            2 -> {
                progressView?.visibility = VISIBLE
                statusIcon?.visibility = VISIBLE
                nameText?.text = context.getString(R.string.preparing)
                statusIcon?.setImageResource(R.drawable.idle)
            }

            // unzipping
            3 -> {
                progressView?.visibility = VISIBLE
                progressIcon?.visibility = VISIBLE
                nameText?.text = context.getString(R.string.unzipping)
                // Progress is set to 100 on entering this state, and later setProgress calls can
                // still change it.
                progressView?.setProgress(100)
            }

            // failed
            4 -> {
                actionText?.visibility = VISIBLE
                statusIcon?.visibility = VISIBLE
                statusIcon?.setImageResource(R.drawable.error)
                nameText?.text = fileName
                actionText?.text = context.getString(R.string.retry)
            }
        }
    }

    private fun initViews(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.content, this, true)

        view?.apply {
            nameText = findViewById(R.id.name)
            sizeText = findViewById(R.id.size)
            actionText = findViewById(R.id.action)
            statusIcon = findViewById(R.id.status)
            progressIcon = findViewById(R.id.progressIcon)
            checkIcon = findViewById(R.id.check)
            progressView = findViewById(R.id.progress)
        }

        actionText?.setOnClickListener {
            // States 2 and 3 do nothing on a tap, and the label is invisible in those states
            // anyway.
            when (state) {
                1 -> {
                    unzipFileClickListener?.onClick(it)
                }

                4 -> {
                    useOtherAppOpenListener?.onClick(it)
                }
            }
        }
    }


}
