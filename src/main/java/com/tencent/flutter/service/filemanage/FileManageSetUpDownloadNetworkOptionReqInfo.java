/*
 * Decoded request to write a network option: source picks the target setting, and option is the
 * value stored.
 */
package com.tencent.flutter.service.filemanage;

import com.tencent.flutter.service.ServiceHeadInfo;

public class FileManageSetUpDownloadNetworkOptionReqInfo {

    ServiceHeadInfo headInfo;
    int source;
    int option;
}
