package downloadreport;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;

/**
 * One download handed to a download tracker: the download task together with what the page
 * showed for it (icon, launch URL, title and size), so the download can be tracked before it
 * starts.
 */
public class DownloadRequest {

    /** The download task. */
    public DownloadItem downloadItem;

    /** Icon URL of the app. */
    public String iconUrl;

    /** URL that opens the app once it is installed; empty to launch it by package name. */
    public String launchUrl;

    /** Title shown for the app. */
    public String title;

    /** Size of the package in bytes. */
    public long size;
}
