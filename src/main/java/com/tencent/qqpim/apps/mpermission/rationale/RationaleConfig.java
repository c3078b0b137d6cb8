/*
 * Bundles the title and message text used before requesting a permission or permission group,
 * together with a callback for the user's answer.
 */
package com.tencent.qqpim.apps.mpermission.rationale;

/**
 * <p>Description: 申请一个 权限 或 权限组 之前的，约束条件、
 */
public class RationaleConfig {
    /**
     * 对话框 标题
     */
    public String mTitle;
    /**
     * 对话框 提示文本
     */
    public String mMessage;
    /**
     * 授权结果的回调接口
     */
    public RationaleCallback mRationaleCallback;

    /**
     * Stores the three arguments exactly as given, with no null checks; the fields stay public and
     * can be reassigned later.
     */
    public RationaleConfig(String title, String message, RationaleCallback rationaleCallback) {
        mTitle = title;
        mMessage = message;
        mRationaleCallback = rationaleCallback;
    }

    /**
     * Exactly one of these methods signals the user's accept or deny choice.
     */
    public interface RationaleCallback {
        /**
         * 用户同意
         */
        void onRationaleAccepted();

        /**
         * 用户拒绝
         */
        void onRationaleDenied();
    }

}
