/*
 * Holds one encoded int list per transfer item, used for replies and pushed events.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import java.util.List;

public class FileManageUpDownloadInfosRespInfo {

    public FileManageUpDownloadInfosRespInfo(List<List<Integer>> respBuffer) {
        this.respBuffer = respBuffer;
    }

    List<List<Integer>> respBuffer;
}
