package app.view2;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 可插拔的 Banner 广告视图接口
 */
public interface BannerView2 {

    /**
     * 初始化广告模块（隐私同意后调用一次）
     */
    void init();

    /**
     * 显示广告视图
     */
    void show();

    /**
     * 将广告视图附加到指定容器
     *
     * @param activity        宿主 Activity
     * @param rootView        广告根布局容器
     * @param adContainer     广告展示容器
     * @param viewLifecycle   视图生命周期回调
     */
    void attach(Activity activity, FrameLayout rootView, TextView adContainer, ViewLifecycle viewLifecycle);

    /**
     * 隐藏广告视图
     */
    void hide();
}
