/*
 * Supplies the pages of a looping guide carousel, each an image over a title, taken from two
 * parallel resource-id arrays. The page count is the length of the image array. createView builds
 * the page layout and stores its views in a holder tag, and bindView sets the image and title for
 * a position directly, without an image loader. Page selection is forwarded to an optional
 * listener.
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

import common.display.ScreenUtil;
import com.tencent.belnonor.permission.taiji.ui.LoopPagerAdapter;

/**
 * 首次引导页轮播ViewPagerAdapter
 */
public class FirstGuidePagerAdapter extends LoopPagerAdapter {

    private class ViewHolder {
        TextView title;
        ImageView image;

    }

    private Context context;
    private PageSelectListener pageSelectListener;
    private int selectedIndex = 0;

    private int[] imageResIds;
    private int[] titleResIds;

    /**
     * The image array length is the page count; titleResIds needs at least as many entries, since
     * bindView indexes both arrays with the same position.
     */
    public FirstGuidePagerAdapter(Context context, final ViewPager viewPager, int[] imageResIds, int[] titleResIds) {
        super(viewPager, imageResIds.length);
        this.context = context;
        this.imageResIds = imageResIds;
        this.titleResIds = titleResIds;
    }

    public void setOnPageSelectListener(PageSelectListener listener) {
        this.pageSelectListener = listener;
    }

    /**
     * The image is as wide as the screen minus 80dp, and the image and title split the height 7:1
     * by weight (height 0 with weights 7 and 1). For example, a 1080px-wide screen at density 3
     * gives an image 1080 - 240 = 840px wide. The title is 16sp, bottom-aligned, with a 10dp top
     * margin.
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

        // This is a placeholder title; bindView replaces it with the entry for the page's
        // position.
        tv.setText(titleResIds[0]);
        tv.setTextSize(16);
        tv.setTextColor(0xFF000000);

        lp = new LinearLayout.LayoutParams(((ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(80))), 0, 7);
        LinearLayout.LayoutParams tvLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1);
        tvLayout.setMargins(0, ScreenUtil.dpToPx(10), 0, 0);
        tv.setLayoutParams(tvLayout);
        tv.setGravity(Gravity.BOTTOM);
        iv.setLayoutParams(lp);

        iv.setImageResource(pos);
        guideLayout.addView(iv);
        guideLayout.addView(tv);

        ViewHolder holder = new ViewHolder();
        holder.image = iv;
        holder.title = tv;
        guideLayout.setTag(holder);
        return guideLayout;
    }

    @Override
    protected View createView(int position, int type) {
        return createItemLayout(position);
    }

    @Override
    protected void bindView(int position, View v, int type) {
        // The cast relies on every view passed in coming from createItemLayout, which tags it with
        // a ViewHolder.
        ViewHolder holder = (ViewHolder) v.getTag();
        // Decodes the drawable synchronously on the calling thread.
        holder.image.setImageResource(imageResIds[position]);
        holder.title.setText(titleResIds[position]);
    }

    @Override
    protected void onItemSelected(int position) {
        if (pageSelectListener != null) {
            pageSelectListener.onPageSelected(position);
        }
    }

    public interface PageSelectListener {
        /**
         * 当切换页面时回调
         */
        void onPageSelected(int position);
    }

}
