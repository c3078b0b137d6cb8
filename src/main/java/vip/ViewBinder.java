package vip;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

/**
 * View绑定器接口
 *
 * @param <T> 视图类型
 */
public interface ViewBinder<T extends View> extends Serializable {

    /**
     * 创建视图
     *
     * @param context 上下文
     * @param data    绑定数据
     * @return 创建的视图
     */
    T createView(Context context, Object data);

    /**
     * 绑定数据到视图
     *
     * @param context 上下文
     * @param data    数据
     * @param view    视图
     */
    void bindView(Context context, Object data, T view);
}
