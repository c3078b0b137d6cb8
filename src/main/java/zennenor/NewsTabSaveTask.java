/*
 * Database task that replaces the stored portal tabs with the given list through PortalTabStore,
 * using the application context.
 */
package zennenor;

import app.AppContext;
import app.news.store.PortalTabStore;

import com.tencent.belnonor.apps.news.ui.components.PortalNewsTabInfo;

import java.util.List;

public class NewsTabSaveTask extends DbTask {

    private List<PortalNewsTabInfo> tabs;

    public NewsTabSaveTask(List<PortalNewsTabInfo> tabs) {
        this.tabs = tabs;
    }

    @Override
    public void execute() {
        PortalTabStore store = new PortalTabStore(AppContext.context);
        // Both steps run inside one task, so no other task in the same DbTaskQueue can run between
        // the delete and the add.
        store.deleteAll();
        store.addTabs(tabs);
    }

}
