/*
 * Request to open another app: header, share type and jump URL.
 */
package com.tencent.belnonor.flutter.service.share;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class JumpToThirdPartyAppReqInfo {

    ServiceHeadInfo headInfo;

    int shareType;

    String jumpUrl;

}
