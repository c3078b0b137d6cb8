package com.tencent.belnonor.sdk.softuseinfoupload;

/**
 * Hook that SoftUseUploadManager calls to start an upload and to evaluate a tag against a key.
 */
public interface UploadDelegate {
    void flush();

    int evaluate(final String tag, final String key);
}
