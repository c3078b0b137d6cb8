/*
 * Supplies ViewPager pages for the IMAGE guide style: each page is a rounded, stretched image
 * view, and Glide loads one local file from guideImageList into it.
 */
package com.tencent.belnonor.permission.taiji.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tencent.ep.vipui.impl.view.RoundImageView;

import java.io.File;
import java.util.List;

public class ImageStyleAdapter extends LoopPagerAdapter{

    private Context context;
    private List<String> guideImageList;


    public ImageStyleAdapter(Context context,ViewPager viewPager,List<String> guideImageList) {
        // The page count given to LoopPagerAdapter is the list size, so the list must be non-null.
        super(viewPager, guideImageList.size());
        this.context = context;
        this.guideImageList = guideImageList;
    }

    @Override
    protected View createView(int position,int viewType) {
        RoundImageView imageView = new RoundImageView(context);
        imageView.setCornerRadius(15, RoundImageView.CornerType.ALL);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    protected void bindView(int position, View view, int viewType) {
        ImageView imageView = (ImageView) view;
        // Each entry is a file-system path and is loaded through a file Uri.
        Glide.with(context).load(Uri.fromFile(new File(guideImageList.get(position)))).into(imageView);
    }
}
