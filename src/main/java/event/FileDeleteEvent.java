package event;

import java.util.ArrayList;

/**
 * EventBus event: cloud files were deleted in a folder.
 */
public class FileDeleteEvent {

    /**
     * The cloud folder the files were deleted in.
     */
    public final String path;

    /**
     * The deleted files, each as folder path and file name joined by the file separator.
     */
    public final ArrayList<String> deletedFiles;

    public FileDeleteEvent(String path, ArrayList<String> deletedFiles) {
        this.path = path;
        this.deletedFiles = deletedFiles;
    }
}
