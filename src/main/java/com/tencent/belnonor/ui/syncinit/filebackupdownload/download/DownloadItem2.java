/*
 * One selectable list entry that wraps either a cloud file or a cloud folder.
 */
package com.tencent.belnonor.ui.syncinit.filebackupdownload.download;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFolderInfo;

public class DownloadItem2 {

    public CloudFileInfo cloudFile;

    public CloudFolderInfo cloudFolder;

    public boolean selected;

}
