// Stand-in for the secure-download SDK's DownloadState: what the SDK notes about one running
// download to report its statistics when it ends.
package com.tencent.securedownload.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class DownloadState {

    /** When the download began (ms since the epoch; 0 when not known). */
    public long totalBytes;

    /** Progress percentages noted while the download ran. */
    public List<Integer> speedSamples = new ArrayList<Integer>();

    /** The highest noted sample. */
    public int peakSpeed;

    /** Whether the download ended successfully. */
    public boolean progress;
}
