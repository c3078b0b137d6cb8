// Stands in for the credential-provider type of the cloud object storage client (COS Android SDK),
// which no registry serves here. The local-folder replacement of the client signs nothing, so the
// type only carries the provider the callers build.
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {
}
