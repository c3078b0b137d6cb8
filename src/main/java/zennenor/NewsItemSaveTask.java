/*
 * Database task that, when run, passes its item and the table name NewsDbSchema derives from
 * position to NewsItemStore.updateShowButton on a new store instance.
 */
package zennenor;

import app.news.store.NewsDbSchema;
import app.news.store.NewsItemStore;

import com.tencent.belnonor.apps.news.object.NewsViewDataItem;

/**
 * 保存一个新闻项目
 *
 */
public class NewsItemSaveTask extends DbTask {

    private int position;
    private NewsViewDataItem item;

    public NewsItemSaveTask(int position, NewsViewDataItem item) {
        this.position = position;
        this.item = item;
    }

    @Override
    public void execute() {
        new NewsItemStore().updateShowButton(item, NewsDbSchema.positionTableName(position));
    }

}
