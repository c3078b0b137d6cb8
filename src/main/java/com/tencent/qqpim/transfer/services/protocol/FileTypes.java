/*
 * Wraps the file-type enum; copyValues hands callers a separate array.
 */
package com.tencent.qqpim.transfer.services.protocol;

public class FileTypes {

    public enum FileType {
        DATA_TYPE_IMAGE,

        ;

        public static FileType[] copyValues() {
            return values().clone();
        }
    }


}
