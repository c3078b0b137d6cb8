/*
 * Serializable, field-only description of one transferred file, identified by its MD5 string and
 * located by directory, name and thumbnail directory.
 */
package com.tencent.qqpim.transfer.logic;

import java.io.Serializable;

/**
 * 文件信息
 * 
 * 
 */
public class FileInfo implements Serializable {
    
    public String fileMd5;
    public String fileDir;
    public String fileName;
    public String thumbDir;
    public long size;
    public String type;
    
    
}
