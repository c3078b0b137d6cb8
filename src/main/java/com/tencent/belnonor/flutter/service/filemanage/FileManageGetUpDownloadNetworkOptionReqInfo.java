/*
 * Request to read a network policy; source selects share transfers or general transfers.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class FileManageGetUpDownloadNetworkOptionReqInfo {
    ServiceHeadInfo headInfo;
    int source;

}
