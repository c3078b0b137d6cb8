/*
 * Carries the settings that AuthorizedManager reads directly when it builds the dialog sending the
 * user to grant permissions: title, message, button text, an optional message resource built from
 * denied permissions, a next/cancel callback, and whether cancelling is allowed.
 */
package com.tencent.belnonor.permission.rationale.authorized;

import androidx.annotation.StringRes;

/**
 * 授权Dialog配置细节
 */
public class AuthorizedConfig {

    public String mTitle;
    public String mMessage;
    public String mBtn;
    /**
     * Used as a format string only when mMessage is blank; it takes one argument, the joined list
     * of permission categories.
     */
    @StringRes
    public int mMessageWithDeniedPermissions;
    public IAuthorizedCallback mIAuthorizedCallback;

    /**
     * Defaults to true; when false, the dialog is built with no cancel listener, so onCancel is
     * never reached.
     */
    public boolean mCancelEnable = true;

    public AuthorizedConfig(String title, String message, String btn, @StringRes int messageWithDeniedPermissions, IAuthorizedCallback callback) {
        this.mTitle = title;
        this.mMessage = message;
        this.mBtn = btn;
        this.mMessageWithDeniedPermissions = messageWithDeniedPermissions;
        this.mIAuthorizedCallback = callback;
    }

    /**
     * This constructor leaves the message resource at 0, so it suits configs whose mMessage is
     * filled in.
     */
    public AuthorizedConfig(String title, String message, String btn, IAuthorizedCallback callback) {
        this.mTitle = title;
        this.mMessage = message;
        this.mBtn = btn;
        this.mIAuthorizedCallback = callback;
    }

    public interface IAuthorizedCallback {
        void onNext();

        void onCancel();
    }

    public boolean isCancelEnable() {
        return this.mCancelEnable;
    }

    public void setCancelEnable(boolean cancelEnable) {
        this.mCancelEnable = cancelEnable;
    }

    public void setIAuthorizedCallback(IAuthorizedCallback callback) {
        this.mIAuthorizedCallback = callback;
    }
}
