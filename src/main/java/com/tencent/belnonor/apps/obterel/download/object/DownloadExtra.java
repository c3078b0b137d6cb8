/*
 * Holds untyped payload, extra payload and tag objects with an int type.
 */
package com.tencent.belnonor.apps.obterel.download.object;

/**
 * 下载扩展项
 *
 */
public class DownloadExtra {
    public Object payload;
    public Object extraPayload;
    public Object tag;

    public int type;
}
