/*
 * Request shape: a header and a buffer carried as a list of integers.
 */
package com.tencent.flutter_core.service.filemanage;

import com.tencent.flutter_core.service.ServiceHeadInfo;

import java.util.List;

public class FileManageGetPreDownloadUrlReqInfo {

    ServiceHeadInfo headInfo;

    List<Integer> buffer;

}
