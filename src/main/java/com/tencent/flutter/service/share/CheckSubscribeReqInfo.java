/*
 * Request payload for a subscription check, carrying only the shared service header.
 */
package com.tencent.flutter.service.share;

import com.tencent.flutter.service.ServiceHeadInfo;

public class CheckSubscribeReqInfo {
    ServiceHeadInfo headInfo;
}
