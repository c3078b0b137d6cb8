/*
 * Empty interface that declares no methods.
 */
package com.tencent.wscl.wsframework.services.sys.spi;

public interface BackgroundSpi {
}
