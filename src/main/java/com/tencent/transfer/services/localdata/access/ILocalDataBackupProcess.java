package com.tencent.transfer.services.localdata.access;

import java.util.List;
import java.util.Map;

public interface ILocalDataBackupProcess {

    /**
     * 将联系人对象写入文件
     * @param entityList 联系人对象
     */
    boolean writeIEntity2File(List entityList);

    /**
     * 联系人向照片文件写照片
     * @param pathName 照片文件路径
     * @param photos 联系人照片数据
     */
    boolean writePhoto2File(String pathName, byte[] photos);

    /**
     * 把照片md5与联系人id的对应关系写入本地文件
     */
    boolean writePhotoMd52ContactId(Map<String, String> photoMd5ContactIdMap);

    /**
     * 获得文件记录
     */
    List<String> getFileRecord();

    /**
     * 设置备份文件的存储路径
     * @param contactPath 联系人路径
     * @param photoPath 照片数据目录
     */
    void setFilePath(String contactPath, String photoPath);
}
