/*
 * Request shape parsed from incoming JSON that keeps only its header.
 */
package com.tencent.flutter.service.account;

import com.tencent.flutter.service.ServiceHeadInfo;

public class CommonReqInfo {
    ServiceHeadInfo headInfo;
}
