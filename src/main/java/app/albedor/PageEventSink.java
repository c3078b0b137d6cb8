package app.albedor;

/**
 * Activity 的 onresume 和 onPause 状态下的行为监听
 * 
 */
public interface PageEventSink {

    /**
     * 页面事件回调
     * @param event 页面事件类型
     */
    void onPageEvent(PageEvent event, String pageName, PageScene scene);

    /**
     * Mirrors PageStats.PageEvent; the two are mapped case by case, not by ordinal.
     */
    enum PageEvent {
        CREATE, START, RESUME, PAUSE, STOP, DESTROY
    }

    enum PageScene {
        //主场景
        MAIN,
        //子Fragment
        SUB_FRAGMENT
    }
}
