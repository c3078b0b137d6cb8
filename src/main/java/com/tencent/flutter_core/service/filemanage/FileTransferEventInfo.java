/*
 * Event payload made of a header, a method name and one int-list buffer.
 */
package com.tencent.flutter_core.service.filemanage;

import com.tencent.flutter_core.service.ServiceHeadInfo;

import java.util.List;

public class FileTransferEventInfo {

    ServiceHeadInfo headInfo;
    String methodName;
    List<Integer> buffer;
}
