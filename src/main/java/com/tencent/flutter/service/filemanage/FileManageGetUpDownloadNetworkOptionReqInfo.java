/*
 * Decoded request to read a network option; source chooses the share-space setting or the general
 * one.
 */
package com.tencent.flutter.service.filemanage;

import com.tencent.flutter.service.ServiceHeadInfo;

public class FileManageGetUpDownloadNetworkOptionReqInfo {

    ServiceHeadInfo headInfo;
    int source;
}
