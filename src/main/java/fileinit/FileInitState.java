package fileinit;

/**
 * State of the first-run file backup and restore: whether it is held back because app downloads
 * are running. Set when an app download starts and cleared once all downloads are idle, when the
 * file transfers resume.
 */
public class FileInitState {

    private static volatile FileInitState instance;

    private volatile boolean interrupted = false;

    private FileInitState() {
    }

    public static FileInitState getInstance() {
        if (instance == null) {
            synchronized (FileInitState.class) {
                if (instance == null) {
                    instance = new FileInitState();
                }
            }
        }
        return instance;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }
}
