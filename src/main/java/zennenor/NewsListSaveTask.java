/*
 * Database task that, when run, inserts the whole list of items through NewsItemStore.insertItems
 * into the table NewsDbSchema derives from newsType, using a new store each time.
 */
package zennenor;

import app.news.store.NewsDbSchema;
import app.news.store.NewsItemStore;

import com.tencent.belnonor.apps.news.object.NewsViewDataItem;

import java.util.List;

public class NewsListSaveTask extends DbTask {

    private int newsType;
    private List<NewsViewDataItem> items;

    public NewsListSaveTask(int newsType, List<NewsViewDataItem> items) {
        this.newsType = newsType;
        this.items = items;
    }

    @Override
    public void execute() {
        new NewsItemStore().insertItems(items, NewsDbSchema.positionTableName(newsType));
    }

}
