/*
 * Implements DurationReporter; reportDuration receives page id, whole seconds and scene.
 */
package app.pagereport;

/**
 * 页面时长记录实现
 * 
 */
public class DurationReporterImpl implements DurationReporter {
    @Override
    public void reportDuration(String pageId, long duration, PageScene scene) {
    }
}
