/*
 * Names the three kinds of data SoftChecker can fill in for each app.
 */
package com.tencent.belnonor.apps.obterel.check;

public enum CheckType {
    /**
     * 获取应用的图标
     */
    ICON, /**
     * 获取应用的签名摘要
     */
    CERT_MD5, /**
     * 获取应用文件的长度和Md5
     */
    FILE_MD5
}
