/*
 * Screen view for the unzip flow, acting as the View side of an MVP pair with BeginUnzipPresenter.
 * It builds the presenter and wires title bar, content area and bottom navigation clicks to
 * presenter calls, while page lifecycle callbacks start and stop the presenter and pass intent
 * extras to its setup. The presenter drives the UI back through the contract methods: file name,
 * progress, stage changes, and the file-type, password, loading and delete dialogs.
 */
package com.tencent.ep.zip.impl.page.begin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.tencent.ep.zip.impl.components.TitleBar
import com.tencent.ep.zip.impl.page.begin.views.BeginUnzipBottomNavigation
import com.tencent.ep.zip.impl.page.begin.views.BeginUnzipContent
import com.tencent.ep.zip.impl.page.dialog.ConfirmDialog
import com.tencent.ep.zip.impl.page.dialog.InputPasswordDialog
import com.tencent.ep.zip.impl.page.dialog.LoadingDialog
import config.AppPaths
import contract.BeginUnzipPageContract
import lifecycle.PageLifecycle
import presenter.BeginUnzipPresenter
import com.tencent.belnonor.R
import services.Services

/**
 * 解压首页
 *
 */
class BeginUnzipPage : FrameLayout, PageLifecycle, BeginUnzipPageContract.View {

    /**
     * Kept from the constructor and cast to Activity in onPageCreated and the file-type dialog, so
     * the page must be created with an Activity context.
     */
    private lateinit var mContext: Context

    // Mvp presenter
    private lateinit var mPresenter: BeginUnzipPresenter

    // 标题栏
    private var titleBar: TitleBar? = null

    // 内容区域
    private var contentView: BeginUnzipContent? = null

    // 底部导航区域
    private var bottomNavigation: BeginUnzipBottomNavigation? = null

    private var loadingDialog: LoadingDialog? = null


    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    override fun onPageCreated(extra: Bundle?) {
        // Reads the Activity's launching intent rather than the bundle passed in.
        readIntentExtras((mContext as Activity).intent)
    }

    override fun onPageStart() {
        mPresenter.start()
    }

    override fun onPageStop() {
        mPresenter.stop()
    }

    override fun onPageDestroy() {

    }

    override fun onPageResume() {

    }

    override fun onPageRelease() {

    }


