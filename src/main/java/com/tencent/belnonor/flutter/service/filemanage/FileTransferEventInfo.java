/*
 * Holds a header, a method name and one encoded item buffer.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import java.util.List;

public class FileTransferEventInfo {
    ServiceHeadInfo headInfo;
    String methodName;
    List<Integer> buffer;
}
