/*
 * Feeds a pager four fixed promo slides. Each page inflates an image-and-label layout, adds it to
 * the container and returns the view itself as the page key.
 */
package com.tencent.ep.transferui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.tencent.ep.transferui.R

/**
 * 卡片宣传滑动页适配器
 */
class PromoPagerAdapter : PagerAdapter() {
    private val items: List<PromoItem> = listOf(
        PromoItem(R.drawable.transferui_ic_promo_space, "备份照片到电脑，不占手机空间"),
        PromoItem(R.drawable.transferui_ic_promo_wifi, "WiFi 直连，速度快到飞起"),
        PromoItem(R.drawable.transferui_ic_promo_quality, "原画质保存，不压缩不缩水"),
        PromoItem(R.drawable.transferui_ic_promo_free, "免费不限量，多少照片都能存")
    )

    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the inflated view as the key, so a page matches its object only
        // when they are the same view.
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = LayoutInflater.from(container.getContext())
            .inflate(R.layout.transferui_item_promo_slide, container, false)
        val item: PromoItem = items.get(position)

        val image: ImageView = view.findViewById<ImageView>(R.id.transferui_promo_image)!!
        image.setImageResource(item.imageRes)

        val label: TextView = view.findViewById<TextView>(R.id.transferui_promo_label)!!
        label.setText(item.label)

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Removes the view that instantiateItem returned as this page's key.
        container.removeView(obj as View?)
    }

    /**
     * Pairs a drawable resource id with the caption shown under it.
     */
    data class PromoItem(val imageRes: Int, val label: String)
}
