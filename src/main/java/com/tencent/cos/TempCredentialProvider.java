// The temporary-key credential provider that the COS tasks of this package build. It holds the
// temporary secret id/key, session token and key lifetime handed out by the server; the local-folder
// replacement of the COS client signs nothing with them.
package com.tencent.cos;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

public class TempCredentialProvider implements QCloudCredentialProvider {

    private final String secretId;
    private final String secretKey;
    private final String sessionToken;
    private final long keyStartTime;
    private final long keyExpiredTime;

    public TempCredentialProvider(String secretId, String secretKey, String sessionToken,
                                  long keyStartTime, long keyExpiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
        this.keyStartTime = keyStartTime;
        this.keyExpiredTime = keyExpiredTime;
    }
}
