package download;

/**
 * The state of one app download of the shortcut screen, as its DownloadListener is told it.
 */
public class DownloadInfo {

    public enum Status {
        STATUS_BEGIN(1), STATUS_PROCESS(2), STATUS_SINGLE_FINSH(3), STATUS_SINGLE_FAILED(4);

        private final int value;

        Status(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    public int status;

    public String packageName;

    public long downloadedSize;

    public long totalSize;

    /** The downloaded file, once finished. */
    public String savePath;
}
