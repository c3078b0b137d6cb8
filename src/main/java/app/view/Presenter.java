package app.view;

import app.vip.VipPageListener;

public interface Presenter extends VipPageListener {
    /**
     * Declares no methods, so any object implementing it can be passed to setListener.
     */
    interface Listener {
    }

    /**
     * 设置监听
     *
     * @param listener 监听
     */
    void setListener(Listener listener);

    /**
     * 数据加载
     *
     * @param data 数据
     */
    void setData(PayResult data);

    /**
     * 获取序号
     *
     * @return 序号
     */
    int getIndex();

    String getTitle();

    /**
     * 显示
     *
     * @return 是否显示
     */
    boolean isShown();

    /**
     * 重置状态
     */
    void reset();

    String getExtraText();
}
