/*
 * Shows a vertical list of files for the user to pick from, with a title bar, back handling and a
 * confirm button, all wired up in initView from any constructor. It is the view side of
 * SelectFilePresenter: row taps go to presenter.selectFile and the confirm button goes to
 * presenter.confirm. The presenter answers through setFileList, setFileListPos and
 * setButtonEnable. The owning Activity must call onCreate to read the pick source and start
 * loading files, and release passes cleanup to the presenter.
 */
package com.tencent.ep.zip.impl.page.select

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.ep.zip.impl.components.TitleBar
import com.tencent.belnonor.R
import lifecycle.PageLifecycle
import selectmodel.SelectFileModel
import selectpresenter.SelectFilePresenter
import selectcontract.SelectFileContract

class SelectFilePage : FrameLayout, PageLifecycle, SelectFileContract.View {
    private lateinit var presenter: SelectFilePresenter

    private var adapter: SelectFileAdapter? = null
    private var button: Button? = null
    private var recyclerView: RecyclerView? = null
    private var titleBar: TitleBar? = null
    private lateinit var context: Context

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        this.context = context
        // The presenter is created before inflation, with this page as its view. Until the lookups
        // below run, every view field is still null and the null-checked calls do nothing.
        presenter = SelectFilePresenter(context, this)
        
        val rootView = LayoutInflater.from(context).inflate(R.layout.epzip_select_file_page, this, true)
        if (rootView != null) {
            titleBar = rootView.findViewById(R.id.title_bar)
            recyclerView = rootView.findViewById(R.id.file_list)
            button = rootView.findViewById(R.id.confirm_button)
        }
        initTitleBar(context)
        initList(context)

        button?.setOnClickListener {
            onConfirmClick(it)
        }
    }

    /**
     * 点击下一步按钮
     */
    private fun onConfirmClick(view: View) {
        presenter.confirm()
    }

    /**
     * 点击返回按钮
     */
    private fun onBackClick(view: View) {
        // Closing works only when the page's context is an Activity; with any other context the
        // back click does nothing.
        if (context is Activity) {
            (context as Activity).finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The pick source comes from the PICK_ZIP_FILE_FROM extra and falls back to 2 when the
        // intent has none. The cast requires the page's context to be an Activity.
        val pickFileFrom = (context as Activity).intent.getIntExtra("PICK_ZIP_FILE_FROM", 2)
        presenter.loadFiles(pickFileFrom)
    }

    /**
     * 生命周期事件，这里回收资源
     */
    override fun release() {
        presenter.release()
    }

    /**
     * 标题栏，返回按钮
     */
    private fun initTitleBar(context: Context) {
        titleBar?.setBackgroundColor(Color.parseColor("#ffffff"))
        titleBar?.setTitle(context.getString(R.string.epzip_select_file))
        titleBar?.setMBackClickListener {
            onBackClick(it)
        }
    }

    /**
     * 初始化列表
     */
    private fun initList(context: Context) {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        adapter = SelectFileAdapter(context)

        // Inside apply, the adapter on the left is the RecyclerView's property, so the page's own
        // field has to be named through this@SelectFilePage.
        recyclerView?.apply {
            this.layoutManager = layoutManager
            adapter = this@SelectFilePage.adapter
            // A zero change duration makes rows redraw immediately when the selected position
            // moves, instead of using the default cross-fade.
            itemAnimator?.changeDuration = 0L
        }
        adapter?.setOnItemClickListener(object : SelectFileAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int) {
                presenter.selectFile(pos)
            }
        })

        // This runs once during construction with -1, before onCreate has loaded any files, so the
        // presenter gets a selection call before any list exists. What -1 means is decided inside
        // the presenter.
        presenter.selectFile(-1)
    }

    override fun onStart() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    /**
     * The presenter supplies the list, which goes straight to the adapter. Selection is applied
     * separately through setFileListPos.
     */
    override fun setFileList(list: MutableList<SelectFileModel.FileItem>) {
        adapter?.setData(list)
    }

    override fun setFileListPos(pos: Int) {
        adapter?.setSelectedPosition(pos)
    }

    override fun setButtonEnable(enable: Boolean) {
        // The enabled state and the background are switched together, so the button's look always
        // matches whether it can be tapped.
        button?.isEnabled = enable
        button?.setBackgroundResource(if (enable) {
            R.drawable.epzip_button_enabled_bg
        } else {
            R.drawable.epzip_button_disabled_bg
        })
    }
}
