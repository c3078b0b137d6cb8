/*
 * Measures how long each named page stays resumed and passes that duration to a reporter.
 * onPageEvent stores the wall-clock time of a RESUME, keyed by page name. A later PAUSE for the
 * same name reads and removes that time, turns the gap into whole seconds and reports it, with the
 * scene mapped to the reporter's own enum. Other events are ignored, and a PAUSE with no stored
 * RESUME does nothing. The one instance from getInstance holds the map for all pages.
 */
package app.albedor;

import app.pagereport.DurationReporter;
import app.pagereport.DurationReporterImpl;

import java.util.HashMap;

/**
 * 负责计算页面启停的间隔时长，并记录到上报库
 * 
 */
public class PageEventRecorder implements PageEventSink {

    /**
     * Created lazily by getInstance; volatile so the double-checked lock publishes a fully built
     * object.
     */
    private static volatile PageEventRecorder instance;

    /**
     * 保存该页面onResume时的时间（毫秒）
     */
    private HashMap<String, Long> resumeTimeMillis = new HashMap<>();

    public static PageEventRecorder getInstance() {
        if (instance == null) {
            synchronized (PageEventRecorder.class) {
                if (instance == null) {
                    instance = new PageEventRecorder();
                }
            }
        }
        return instance;
    }

    private PageEventRecorder() {

    }

    @Override
    public void onPageEvent(PageEvent event, String pageName, PageScene scene) {
        switch (event) {
            case RESUME:
                // A second RESUME for the same name before a PAUSE overwrites the earlier start
                // time.
                resumeTimeMillis.put(pageName, System.currentTimeMillis());
                break;
            case PAUSE:
                Long resumeMillis = resumeTimeMillis.get(pageName);
                if (resumeMillis == null) {
                    return;
                }
                // Integer division truncates: 1999 ms gives 1 second, and 999 ms gives 0, which is
                // then not reported.
                long timeSeconds = (System.currentTimeMillis() - resumeMillis) / 1000;
                resumeTimeMillis.remove(pageName);
                // Only gaps from 1 to 86400 seconds (one day) are reported, but the entry was
                // already removed either way.
                if (timeSeconds > 0 && timeSeconds <= 86400) {
                    new DurationReporterImpl().reportDuration(pageName, timeSeconds, toReportScene(scene));
                }
                break;
        }
    }

    private DurationReporter.PageScene toReportScene(PageScene scene) {
        switch (scene) {
            case MAIN:
                return DurationReporter.PageScene.MAIN;
            case SUB_FRAGMENT:
                return DurationReporter.PageScene.SUB_FRAGMENT;
            default:
                return DurationReporter.PageScene.MAIN;
        }
    }
}
