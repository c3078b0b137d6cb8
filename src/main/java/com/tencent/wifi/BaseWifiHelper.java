/*
 * An empty abstract base class that declares no fields or methods.
 */
package com.tencent.wifi;

abstract class BaseWifiHelper {
}
