/*
 * Request to store a network policy: option is the value, and source selects which policy.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class FileManageSetUpDownloadNetworkOptionReqInfo {
    ServiceHeadInfo headInfo;
    int option;
    int source;
}
