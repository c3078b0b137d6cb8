package app.nordebex;

/**
 * Activity 启动监听器
 */
public interface ActivityStartListener {

    /**
     * Activity 启动
     */
    void onStartActivity(Object[] args);
}
