package document;

/**
 * One page of a scanned document: the saved image, the frame it was cut to, its rotation and
 * filter, and the paths of the images it was made from.
 */
public class ScanPage {

    public String id = "";
    public int index;
    public String imagePath = "";
    public String rawPath = "";
    public String processedPath = "";
    public String originalPath = "";
    /** The crop frame, as the scan model writes it. */
    public String frameInfo = "";
    public int rotation;
    public int filterType;
    /** Filter strength, 0 to 1. */
    public float filterProgress;
    public int typeCode;
}
