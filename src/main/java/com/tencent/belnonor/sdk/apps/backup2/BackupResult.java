package com.tencent.belnonor.sdk.apps.backup2;

public class BackupResult {
    public int resultCode;
    public com.b.b.a.f_2 data;
}
