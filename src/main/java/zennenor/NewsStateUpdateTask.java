/*
 * Database task that records a url together with its newsType through ReadLogStore.addResult,
 * using the application context.
 */
package zennenor;

import app.AppContext;
import app.news.store.ReadLogStore;

public class NewsStateUpdateTask extends DbTask {

    private int newsType;
    private String url;


    public NewsStateUpdateTask(int newsType, String url) {
        this.newsType = newsType;
        this.url = url;
    }

    @Override
    public void execute() {
        new ReadLogStore(AppContext.context).addResult(url, newsType);
    }
}
