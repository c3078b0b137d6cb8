package entity;

/**
 * One media file (photo, music, video, or an app's apk) as the transfer lists and sends it: its
 * id (an MD5 of name and length, which both phones compare), size in bytes, file name, the name
 * shown and saved under, its path (relative on the wire, local on the phone), the absolute path
 * it is read from, the path it was saved under on the receiving phone, the name that tells app
 * versions apart, and whether it sits on internal storage.
 */
public class MediaItem {

    public String id;

    public long size;

    public String fileName;

    public String displayName;

    public String path;

    public String absolutePath;

    /**
     * Name the received file got in the save folder; empty until its first piece is written.
     */
    public String filePath;

    public String uniqueName;

    public boolean isInternal;
}
