/*
 * Serializable record of one chosen file's path and the name shown for it.
 */
package com.tencent.transfer.ui.component;

import java.io.Serializable;

public class SelectSingleResult implements Serializable
{
    private static final long serialVersionUID = 8782965877134146867L;
    public String fileName;// 选择的文件路径
    public String displayName;// 选择的文件在界面中展示的名称
}
