/*
 * Start-upload or start-download request: headInfo plus one int-list buffer per serialized
 * FileUpDownloadInfo.
 */
package com.tencent.flutter_core.service.filemanage;

import com.tencent.flutter_core.service.ServiceHeadInfo;

import java.util.List;

public class FileManageStartUpDownloadReqInfo {
    ServiceHeadInfo headInfo;
    List<List<Integer>> reqBuffer;
}
