package app.event;

/**
 * 开关监听器接口
 */
public interface ToggleListener {

    /**
     * 开关切换回调
     *
     * @param checked 是否选中
     */
    void onToggle(boolean checked);
}
