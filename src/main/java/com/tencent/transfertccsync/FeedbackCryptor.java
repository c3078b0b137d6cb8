package com.tencent.transfertccsync;

import bratetec.AppContextHolder;
import com.tencent.tccsync.SoTool;
import com.tencent.wscl.wslib.platform.LibraryLoader;

/**
 * 加密工具, 主要用于加密反馈SO要上传的参数.
 */
public class FeedbackCryptor {
    // 加载 SO 库
    static {
        // Runs on first use of this class, before the native method is called;
        // AppContextHolder.context must already be set.
        LibraryLoader.loadLibrary(SoTool.getLibName(), AppContextHolder.context);
    }

    /**
     * @param feedbackUrl : 反馈地址
     * @param scene       : 反馈场景值, 数据类型为 int, 用来标识反馈场景，区分各种反馈。
     * @return 将反馈参数加密处理后, 拼成最终的反馈 URL
     */
    public static native String makeBelnoNorFeekBackUrl(String feedbackUrl, String svrCfg, String imsi, int scene, int cmd, int flag);
}
