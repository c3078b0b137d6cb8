/*
 * One directory that ExternalFileScanner skips, given as an absolute path or relative to storage.
 */
package com.tencent.belnonor.filescanner;

/**
 * 路径规则
 */
public class ScanPathRule {

    public String path;

    public boolean enabled;

    /**
     * 是否相对于外部储存根目录
     */
    public boolean relativeToStorage;
}
