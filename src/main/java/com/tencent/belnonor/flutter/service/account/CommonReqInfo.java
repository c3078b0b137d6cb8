/*
 * Deserialization target that reads only the headInfo from an incoming request's JSON.
 */
package com.tencent.belnonor.flutter.service.account;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class CommonReqInfo {
    ServiceHeadInfo headInfo;
}
