/*
 * Decoded start-upload or start-download request: the header plus one integer list per encoded
 * transfer item.
 */
package com.tencent.flutter.service.filemanage;

import com.tencent.flutter.service.ServiceHeadInfo;

import java.util.List;

public class FileManageStartUpDownloadReqInfo {

    ServiceHeadInfo headInfo;
    List<List<Integer>> reqBuffer;
}
