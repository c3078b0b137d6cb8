/*
 * Wraps one CloudFileInfo reference in a public field set by the constructor.
 */
package model;

import com.tencent.protocol.CloudFileInfo;

public class CloudFileHolder {
    public CloudFileInfo cloudFile;
    public CloudFileHolder(CloudFileInfo cloudFile){
        this.cloudFile=cloudFile;
    }
}
