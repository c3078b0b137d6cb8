/*
 * Request shape every handler parses; only headInfo is read, and it is echoed back.
 */
package com.tencent.flutter_core.service.account;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class CommonReqInfo {

    ServiceHeadInfo headInfo;
}
