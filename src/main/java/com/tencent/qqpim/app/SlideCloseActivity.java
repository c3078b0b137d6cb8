/*
 * An activity that wraps its own window content in a SlidingLayout so the user can drag it aside,
 * and finishes once the panel is fully opened. onCreate moves the decor view's content under the
 * sliding layout before the normal creation runs, and the slide listener callbacks then drive the
 * close.
 */
package com.tencent.qqpim.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qqpim.view.SlidingLayout;

/**
 * 用于滑动后关闭当前窗口，显示下方窗口的功能
 */
public class SlideCloseActivity extends AppCompatActivity implements SlidingLayout.PanelSlideListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //创建SlidingLayout
        SlidingLayout slideView = new SlidingLayout(this);
        //设置滑动监听器
        slideView.setPanelSlideListener(this);
        //设置滑动阴影颜色为透明
        slideView.setSliderFadeColor(getResources().getColor(android.R.color.transparent));
        //创建一个View，并设置布局参数，作为底层视图
        View dragView = new View(this);
        dragView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 is the bottom layer that the content slides over. The content is added at index
        // 1 below so that it stays on top.
        slideView.addView(dragView, 0);
        //获取根布局
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        //获取内容布局
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        //设置背景色
        decorChild.setBackgroundColor(getResources().getColor(android.R.color.white));
        //移除内容布局
        decor.removeView(decorChild);
        //将SlidingLayout设置为根布局
        decor.addView(slideView);
        //再把内容布局添加进去，这样内容布局就显示了
        slideView.addView(decorChild, 1);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelOpened(View panel) {
        // Opened means the content has been dragged all the way aside, so finishing here removes
        // the activity instead of leaving an empty window.
        finish();//SlidingLayout滑动到底就关闭当前Activity
    }

    @Override
    public void onPanelClosed(View panel) {

    }
}
