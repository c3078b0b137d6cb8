/*
 * Request shape carrying a header and an integer source value.
 */
package com.tencent.flutter_core.service.filemanage;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class FileManageGetUpDownloadNetworkOptionReqInfo {


    ServiceHeadInfo headInfo;

    /**
     * 来源。
     */
    int source;

}
