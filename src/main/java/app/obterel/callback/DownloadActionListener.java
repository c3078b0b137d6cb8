/*
 * Acts on game downloads through only two callbacks. A title update resumes the reservation for
 * the given package. An icon update for a game-category item appends a one-entry list to the
 * cache. Every other callback is an empty no-op.
 */
package app.obterel.callback;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import app.download.callback.DownloadUiCallback;
import game.cache.NormeRiaCache;
import game.cache.NormeRiaEntry;
import app.normeria.GameReservationHelper;

import java.util.ArrayList;
import java.util.List;

/**
* @class 游戏类下载的回调处理<br />
*/
public class DownloadActionListener implements DownloadUiCallback {
    @Override
    public void refreshAll() {

    }

    @Override
    public void showMessage(String filePath) {

    }

    @Override
    public void updateProgressWithSize(String apkMd5, int itemPosition, long receivedSize) {

    }

    @Override
    public void updateStatusText(String apkMd5, int position, String text) {

    }

    /**
     * Passes the package name straight to the reservation helper; the apkMd5 argument is not used.
     */
    @Override
    public void updateTitle(String packageName, String apkMd5) {
        GameReservationHelper.resumeReservation(packageName);
    }

    @Override
    public void updateIconWithCode(String uniqCode, String apkMd5, int category) {
        // Only game-category items are cached. The apkMd5 argument, not uniqCode, is stored as the
        // entry's packageName. It is wrapped in a new single-element list because appendNew takes
        // a list.
        if (category == DownloadItem.CATEGORY_GAME) {
            NormeRiaEntry normeRiaEntry = new NormeRiaEntry();
            normeRiaEntry.packageName = apkMd5;
            List<NormeRiaEntry> normeRiaEntries = new ArrayList<>();
            normeRiaEntries.add(normeRiaEntry);
            NormeRiaCache.appendNew(normeRiaEntries);
        }
    }

    @Override
    public void setItemChecked(String packageName, boolean isChecked) {
    }

    @Override
    public void refreshList(List<DownloadItem> downloadList) {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void clearView() {

    }

    @Override
    public void showBatchResult(List<DownloadItem> pathList) {

    }

    @Override
    public void removeItem(String packageName) {

    }
}
