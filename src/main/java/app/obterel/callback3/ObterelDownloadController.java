/*
 * Declares the contract for download control that a UI-side controller offers: attaching a
 * Fragment, querying selected, downloading and finished items, and starting, cancelling, resuming,
 * pausing or removing a task.
 */
package app.obterel.callback3;

import androidx.fragment.app.Fragment;

import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.object.SoftItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public interface ObterelDownloadController {

    void attachFragment(Fragment fragment);

    boolean isSoftDownloading(int position);

    void bindProgressCounter(AtomicInteger counter);

    List<SoftItem> getSelectedItems();

    boolean isAllDownloaded();

    List<SoftItem> getDownloadingItems();

    void updateSoftItem(String pkgName,SoftItem softItem);

    /**
     * Callers must handle both storage exceptions, since starting a task can fail before it begins
     * for lack of storage or space.
     */
    void startDownload(DownloadItem task) throws StorageUnavailableException, InsufficientSpaceException;

    /**
     * The four task controls below name a task by a String keyword, while isSoftDownloading takes
     * a list position instead.
     */
    void cancelDownload(String keyword);

    void resumeDownload(String keyword);

    void pauseDownload(String keyword);

    void removeDownload(String keyword);

}
