/*
 * Defines the contract between the restore screen and its presenter. The view exposes loading,
 * result, empty, failure and permission states, and the presenter adds load and restore to the
 * start and stop hooks.
 */
package app.restore;

import app.backup.SelectableItem;
import app.lifecycle2.BaseView;
import app.lifecycle2.Lifecycle;

import java.util.List;

public class RestoreContracts {

    public interface RestoreView extends BaseView<RestorePresenter> {
        void showLoading();

        /**
         * Both result methods take uninstalled first and installed second, the reverse of
         * BackupCallback.
         */
        void showResult(List<SelectableItem> uninstalled, List<SelectableItem> installed);

        void appendResult(List<SelectableItem> uninstalled, List<SelectableItem> installed);

        void showFailed();

        void showFinished();

        void showRestoreFailed();

        void showEmpty();

        void showItems(List<SelectableItem> items);

        void showNoPermission();
    }


    public interface RestorePresenter extends Lifecycle {
        void load();//获取列表

        void restore(List<SelectableItem> list);//恢复列表中的软件

    }
}
