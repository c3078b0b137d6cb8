package installer;

/**
 * Hears how the received apps' list and the recommended app's download went.
 */
public interface InstallListener {

    /** The received apps' package files are listed. */
    void onScanFinished();

    /** The recommended app's download failed. */
    void onDownloadError(String reason);
}
