/*
 * Decoded request for a preview download link: the header plus the encoded request bytes as
 * integers.
 */
package com.tencent.flutter.service.filemanage;

import com.tencent.flutter.service.ServiceHeadInfo;

import java.util.List;

public class FileManageGetPreDownloadUrlReqInfo {

    ServiceHeadInfo headInfo;

    List<Integer> buffer;
}
