package app.nordebex;

/**
 * 页面监听
 */
public interface PageListener {

    /**
     * Activity 显示
     */
    void onActivityShown(String activityName);

    /**
     * Activity 隐藏
     */
    void onActivityHidden(String activityName);

    /**
     * Fragment 显示
     */
    void onFragmentShown(String fragmentName);

    /**
     * Fragment 隐藏
     */
    void onFragmentHidden(String fragmentName);
}
