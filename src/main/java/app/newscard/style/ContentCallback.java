/*
 * Result sink for ContentLoader; a failed fetch delivers a null key and a null list.
 */
package app.newscard.style;

import java.util.List;

/**
 * 拉取内容回调
 *
 */
public interface ContentCallback {
    public void onContentsLoaded(String key, List<ContentGroup> contents, boolean showComment, boolean showApprove);
}
