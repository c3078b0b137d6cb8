/*
 * Serializable summary of a group of chosen files: type, count, total size, root URI and names.
 */
package com.tencent.transfer.ui.component;

import java.io.Serializable;
import java.util.List;

public class SelectGroupResult implements Serializable
{
    private static final long serialVersionUID = -807577681964848368L;

    public int type;// 文件类型
    public int num;// 选择文件数目
    public long size;// 选择的文件总大小
    public String rootURI;// 根目录URI
    public List fileNames;// 选择文件列表
}
