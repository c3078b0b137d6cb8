/*
 * Database task that, when run, calls PortalTabStore.updateContext with the stored position and
 * context string, using a new store built on the application context.
 */
package zennenor;

import app.AppContext;
import app.news.store.PortalTabStore;

/**
 * 修改栏目的context字段
 *
 */
public class NewsTabUpdateTask extends DbTask {

    private int position;
    private String context;

    public NewsTabUpdateTask(int position, String context) {
        this.position = position;
        this.context = context;
    }

    @Override
    public void execute() {
        new PortalTabStore(AppContext.context).updateContext(position, context);
    }

}
