package app.pagereport;

/**
 * 时长记录回调接口
 * 
 * 
 */
public interface DurationReporter {
    /**
     * 上报页面时长
     * @param pageId 页面ID
     * @param duration 时长(秒)
     * @param scene 页面场景，主页还是二级Tab 页面
     */
    void reportDuration(String pageId, long duration, PageScene scene);

    /**
     * A third copy of the scene enum; PageEventRecorder maps onto it case by case.
     */
    enum PageScene {
        MAIN,//主场景
        SUB_FRAGMENT //二级Tab 页面
    }
}
