/*
 * Data shape pairing a header and a method name with a single item's integer buffer.
 */
package com.tencent.flutter.service.filemanage;

import com.tencent.flutter.service.ServiceHeadInfo;

import java.util.List;

public class FileTransferEventInfo {

    ServiceHeadInfo headInfo;
    String methodName;
    List<Integer> buffer;
}
