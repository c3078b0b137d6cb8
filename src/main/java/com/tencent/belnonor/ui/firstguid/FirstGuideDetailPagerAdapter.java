/*
 * Supplies the pages of a looping detail carousel, each showing an image, a title and a
 * description taken from three parallel resource-id arrays. The page count handed to
 * LoopPagerAdapter is the length of the image array. createView builds an empty vertical column
 * and stores its child views in a holder tag. bindView later fills that column for a given
 * position, loading the image through Glide. Page selection is forwarded to an optional listener.
 */
package com.tencent.belnonor.ui.firstguid;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import common.display.ScreenUtil;
import com.tencent.belnonor.permission.taiji.ui.LoopPagerAdapter;

/**
 * 功能描述：首次引导详情页轮播ViewPagerAdapter
 */
public class FirstGuideDetailPagerAdapter extends LoopPagerAdapter {

    /**
     * Caches the three child views on the page layout so bindView can refill them without
     * searching the view tree.
     */
    private class DetailViewHolder {
        TextView title;
        ImageView image;
        TextView desc;
    }

    private Context context;
    private DetailPageSelectListener pageSelectListener;

    private int[] imageResIds;// 图片资源
    private int[] titleResIds;// 标题资源
    private int[] descResIds;// 说明资源

    /**
     * The image array length is the page count; bindView indexes all three arrays with the same
     * position, so titleResIds and descResIds need at least as many entries as imageResIds.
     */
    public FirstGuideDetailPagerAdapter(Context context, final ViewPager viewPager, int[] imageResIds, int[] titleResIds, int[] descResIds) {
        super(viewPager, imageResIds.length);
        this.context = context;
        this.imageResIds = imageResIds;
        this.titleResIds = titleResIds;
        this.descResIds = descResIds;
    }

    public void setOnPageSelectListener(DetailPageSelectListener listener) {
        this.pageSelectListener = listener;
    }

    /**
     * Builds a centred vertical column: a 155x117 dp image, a 19sp black title with a 40dp top
     * margin, and a 15sp grey description with a 5dp top margin. The texts from index 0 are
     * placeholders that bindView overwrites.
     */
    private LinearLayout createItemLayout(int pos) {
        LinearLayout.LayoutParams lp = null;
        LinearLayout guideLayout = new LinearLayout(context);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        guideLayout.setOrientation(LinearLayout.VERTICAL);
        guideLayout.setLayoutParams(lp);
        guideLayout.setGravity(Gravity.CENTER);

        ImageView iv = new ImageView(context);
        TextView tv = new TextView(context);
        TextView tip = new TextView(context);
        tv.setText(titleResIds[0]);
        tip.setText(descResIds[0]);
        tv.setTextSize(19);
        tip.setTextSize(15);
        tv.setTextColor(0xFF000000);
        tip.setTextColor(0xFF888888);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // 配置图片布局
        lp = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(155), ScreenUtil.dpToPx(117));

        // 配置标题布局和描述布局
        LinearLayout.LayoutParams tvLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams tipLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        tvLayout.setMargins(0, ScreenUtil.dpToPx(40), 0, 0);
        tipLayout.setMargins(0, ScreenUtil.dpToPx(5), 0, 0);
        // 标题和描述居中
        tv.setGravity(Gravity.CENTER);
        tip.setGravity(Gravity.CENTER);

        tv.setLayoutParams(tvLayout);
        tip.setLayoutParams(tipLayout);
        iv.setLayoutParams(lp);
        iv.setImageResource(pos);

        guideLayout.addView(iv);
        guideLayout.addView(tv);
        guideLayout.addView(tip);

        DetailViewHolder holder = new DetailViewHolder();
        holder.image = iv;
        holder.title = tv;
        holder.desc = tip;
        // bindView reads this holder back with a cast, so every view it receives must come from
        // this method.
        guideLayout.setTag(holder);
        return guideLayout;
    }

    /**
     * The view type is ignored; every page uses the same layout.
     */
    @Override
    protected View createView(int position, int type) {
        return createItemLayout(position);
    }

    @Override
    protected void bindView(int position, View v, int type) {
        DetailViewHolder holder = (DetailViewHolder) v.getTag();
        // The resource id is boxed as an Integer so Glide treats it as a drawable resource id; the
        // image is set asynchronously, while the texts are set immediately.
        Glide.with(context).load(Integer.valueOf(imageResIds[position])).into(holder.image);
        holder.title.setText(titleResIds[position]);
        holder.desc.setText(descResIds[position]);
    }

    /**
     * Without a registered listener the selection is dropped.
     */
    @Override
    protected void onItemSelected(int position) {
        if (pageSelectListener != null) {
            pageSelectListener.onPageSelected(position);
        }
    }

    /**
     * Implemented by the screen hosting the carousel to follow page changes, for example to move a
     * page indicator.
     */
    public interface DetailPageSelectListener {
        /**
         * 当切换页面时回调
         */
        void onPageSelected(int position);
    }
}
