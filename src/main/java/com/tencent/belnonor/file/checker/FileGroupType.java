/*
 * Names the six kinds of file group and gives each a fixed int from 1 to 6; toInt and fromInt
 * convert both ways, and the adapter passes that int to the arrangement screen.
 */
package com.tencent.belnonor.file.checker;

/**
 * 扫描到的文件分组列表 文件类型
 */

public enum FileGroupType {
    // 微信文件
    WECHAT_IMPORT_FILE(1),
    // 临期文件
    EXPIRE_FILE(2),
    // 大文件
    BIG_FILE(3),
    // 垃圾文件
    RUBBISH_FILE(4),
    // 安装包
    APK_FILE(5),
    // 微信过期文件
    WXEXPIRE_FILE(6);

    int flag;

    FileGroupType(int flag) {
        this.flag = flag;
    }

    public int toInt() {
        return flag;
    }

    /**
     * Unknown values fall back to RUBBISH_FILE, so fromInt(0) or fromInt(7) never returns null.
     */
    public static FileGroupType fromInt(int flag) {
        switch (flag) {
            case 1:
                return WECHAT_IMPORT_FILE;
            case 2:
                return EXPIRE_FILE;
            case 3:
                return BIG_FILE;
            case 4:
                return RUBBISH_FILE;
            case 5:
                return APK_FILE;
            case 6:
                return WXEXPIRE_FILE;
            default:
                return RUBBISH_FILE;
        }
    }
}
