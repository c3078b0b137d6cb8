/*
 * Request for a pre-signed download URL: the header plus one encoded item buffer.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import java.util.List;

public class FileManageGetPreDownloadUrlReqInfo {
    ServiceHeadInfo headInfo;
    List<Integer> buffer;
}
