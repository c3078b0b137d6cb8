package com.tencent.ep.zip.impl.page.guide

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import guidemodel.GuideModel

/**
 * Pages of the guide: one step each, its title and its text.
 */
class GuidePageAdapter(private val context: Context) : RecyclerView.Adapter<GuidePageAdapter.Holder>() {

    private var items: List<GuideModel.Item> = emptyList()
    private var guideFrom = 0

    fun setData(list: List<GuideModel.Item>, guideFrom: Int) {
        items = list
        this.guideFrom = guideFrom
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val page = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val title = TextView(context).apply {
            textSize = 20f
            setTextColor(0xFF222222.toInt())
        }
        val text = TextView(context).apply {
            textSize = 15f
            setTextColor(0xFF555555.toInt())
            gravity = Gravity.CENTER
            setPadding(48, 24, 48, 0)
        }
        page.addView(title)
        page.addView(text)
        return Holder(page, title, text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = "${item.step}. ${item.title}"
        holder.text.text = item.text
    }

    override fun getItemCount(): Int = items.size

    class Holder(page: LinearLayout, val title: TextView, val text: TextView) : RecyclerView.ViewHolder(page)
}
