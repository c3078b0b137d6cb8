package installer;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

import java.util.List;

/**
 * An installer that takes finished downloads and opens their install.
 */
public interface InstallCallback {

    void installDownloadItems(List<DownloadItem> downloadItems);
}
