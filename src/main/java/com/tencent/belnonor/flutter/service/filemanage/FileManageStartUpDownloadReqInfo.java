/*
 * Start-upload or start-download request: the header plus one encoded int list per item.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import java.util.List;

public class FileManageStartUpDownloadReqInfo {
    ServiceHeadInfo headInfo;
    List<List<Integer>> reqBuffer;

}
