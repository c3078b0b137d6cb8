package app.gallery;

/**
 * One image of the media store as the scanner reads it: file path and size, pixel size, modified
 * and taken times (ms). mediaType and screenshot are worked out from the path on first use by
 * MediaUtils and cached here; -1 means not worked out yet.
 */
public class ImageInfo {
    public String path;
    public String displayName;
    public long size;
    public int width;
    public int height;
    public long modifiedTime;
    public long takenTime;
    public int mediaType = -1;
    public int screenshot = -1;
}
