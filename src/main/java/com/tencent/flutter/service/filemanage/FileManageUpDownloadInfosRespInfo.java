/*
 * Holds encoded transfer items, one integer list per item, used both in replies and in
 * state-change events.
 */
package com.tencent.flutter.service.filemanage;

import java.util.List;

public class FileManageUpDownloadInfosRespInfo {

    List<List<Integer>> respBuffer;

    public FileManageUpDownloadInfosRespInfo(List<List<Integer>> respBuffer) {
        this.respBuffer = respBuffer;
    }
}
