/*
 * Public, final concrete form of the package-private file loader, adding no behavior of its own.
 */
package com.tencent.securedownload.sdk.common.module.networkload;

public final class DefaultFileNetworkLoader<T extends NetworkLoadTask> extends FileNetworkLoader<T> {
}