    override fun onIntentReceived(intent: Intent?) {
        // A new intent re-reads its extras and calls presenter setup again.
        readIntentExtras(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }


    /**
     * The presenter is told about the back key, but the result still comes from the superclass, so
     * this does not consume the event.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPresenter.back()
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun initView(context: Context) {
        this.mContext = context
        // The presenter exists before the layout is inflated, so any listener fired afterwards can
        // call it.
        this.mPresenter = BeginUnzipPresenter(context, this)

        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.begin_unzip_page, this, true)
        rootView?.run {
            titleBar = findViewById(R.id.title_bar)
            contentView = findViewById(R.id.begin_unzip_content)
            bottomNavigation = findViewById(R.id.bottom_navigation)
        }

        titleBar?.apply {
            setMBackClickListener { onBackPressed(it) }
        }

        bottomNavigation?.apply {
            setMDownloadClickListener { onDownloadClick(it) }
            setMBackupClickListener { onBackupClick(it) }
            setMShareClickListener { onShareClick(it) }
            setMDeleteClickListener { onDeleteClick(it) }
        }

        contentView?.apply {
            setMUnzipFileClickListener { onUnzipFileClick(it) }
            setMUseOtherAppOpenListener { onUseOtherAppClick(it) }
        }
    }

    private fun onBackPressed(view: View) {
        mPresenter.back()
    }

    private fun onDownloadClick(view: View) {
        mPresenter.download()
    }

    private fun onBackupClick(view: View) {
        mPresenter.backup()
    }

    private fun onShareClick(view: View) {
        mPresenter.share()
    }

    private fun onDeleteClick(view: View) {
        // Calls the presenter first, then asks the user; the presenter's confirmDelete runs only
        // if the dialog is confirmed.
        mPresenter.delete()
        showDeleteConfirm()
    }

    private fun onUnzipFileClick(view: View) {
        mPresenter.unzipFile()
    }

    private fun onUseOtherAppClick(view: View) {
        mPresenter.openWithOtherApp()
    }

    override fun setFileName(fileName: String) {
        titleBar?.setTitle(fileName)
        contentView?.setInfo(fileName)
    }

    override fun setProgress(progress: Int) {
        contentView?.setProgress(progress)
    }

    /**
     * Stages 1 and 4 show the bottom bar with the given type, 2 hides it, 3 hides it and reports
     * the failure to the presenter, and other values only update the content area. INVISIBLE keeps
     * the bar's space in the layout.
     */
    override fun applyStage(viewState: Int, type: Int) {
        contentView?.showState(viewState)
        if (viewState == 1) {
            bottomNavigation?.apply {
                visibility = View.VISIBLE
                setType(type)
            }
        } else if (viewState == 2) {
            bottomNavigation?.visibility = View.INVISIBLE
        } else if (viewState == 3) {
            bottomNavigation?.visibility = View.INVISIBLE
            mPresenter.onUnzipFailed()
        } else if (viewState == 4) {
            bottomNavigation?.apply {
                visibility = View.VISIBLE
                setType(type)
            }
        }
    }

    override fun showConfirmDialog(fileType: String) {
        val dialog = ConfirmDialog(mContext)
        // The dialog is shown before its texts and listeners are set.
        dialog.show()
        dialog.setCancelText(mContext.getString(R.string.file_type_dialog_cancel))
        dialog.setConfirmText(mContext.getString(R.string.file_type_dialog_confirm))
        dialog.setTitle(mContext.getString(R.string.file_type_dialog_title))
        dialog.setContent(mContext.getString(R.string.file_type_dialog_content))
        // Cancelling the file-type prompt closes the whole Activity.
        dialog.setOnCancelClickListener {
            dialog.dismiss()
            (mContext as Activity).finish()
        }

        dialog.setOnConfirmListener {
            // If Services.fileHandler is null the store call is skipped, yet the dialog still
            // closes and the presenter is still told the store was opened.
            Services.fileHandler?.openAppStore(AppPaths.libzPackageName, arrayOf(fileType))
            dialog.dismiss()
            mPresenter.onAppStoreOpened()
        }
    }

    override fun showPasswordDialog() {
        val dialog = InputPasswordDialog(mContext)
        dialog.show()

        // Each call creates a new dialog; only confirm is handled here, and the entered password
        // goes to the presenter as is.
        dialog.mOnConfirmListener = (object : InputPasswordDialog.PasswordConfirmListener {
            override fun onConfirm(password: String) {
                mPresenter.unzipWithPassword(password)
            }
        })
    }

    override fun showLoading(progress: Int) {
        // Progress 100 counts as done and closes the dialog instead of showing 100/100.
        if (progress == 100) {
            hideLoading()
            return
        }
        // Created lazily once and reused for later updates; e.g. calls with 20 then 60 update the
        // text of one dialog.
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialog(context).also { it.show() }
        }
        val content = "正在导入($progress/100)"
        this.loadingDialog?.setContent(content)
    }

    override fun hideLoading() {
        this.loadingDialog?.takeIf { it.isShowing }?.dismiss()
        // Cleared even when the dialog was not showing, so the next showLoading builds a fresh
        // one.
        this.loadingDialog = null
    }


    private fun showDeleteConfirm() {
        val dialog = ConfirmDialog(mContext)
        dialog.show()
        dialog.setTitle(mContext.getString(R.string.delete_dialog_title))
        dialog.setContent(mContext.getString(R.string.delete_dialog_content))
        dialog.setCancelText(mContext.getString(R.string.delete_dialog_cancel))
        dialog.setConfirmText(mContext.getString(R.string.delete_dialog_confirm))
        dialog.setCancelTextColor(Color.parseColor("#FF7166"))
        dialog.setOnCancelClickListener {
            dialog.dismiss()
        }
        dialog.setOnConfirmListener {
            mPresenter.confirmDelete()
            dialog.dismiss()
        }
    }

    private fun readIntentExtras(intent: Intent?) {
        val fromIntent = intent
        // Missing extras become empty strings, 0 and false, so setup always receives non-null
        // values; a null intent skips setup.
        if (fromIntent != null) {
            val extras = fromIntent.extras
            val filePath = extras?.getString("FILE_PATH") ?: ""
            val rawUnzipPath = extras?.getString("UNZIP_PATH") ?: ""
            val copyPath = extras?.getString("COPY_PATH") ?: ""
            val search = extras?.getInt("FROM") ?: 0
            val enterPage = extras?.getBoolean("ENTER_PAGE") ?: false
            val actualUnzipPath = rawUnzipPath

            mPresenter.setup(filePath, actualUnzipPath, copyPath, search, enterPage)
        }
    }
}
