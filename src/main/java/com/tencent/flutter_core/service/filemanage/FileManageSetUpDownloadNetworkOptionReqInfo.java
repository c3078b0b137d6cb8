/*
 * Holds a set-network-option request, where source picks which stored option is written and option
 * is the new value.
 */
package com.tencent.flutter_core.service.filemanage;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class FileManageSetUpDownloadNetworkOptionReqInfo {
    ServiceHeadInfo headInfo;
    int source;
    int option;
}
