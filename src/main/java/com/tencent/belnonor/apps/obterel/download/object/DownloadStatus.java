/*
 * Download and install states, each tagged with an int code that toInt returns and fromInt maps
 * back; code 12 is unused, so from PRE_DOWNLOADED on the code is one above the ordinal.
 */
package com.tencent.belnonor.apps.obterel.download.object;

/**
 * 下载状态
 */
public enum DownloadStatus {  //下载状态
	CHECK(0),       //校验中
    NORMAL(1),      //可开始下载
    START(2),       //开始下载
    RUNNING(3),     //下载中
    PAUSE(4),       //下载暂停
    WAITING(5),     //等待下载
    CANCEL(6),      //下载取消
    FINISH(7),      //下载完成
    FAIL(8),        //下载失败
    INSTALLING(9),  //安装中
    INSTALL_FAIL(10),   //安装失败
    INSTALL_SUCCESS(11), //安装完成
    PRE_DOWNLOADED(13), //预下载
    IGNORE(14),
    WIFI_WAITING(15),
    UPDATE(16);

    /**
     * The 0 initializer is overwritten by the constructor before any constant is used.
     */
    int value = 0;

    DownloadStatus(int v) {
        value = v;
    }

    public int toInt() {
        return value;
    }

    /**
     * Unknown codes, including 12 and negatives, return NORMAL; fromInt(13) gives PRE_DOWNLOADED
     * while values()[13] gives IGNORE, so ordinals and codes must not be mixed.
     */
    public static DownloadStatus fromInt(int v) {
        switch (v) {
            case 0:
                return CHECK;
            case 1:
                return NORMAL;
            case 2:
                return START;
            case 3:
                return RUNNING;
            case 4:
                return PAUSE;
            case 5:
                return WAITING;
            case 6:
                return CANCEL;
            case 7:
                return FINISH;
            case 8:
                return FAIL;
            case 9:
                return INSTALLING;
            case 10:
                return INSTALL_FAIL;
            case 11:
                return INSTALL_SUCCESS;
            case 13:
                return PRE_DOWNLOADED;
            case 14:
                return IGNORE;
            case 15:
                return WIFI_WAITING;
            case 16:
                return UPDATE;
            default:
                return NORMAL;
        }
    }
}
