/*
 * Delivers loaded contact summaries through onLoaded, or signals no data through onEmpty.
 */
package app.data;

import protocol.ContactSummary;

import java.util.List;

/**
 * 数据回调接口
 */
public interface DataCallback {

    void onLoaded(List<ContactSummary> data);

    void onEmpty();
}
