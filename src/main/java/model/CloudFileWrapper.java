package model;

import com.tencent.protocol.CloudFileInfo;

/**
 * Wraps a CloudFileInfo and resets its uploadedTencentFile flag on construction.
 */
public class CloudFileWrapper {
    public CloudFileInfo cloudFile;

    public CloudFileWrapper(CloudFileInfo cloudFile){
        this.cloudFile=cloudFile;
        // This changes the caller's own object, and a null cloudFile throws NullPointerException
        // here.
        this.cloudFile.uploadedTencentFile=0;
    }
}
