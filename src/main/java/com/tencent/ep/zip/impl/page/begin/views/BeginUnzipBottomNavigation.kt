/*
 * Bottom action bar with three tap areas (download, share and delete) that passes each tap to a
 * listener the host sets. setType decides both what the first area shows and, together with the
 * stored type, where its taps go. Types that Services.fileHandler supports get the open icon and
 * the download listener. All other types get the download icon and the backup listener.
 */
package com.tencent.ep.zip.impl.page.begin.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.belnonor.R
import services.Services

internal class BeginUnzipBottomNavigation : ConstraintLayout {

    /**
     * Listeners start null, and a tap on an area whose listener is unset does nothing.
     */
    private var downloadClickListener: OnClickListener? = null

    private var shareClickListener: OnClickListener? = null

    private var deleteClickListener: OnClickListener? = null

    private var backupClickListener: OnClickListener? = null

    private var imageView: ImageView? = null

    private var textView: TextView? = null

    /**
     * Null until setType is called; while it is null, taps on the first area go to the backup
     * listener.
     */
    private var type: Int? = null

    fun setMDownloadClickListener(listener: OnClickListener?) {
        this.downloadClickListener = listener
    }

    fun setMShareClickListener(listener: OnClickListener?) {
        this.shareClickListener = listener
    }

    fun setMDeleteClickListener(listener: OnClickListener?) {
        this.deleteClickListener = listener
    }

    fun setMBackupClickListener(listener: OnClickListener?) {
        this.backupClickListener = listener
    }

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

    fun setType(type: Int) {
        this.type = type
        val fileHandler = Services.fileHandler
        // A null file handler makes the comparison false, so the type is treated as unsupported.
        if (fileHandler?.isTypeSupported(type) == true) {
            imageView?.setImageResource(R.drawable.open)
            textView?.text = context.getString(R.string.open)
        } else {
            imageView?.setImageResource(R.drawable.download)
            textView?.text = context.getString(R.string.download)
        }
    }

    private fun initViews() {
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // its newly inflated children.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.bottomNavigation, this, true)

        view?.apply {
            imageView = findViewById(R.id.icon)
            textView = findViewById(R.id.label)
        }

        view?.findViewById<LinearLayout>(R.id.download)?.setOnClickListener {
            if (type == null) {
                backupClickListener?.onClick(it)
            } else {
                val fileHandler = Services.fileHandler
                // Support is checked again on each tap rather than cached from setType, and the
                // null check above is what lets !! hold for this mutable property.
                if (fileHandler?.isTypeSupported(type!!) == true) {
                    downloadClickListener?.onClick(it)
                } else {
                    backupClickListener?.onClick(it)
                }
            }
        }
        view?.findViewById<LinearLayout>(R.id.share)?.setOnClickListener {
            shareClickListener?.onClick(it)
        }
        view?.findViewById<LinearLayout>(R.id.delete)?.setOnClickListener {
            deleteClickListener?.onClick(it)
        }
    }
}
