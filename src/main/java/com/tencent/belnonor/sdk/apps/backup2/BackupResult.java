/*
 * Pairs a numeric result code with the decoded server response object.
 */
package com.tencent.belnonor.sdk.apps.backup2;

public class BackupResult {
    public int resultCode;
    public com.qq.taf.jce.PrileLia data;
}
