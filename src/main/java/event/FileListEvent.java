package event;

import java.util.ArrayList;

/**
 * EventBus event: local files were deleted.
 */
public class FileListEvent {

    /**
     * The paths of the deleted files.
     */
    public final ArrayList<String> deletedFiles;

    public FileListEvent(ArrayList<String> deletedFiles) {
        this.deletedFiles = deletedFiles;
    }
}
