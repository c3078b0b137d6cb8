/*
 * Database task that deletes the stored news items from the table that
 * NewsDbSchema.positionTableName gives for newsType.
 */
package zennenor;

import app.news.store.NewsDbSchema;
import app.news.store.NewsItemStore;

public class NewsDeleteTask extends DbTask {

    private int newsType;

    public NewsDeleteTask(int newsType) {
        this.newsType = newsType;
    }

    @Override
    public void execute() {
        new NewsItemStore().deleteItems(NewsDbSchema.positionTableName(newsType));
    }
}
