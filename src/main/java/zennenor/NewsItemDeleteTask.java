/*
 * Database task that, when run, calls NewsItemStore.updateApproval with the given item and the
 * table name NewsDbSchema derives from position, using a new store instance.
 */
package zennenor;

import app.news.store.NewsDbSchema;
import app.news.store.NewsItemStore;

import com.tencent.belnonor.apps.news.object.NewsViewDataItem;

public class NewsItemDeleteTask extends DbTask {

    private int position;
    private NewsViewDataItem item;

    public NewsItemDeleteTask(int position, NewsViewDataItem item) {
        this.position = position;
        this.item = item;
    }

    @Override
    public void execute() {
        new NewsItemStore().updateApproval(item, NewsDbSchema.positionTableName(position));
    }

}
