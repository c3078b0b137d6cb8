/*
 * Holds the title, message and answer callback for a rationale prompt in public fields, all set
 * once by the constructor and readable directly by whoever shows the prompt.
 */
package com.tencent.belnonor.permission.rationale;

/**
 * rationale 弹窗配置细节
 *
 */
public class RationaleConfig {

    public String mTitle;
    public String mMessage;

    public RationaleCallback mRationaleCallback;

    public RationaleConfig(String title, String message, RationaleCallback rationaleCallback) {
        this.mTitle = title;
        this.mMessage = message;
        this.mRationaleCallback = rationaleCallback;
    }

    public interface RationaleCallback {

        /**
         * 用户接受了权限说明
         */
        void onRationaleAccepted();

        /**
         * 用户拒绝了权限说明
         */
        void onRationaleDenied();
    }
}
