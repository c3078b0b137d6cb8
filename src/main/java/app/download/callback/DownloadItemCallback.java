/*
 * Single-method callback that receives a download item after it changes.
 */
package app.download.callback;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

public interface DownloadItemCallback {

    void onItemChanged(DownloadItem downloadingItem);
}
