/*
 * Hosts a guide screen made of a title bar, a swipeable ViewPager2 of guide pages, a numbered step
 * indicator and an action button, all built once in initView from any constructor. It is the view
 * half of a presenter pairing: page swipes go to GuidePresenter, and results come back through
 * setGuideList, setCurrentGuidePosition and showButton. The owning Activity must call onCreate
 * after construction, because that is where the launch source is read and the guides are loaded.
 * release hands cleanup to the presenter. The action button opens a dialog, and each of its three
 * choices runs a presenter open call and then dismisses the dialog.
 */
package com.tencent.ep.zip.impl.page.guide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tencent.ep.zip.impl.components.TitleBar
import com.tencent.ep.zip.impl.page.dialog.OpenThirdAppDialog
import com.tencent.ep.zip.impl.page.guide.views.GuideIndicatorContainer
import com.tencent.belnonor.R
import lifecycle.PageLifecycle
import guidecontract.GuideContract
import guidemodel.GuideModel
import guidepresenter.GuidePresenter

class GuidePage : FrameLayout, PageLifecycle, GuideContract.View {
    private lateinit var presenter: GuidePresenter

    private var titleBar: TitleBar? = null
    private var indicatorContainer: GuideIndicatorContainer? = null
    private var viewPager: ViewPager2? = null
    private var button: Button? = null
    private lateinit var context: Context

    private var adapter: GuidePageAdapter? = null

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
        // The presenter gets this page as its view before inflation, while every child view field
        // is still null; the null-checked calls throughout the class simply do nothing in that
        // state.
        presenter = GuidePresenter(context, this)

        // With attachToRoot true, the layout's children are added to this FrameLayout and the page
        // itself is returned, so the lookups below search this page.
        val rootView = LayoutInflater.from(context).inflate(R.layout.epzip_guide_page, this, true)
        if (rootView != null) {
            // 初始化
            titleBar = rootView.findViewById(R.id.title_bar)
            indicatorContainer = rootView.findViewById(R.id.indicator_container)
            viewPager = rootView.findViewById(R.id.view_pager)
            button = rootView.findViewById(R.id.guide_button)
        }

        // 标题栏回退按钮点击
        titleBar?.setMBackClickListener {
            onBackClick(it)
        }

        // 新建ViewPager适配器
        adapter = GuidePageAdapter(context)
        viewPager?.adapter = adapter
        // 注册ViewPager滑动监听器
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                presenter.onPageSelected(position)

            }
        })
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child. Turning off
        // that view's overscroll removes the edge effect when dragging past the first or last
        // guide. If the child is not a RecyclerView, nothing changes.
        val recyclerView = viewPager?.getChildAt(0)
        if (recyclerView is RecyclerView) {
            recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }
        // 按钮点击
        button?.setOnClickListener {
            onActionClick(it)
        }
    }

    private fun onBackClick(view: View) {
        // Closing works only when the page's context is an Activity; with any other context the
        // back click does nothing.
        if (context is Activity) {
            (context as Activity).finish()
        }
    }

    private fun onActionClick(view: View) {
        showOpenThirdAppDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The launch source comes from the GUIDE_FROM extra and defaults to 0 when absent. The
        // same value later picks both the title and the adapter content in setGuideList.
        val guideFrom = (context as Activity).intent.getIntExtra("GUIDE_FROM", 0)
        presenter.loadGuides(guideFrom)
    }

    override fun release() {
        presenter.release()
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

    override fun setGuideList(list: List<GuideModel.Item>, guideFrom: Int) {
        // 根据启动来源设置标题栏内容以及引导页数量
        val title = when (guideFrom) {
            0 -> context.getString(R.string.epzip_add_other_app_file)
            1 -> context.getString(R.string.epzip_add_pc_file)
            else -> ""
        }

        titleBar?.setTitle(title)
        // The indicator is reset to the first step, with one circle per guide;
        // setCurrentGuidePosition later reuses this count.
        indicatorContainer?.setIndicator(list.size, 0)
        adapter?.setData(list, guideFrom)
    }

    override fun setCurrentGuidePosition(pos: Int) {
        indicatorContainer?.setCurrentPosition(pos)
    }

    override fun showButton() {
        button?.let {
            // Returning early when the button is already visible keeps repeated calls from
            // restarting the show animation.
            if (it.visibility == VISIBLE) {
                return
            }
            
            it.visibility = VISIBLE
            val anim = AnimationUtils.loadAnimation(context, R.anim.epzip_button_show)
            it.startAnimation(anim)
        }
    }

    private fun showOpenThirdAppDialog() {
        val dialog = OpenThirdAppDialog(context)
        dialog.show()
        // Each choice runs the matching presenter call first and then dismisses the dialog.
        dialog.mOpenWechatClick = View.OnClickListener {
            onOpenWechatClick(dialog, it)
        }
        dialog.mOpenQQClick = View.OnClickListener {
            onOpenQQClick(dialog, it)

        }
        dialog.mOpenBusinessWechatClick = View.OnClickListener {
            onOpenBusinessWechatClick(dialog, it)

        }
    }

    private fun onOpenWechatClick(dialog: OpenThirdAppDialog, view: View) {
        presenter.openWechat()
        dialog.dismiss()
    }

    private fun onOpenQQClick(dialog: OpenThirdAppDialog, view: View) {
        presenter.openQQ()
        dialog.dismiss()
    }

    private fun onOpenBusinessWechatClick(dialog: OpenThirdAppDialog, view: View) {
        presenter.openBusinessWechat()
        dialog.dismiss()
    }
}
