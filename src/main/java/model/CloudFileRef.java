/*
 * Holds one CloudFileInfo reference in a public field assigned at construction.
 */
package model;

import com.tencent.protocol.CloudFileInfo;

public class CloudFileRef {
    public CloudFileInfo cloudFile;
    public CloudFileRef(CloudFileInfo cloudFile){
        this.cloudFile=cloudFile;
    }
}
