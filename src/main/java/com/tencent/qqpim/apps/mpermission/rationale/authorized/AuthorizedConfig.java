package com.tencent.qqpim.apps.mpermission.rationale.authorized;

/**
 * Settings for the authorization dialog shown by AuthorizedManager.
 */
public class AuthorizedConfig {

    public String mTitle;
    public String mMessage;
    public String mBtn;
    /**
     * String resource id, used only when mMessage is empty. The four-argument constructor leaves
     * it 0.
     */
    public int mMessageWithDeniedPermissions;
    /**
     * When false, AuthorizedManager passes no cancel listener, so onCancel is never delivered.
     */
    public boolean mCancelEnable = true;

    public IAuthorizedCallback mIAuthorizedCallback;

    public interface IAuthorizedCallback {
        void onNext();

        void onCancel();
    }

    public AuthorizedConfig(String title, String msg, String btn, int messageWithDeniedPermissions, IAuthorizedCallback callback) {
        mTitle = title;
        mMessage = msg;
        mBtn = btn;
        mMessageWithDeniedPermissions = messageWithDeniedPermissions;
        mIAuthorizedCallback = callback;
    }

    public AuthorizedConfig(String title, String msg, String btn, IAuthorizedCallback callback) {
        mTitle = title;
        mMessage = msg;
        mBtn = btn;
        mIAuthorizedCallback = callback;
    }

    public boolean isCancelEnable() {
        return mCancelEnable;
    }

    public void setCancelEnable(boolean cancelEnable) {
        mCancelEnable = cancelEnable;
    }

    public void setIAuthorizedCallback(IAuthorizedCallback IAuthorizedCallback) {
        mIAuthorizedCallback = IAuthorizedCallback;
    }
}
