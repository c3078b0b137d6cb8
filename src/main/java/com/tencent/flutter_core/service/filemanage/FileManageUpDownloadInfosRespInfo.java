/*
 * Reply body with one int-list buffer per serialized FileUpDownloadInfo, used by the start and
 * transfer-list replies.
 */
package com.tencent.flutter_core.service.filemanage;

import java.util.List;

public class FileManageUpDownloadInfosRespInfo {

    public FileManageUpDownloadInfosRespInfo(List<List<Integer>> respBuffer) {
        this.respBuffer = respBuffer;
    }

    List<List<Integer>> respBuffer;
}
