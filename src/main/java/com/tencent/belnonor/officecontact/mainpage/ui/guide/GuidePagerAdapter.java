/*
 * Supplies the guide pager's pages. Each page is a vertical column of an image, a title and a
 * description, built in code and filled from three parallel arrays indexed by position. createView
 * builds an empty page and stores its child views in a holder on the root's tag, and bindView
 * reads that tag back to load the image with Glide and set both texts. The page count given to the
 * base class is the image array's length, so the title and description arrays must be at least
 * that long. Page changes reported through onRealPageSelected go to the optional listener.
 */
package com.tencent.belnonor.officecontact.mainpage.ui.guide;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.ui.components.LoopPagerAdapter2;

import common.display.ScreenUtil;

public class GuidePagerAdapter extends LoopPagerAdapter2 {

    private Context context;
    private String[] imageUrls;
    private int[] titleResIds;
    private int[] descResIds;
    /**
     * Optional; while it is null, page changes are not forwarded.
     */
    private OnPageSelectedListener listener;

    public GuidePagerAdapter(Context context, ViewPager viewPager, String[] imageUrls, int[] titleResIds, int[] descResIds) {
        super(viewPager, imageUrls.length);
        this.context = context;
        this.imageUrls = imageUrls;
        this.titleResIds = titleResIds;
        this.descResIds = descResIds;
    }

    public void setListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createView(int position, int viewType) {
        return createPage(position);
    }

    @Override
    protected void onRealPageSelected(int position) {
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    /**
     * Builds the view tree only. The texts start from the first entries and the image starts empty
     * until bindView fills the page for its position.
     */
    private LinearLayout createPage(int position) {
        LinearLayout root = new LinearLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(contentParams);
        root.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        TextView titleView = new TextView(context);
        titleView.setText(titleResIds[0]);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        TextView desView = new TextView(context);
        desView.setText(descResIds[0]);
        desView.setTextSize(16);
        desView.setTextColor(Color.BLACK);

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The image spans the screen width less 80dp, so on a 1080px-wide screen at density 3 it
        // is 1080 - 240 = 840px wide; its height follows the content.
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(80.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams desParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 30dp gap separates the title from the image, and a 10dp gap separates the description
        // from the title.
        titleParams.setMargins(0, ScreenUtil.dpToPx(30.0F), 0, 0);
        titleView.setGravity(Gravity.CENTER);
        titleView.setLayoutParams(titleParams);
        desParams.setMargins(0, ScreenUtil.dpToPx(10.0F), 0, 0);
        desView.setGravity(Gravity.CENTER);
        desView.setLayoutParams(desParams);

        imageView.setLayoutParams(imageViewParams);
        imageView.setImageDrawable(null);

        root.addView(imageView);
        root.addView(titleView);
        root.addView(desView);

        PageViewHolder pageViewHolder = new PageViewHolder();
        pageViewHolder.image = imageView;
        pageViewHolder.title = titleView;
        pageViewHolder.description = desView;
        // The holder lets bindView reach the children without searching. bindView casts this tag,
        // so it works only on views made here.
        root.setTag(pageViewHolder);
        return root;
    }

    @Override
    protected void bindView(int position, View convertView, int viewType) {
        PageViewHolder pageViewHolder = (PageViewHolder) convertView.getTag();
        // Glide loads the URL into the image view asynchronously, while the title and description
        // are set at once from the resource ids at the same index.
        Glide.with(context).load(imageUrls[position]).into(pageViewHolder.image);
        pageViewHolder.title.setText(titleResIds[position]);
        pageViewHolder.description.setText(descResIds[position]);
    }

    private class PageViewHolder {
        ImageView image;
        TextView title;
        TextView description;
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }
}
